// Stand-in for update_app's AppUpdateUtils: starts the platform package installer.
package com.vector.update_app.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class AppUpdateUtils {

    public static boolean installApp(Context context, File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        // Always uses a file Uri, where the library uses a FileProvider Uri from Android 7.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
