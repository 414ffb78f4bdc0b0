/*
 * Checks whether a newer app version exists and, if so, downloads its APK through the system
 * DownloadManager and opens the package installer on it. All work starts inside the constructor,
 * which Builder.build() reaches: a version comparison in Utils gates everything, then silent mode
 * downloads at once while otherwise a dialog asks first. download() stores the enqueued id in
 * default shared preferences and registers a receiver. On the matching completion broadcast, the
 * receiver unregisters itself, builds a URI for the file and hands it to install().
 */
package com.dorvolin.upgrade;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import java.io.File;

public class Upgrade {
    private Context context;

    private String url;

    private String apk;

    private String title;

    private String message;

    private String version;

    private String provider;

    private boolean force;

    private boolean silent;

    private boolean wifi;

    /**
     * Nothing happens unless Utils.compare finds the installed version lower than the given one;
     * an unset, empty or non-numeric version ends here without any message.
     */
    Upgrade(Builder builder) {
        this.apk = builder.apk;
        this.title = builder.title;
        this.provider = builder.provider;
        this.url = builder.url;
        this.version = builder.version;
        this.message = builder.message;
        this.silent = builder.silent;
        this.force = builder.force;
        this.wifi = builder.wifi;
        this.context = builder.context;

        if (!Utils.compare(context, version))
            return;
        if (silent)
            download();
        else
            dialog();
    }

    /**
     * The dialog can never be cancelled by back or an outside touch. The negative button closes
     * the host only when wifi and force are both set and the context is an Activity; otherwise it
     * just dismisses.
     */
    private void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("发现新版本");
        builder.setMessage(message);
        builder.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                download();
            }
        });

        if (wifi && force) {
            builder.setCancelable(false);
            builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (context instanceof Activity)
                        ((Activity) context).finish();
                }
            });
        } else {
            builder.setCancelable(false);
            builder.setNegativeButton("我知道了", null);
        }

        builder.show();
    }

    private void download() {
        // Matches against the id stored by the latest download() call; broadcasts for any other
        // download are ignored and leave the receiver registered.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                long downloadId = prefs.getLong("downloadUpdateId", 0L);
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != downloadId)
                    return;

                DownloadManager manager = (DownloadManager) Upgrade.this.context.getSystemService(Context.DOWNLOAD_SERVICE);

                // Unregistering on the first matching broadcast makes the install run once per
                // download.
                Upgrade.this.context.unregisterReceiver(this);

                // Above API level N, the path in the public Downloads directory is rebuilt and
                // wrapped in a content URI from the provider() authority; at N and below, the URI
                // that DownloadManager reports is used.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    Uri downloaded = FileProvider.getUriForFile(Upgrade.this.context, provider(),
                            new File(directory, apk));
                    install(downloaded);

                } else {
                    Uri downloaded = manager.getUriForDownloadedFile(downloadId);
                    install(downloaded);
                }
            }
        };

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        this.url = Uri.parse(this.url).toString();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        // The wifi setting plays no part here; it only shapes the dialog.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.setVisibleInDownloadsUi(true);
        request.setTitle(title);
        // An older package under the same name would make the download land under another one.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apk).delete();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apk);

        // commit() writes synchronously, so the id is stored before the receiver that reads it is
        // registered.
        long downloadId = manager.enqueue(request);
        prefs.edit().putLong("downloadUpdateId", downloadId).commit();
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * With no authority given, falls back to the package name plus ".FileProvider" and caches it
     * in the field; getUriForFile succeeds only if the manifest declares a provider with that
     * authority.
     */
    private String provider() {
        if (!TextUtils.isEmpty(provider))
            return provider;

        provider = context.getPackageName() + ".FileProvider";

        return provider;
    }

    /**
     * A null URI, as when DownloadManager has no file for the id, starts nothing.
     */
    private void install(Uri downloaded) {
        if (downloaded != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the context may not be an Activity, for example an
            // application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The read grant lets the installer open the content URI built above.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.setDataAndType(downloaded, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * Collects settings for Upgrade. The apk and title fields have fixed defaults, while url,
     * version and message have none, and an unset version stops the upgrade.
     */
    public static class Builder {
        private Context context;

        private String url;

        private String apk="upgrade.apk";

        private String title ="下载应用";

        private String message ;

        private String version;

        private String provider = null;

        private boolean force;

        private boolean silent;

        private boolean wifi;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder provider(String provider) {
            this.provider = provider;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder silent(boolean silent) {
            this.silent = silent;
            return this;
        }

        public Builder force(boolean force) {
            this.force = force;
            return this;
        }

        public Builder wifi(boolean wifi) {
            this.wifi = wifi;
            return this;
        }

        /**
         * Builds and at once runs the check and the dialog or download on the calling thread.
         */
        public Upgrade build() {
            return new Upgrade(this);
        }
    }
}
