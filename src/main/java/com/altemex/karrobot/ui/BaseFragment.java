/*
 * Platform-fragment base that adds no code but makes each subclass implement
 * View.OnClickListener's onClick.
 */
package com.altemex.karrobot.ui;

import android.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
}
