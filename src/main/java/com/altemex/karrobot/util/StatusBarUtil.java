/*
 * Sets the light-status-bar flag on the window's decor view from Android M onward; below M it
 * changes nothing.
 */
package com.altemex.karrobot.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class StatusBarUtil {

    /**
     * Asks for dark status bar icons on a light bar.
     *
     * @return 1 when set, 0 where the platform has no light status bar
     */
    public static int StatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }
        View decor = activity.getWindow().getDecorView();
        // OR-ing keeps the system UI flags that are already set.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return 1;
    }
}
