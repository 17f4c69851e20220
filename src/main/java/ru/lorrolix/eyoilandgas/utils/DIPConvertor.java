/*
 * Converts between dp and px using the screen density, which is cached in scale; scale starts at 0
 * and is filled on the first conversion.
 */
package ru.lorrolix.eyoilandgas.utils;

import ru.lorrolix.eyoilandgas.EYApplication;

public class DIPConvertor {

    private static float scale;

    private static void init() {
        try {
            scale = EYApplication.getInstance().getResources().getDisplayMetrics().density;
        } catch (NullPointerException e) {
            // Without an application instance, the density falls back to 1, so both conversions
            // return their input unchanged.
            scale = 1.0f;
        }
    }

    public static int dptopx(int dp) {
        if (scale == 0) {
            init();
        }
        return Math.round(dp * scale);
    }

    public static int pxtodp(int px) {
        if (scale == 0) {
            init();
        }
        return Math.round(px / scale);
    }

}
