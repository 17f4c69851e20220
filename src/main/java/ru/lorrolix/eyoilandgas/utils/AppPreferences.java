/*
 * Stores a calendar-view flag and three last-seen counts in one private SharedPreferences file,
 * and reads them back. Each setter opens the file, writes a single key and calls apply. Each
 * getter reads its key and falls back to false or 0 when nothing has been saved yet. The class
 * keeps no state in memory; the file name and the key strings from AppConstants are all the
 * methods share.
 */
package ru.lorrolix.eyoilandgas.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    /**
     * Every method opens the file by this name, so changing it would orphan all values already
     * saved.
     */
    private static String PREFERENCES = "EY_PREFERENCES";

    public static void setShowEventsInCalendar(Context context, boolean show) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(AppConstants.PREF_SHOW_CALENDAR_VIEW, show);
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        editor.apply();
    }

    public static boolean isShowEventsInCalendar(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getBoolean(AppConstants.PREF_SHOW_CALENDAR_VIEW, false);
    }

    public static void setLastPublicationSize(Context context, int publicationSize) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(AppConstants.PREF_LAST_PUBLICATION_SIZE, publicationSize);
        editor.apply();
    }

    public static int getLastPublicationSize(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // This returns 0 until setLastPublicationSize has been called at least once; the event and
        // poll getters behave the same way.
        return preferences.getInt(AppConstants.PREF_LAST_PUBLICATION_SIZE, 0);
    }

    public static void setLastEventSize(Context context, int eventSize) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(AppConstants.PREF_LAST_EVENT_SIZE, eventSize);
        editor.apply();
    }

    public static int getLastEventSize(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getInt(AppConstants.PREF_LAST_EVENT_SIZE, 0);
    }

    public static void setLastPollsSize(Context context, int pollsSize) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(AppConstants.PREF_LAST_POLL_SIZE, pollsSize);
        editor.apply();
    }

    public static int getLastPollsSize(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getInt(AppConstants.PREF_LAST_POLL_SIZE, 0);
    }
}
