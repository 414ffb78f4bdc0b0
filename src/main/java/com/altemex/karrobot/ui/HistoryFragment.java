/*
 * Shows the story history title as the whole view of a support-library fragment. The TextView cast
 * needs screen_title's root element to be a TextView, or it fails with ClassCastException.
 */
package com.altemex.karrobot.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altemex.karrobot.R;

public class HistoryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView title = (TextView) inflater.inflate(R.layout.screen_title, container, false);
        title.setText(R.string.story_history);
        return title;
    }
}
