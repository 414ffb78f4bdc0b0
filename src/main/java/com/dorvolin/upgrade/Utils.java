/*
 * Static helpers that read the installed app's version name, decide whether a given version string
 * is newer, and fetch a device identifier. compare(Context, String) passes the cleaned-up
 * installed version into the string comparison that Upgrade uses as its gate.
 */
package com.dorvolin.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class Utils {
    /**
     * Strips "-", "debug" and "release" from versionName, so "1.2.3-debug" becomes "1.2.3"; if the
     * package lookup fails the result stays empty, which makes compare return false.
     */
    public static String version(Context context) {
        String version = "";

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
            version = version.replace("-", "");
            version = version.replace("debug", "");
            version = version.replace("release", "");
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        return version;
    }

    public static boolean compare(Context context, String version) {
        return compare(version(context), version);
    }

    /**
     * Returns true only when current is strictly lower than version, comparing dot-separated
     * numeric parts left to right and stopping at the first difference; "1.9.0" against "1.10.0"
     * ties on 1, then 9 < 10 gives true. A part counts only if both strings have it, so "1.2"
     * against "1.2.1" gives false, as do equal versions. Empty input, or any non-numeric part,
     * which throws and is caught, also gives false.
     */
    public static boolean compare(String current, String version) {
        try {
            if (TextUtils.isEmpty(current))
                return false;
            if (TextUtils.isEmpty(version))
                return false;

            String[] current_versions = current.split("\\.");
            String[] version_versions = version.split("\\.");

            if (current_versions.length > 0 && version_versions.length > 0) {
                if (Integer.parseInt(current_versions[0]) < Integer.parseInt(version_versions[0])) {
                    return true;
                } else if (Integer.parseInt(current_versions[0]) > Integer.parseInt(version_versions[0])) {
                    return false;
                }
            }

            if (current_versions.length > 1 && version_versions.length > 1) {
                if (Integer.parseInt(current_versions[1]) < Integer.parseInt(version_versions[1])) {
                    return true;
                } else if (Integer.parseInt(current_versions[1]) > Integer.parseInt(version_versions[1])) {
                    return false;
                }
            }

            if (current_versions.length > 2 && version_versions.length > 2) {
                if (Integer.parseInt(current_versions[2]) < Integer.parseInt(version_versions[2])) {
                    return true;
                } else if (Integer.parseInt(current_versions[2]) > Integer.parseInt(version_versions[2])) {
                    return false;
                }
            }

            // A fifth or later part is never compared, so "1.2.3.4.5" and "1.2.3.4.9" count as
            // equal.
            if (current_versions.length > 3 && version_versions.length > 3) {
                if (Integer.parseInt(current_versions[3]) < Integer.parseInt(version_versions[3])) {
                    return true;
                } else if (Integer.parseInt(current_versions[3]) > Integer.parseInt(version_versions[3])) {
                    return false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return false;
    }

    /**
     * Returns the telephony device id, or a fixed fallback string when the id is empty or reading
     * it throws SecurityException, as happens without the phone-state permission.
     */
    public static String uuid(Context context) {
        String uuid;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            uuid = manager.getDeviceId();
            if (TextUtils.isEmpty(uuid))
                uuid = "1234567890";
        } catch (SecurityException ex) {
            ex.printStackTrace();
            uuid = "1234567890";
        }

        return uuid;
    }
}
