/*
 * Two unrelated helpers: a lookup of the platform's per-device id and an append-only line writer.
 */
package com.altemex.unikar.karlibrary.util;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Utils {

    /**
     * The device's Android id.
     */
    public static String getPhoneID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Appends a line to the log file at path, or to karlibrary.log in the temp folder when path is
     * null.
     */
    public static void writeFile(String content, String path) {
        File file = path == null ? new File(System.getProperty("java.io.tmpdir"), "karlibrary.log") : new File(path);
        // Append mode creates the file if it is absent and keeps earlier lines. A failure such as
        // a missing folder only prints the stack trace, and the line is lost.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(content + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
