/*
 * Builds a request parameter listing which of four fixed package names are installed.
 * getInstalledAppsParam checks each name in array order through isAppInstalled, which asks the
 * package manager for that package's info.
 */
package com.ixravel.nativeads.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Utils for our own apps
 */
public class AppsUtils {


  private static final String[] IXRAVEL_APPS_PKG_NAMES = {
      "com.ixravel.hexlock",
      "com.ixravel.thecleaner",
      "com.ixravel.rocketvpn",
      "com.ixravel.castbox"
  };

  private static boolean isAppInstalled(Context context, String packageName){
    PackageManager packageManager = context.getPackageManager();
    boolean app_installed;
    try {
      // Success means installed. Only NameNotFoundException is caught, and it means not installed.
      packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
      app_installed = true;
    }
    catch (PackageManager.NameNotFoundException e) {
      app_installed = false;
    }
    return app_installed;
  }

  /**
   *
   * Builds a comma-terminated list of the installed apps
   *
   * @param context context used to query the package manager
   */
  public static String getInstalledAppsParam(Context context) {
    String installedApps = "";
    for (int i = 0; i < IXRAVEL_APPS_PKG_NAMES.length; i++) {
      if (isAppInstalled(context, IXRAVEL_APPS_PKG_NAMES[i])) {
        // Every installed name is followed by a comma: one hit gives "x,", and no hits give an
        // empty string.
        installedApps = installedApps + IXRAVEL_APPS_PKG_NAMES[i] + ",";
      }
    }
    return installedApps;
  }

}
