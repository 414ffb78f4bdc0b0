/*
 * Keeps one static dialog. dismissDialog closes it only while it is showing, then always clears
 * the reference, so repeat calls do nothing.
 */
package com.altemex.karrobot.util;

import android.app.Dialog;

/**
 * Holds the progress dialog shown while a request runs.
 */
public class DialogUtils {

    private static Dialog dialog;

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
