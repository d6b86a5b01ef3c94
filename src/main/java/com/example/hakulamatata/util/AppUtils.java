/*
 * Reads the running app's own PackageInfo through the Context held by
 * com.example.hakulamatata.app.App, and opens the system package installer for an APK file.
 */
package com.example.hakulamatata.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.example.hakulamatata.app.App;

import java.io.File;

public class AppUtils {

    /**
     * 当前应用的包信息（版本号、版本名）
     */
    public static PackageInfo getPackageInfo() {
        Context context = App.getContext();
        try {
            // Flags 0 requests none of the optional sections, but the version name and version
            // code are still filled in.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup prints the trace and returns null, so callers have to check the
            // result before reading version fields.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 安装apk
     */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets a Context that is not an Activity start the installer screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
