/*
 * Passes straight through to AppUtils.getPackageInfo, so the result may be null when the lookup
 * fails.
 */
package com.example.hakulamatata.common;

import android.content.pm.PackageInfo;

import com.example.hakulamatata.util.AppUtils;

public class App {

    public static PackageInfo getPackageInfo() {
        return AppUtils.getPackageInfo();
    }
}
