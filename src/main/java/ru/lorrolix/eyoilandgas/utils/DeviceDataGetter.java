package ru.lorrolix.eyoilandgas.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

/**
 * The device facts sent when the device is registered with the server.
 */
public class DeviceDataGetter {

    public static String getPlatform() {
        return "android";
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getFirmvareVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The app's version name, or "" when the package cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }
}
