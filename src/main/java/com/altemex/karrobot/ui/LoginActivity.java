/*
 * Shows the login title as the whole content. screen_title is inflated with no parent, so its
 * root's layout attributes are ignored and setContentView gives it full-size defaults.
 */
package com.altemex.karrobot.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.altemex.karrobot.R;

public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = (TextView) getLayoutInflater().inflate(R.layout.screen_title, null);
        title.setText(R.string.title_login);
        setContentView(title);
    }
}
