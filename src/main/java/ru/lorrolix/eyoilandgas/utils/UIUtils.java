/*
 * Loads typefaces from the app's assets once per path, caches them in a static table shared by all
 * callers, and applies a typeface to a whole view tree. The two fixed-name helpers call get and
 * pass the result to setFont.
 */
package ru.lorrolix.eyoilandgas.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Hashtable;

public class UIUtils {

    private static final String LOG_TAG = UIUtils.class.getSimpleName();

    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    public static Typeface getEYRegularFont(final Context context){
        return get(context, "EYInterstate-Regular.otf");
    }

    public static void setEYRegularFont(final Context context, final View view) {
        Typeface eyRegularFont = getEYRegularFont(context);
        setFont(view, eyRegularFont);
    }

    public static Typeface getEYBoldFont(final Context context){
        return get(context, "EYInterstate-Bold.otf");
    }

    public static void setEYBoldFont(final Context context, final View view) {
        Typeface eyBoldFont = getEYBoldFont(context);
        setFont(view, eyBoldFont);
    }

    /**
     * The check, create and put steps run under the cache lock, so two threads cannot create the
     * same typeface twice. On failure the method logs and returns null without caching anything,
     * so the next call tries again.
     */
    public static Typeface get(final Context context, final String path) {
        synchronized (cache) {
            if (!cache.containsKey(path)) {
                Typeface typeface;
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), path);
                } catch (final Exception e) {
                    Log.e(LOG_TAG, "Could not get typeface '" + path + "' because " + e.getMessage());

                    return null;
                }
                cache.put(path, typeface);
            }
            return cache.get(path);
        }
    }

    /**
     * Recurses through ViewGroup children at any depth and sets the font on each TextView,
     * including subclasses such as Button. Any other view is skipped.
     */
    private static void setFont(final View view, final Typeface font) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                View child = ((ViewGroup) view).getChildAt(i);
                setFont(child, font);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(font);
        }
    }
}
