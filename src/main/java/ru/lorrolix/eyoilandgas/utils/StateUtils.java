/*
 * Keeps form input, list scroll positions, selected tab indexes and a token-update flag in a
 * single private SharedPreferences file, with one save, get and remove method for each kind of
 * value. The only state the class itself holds is the password field; every other method reopens
 * the file by name on each call, so all callers read and write the same store. String values cover
 * the login and registration fields, int values cover positions and tab indexes, and one boolean
 * marks whether a token update request is still pending. Getters fall back to "", 0 or false when
 * a key is absent, so callers cannot tell an empty saved value from a missing one. Two bulk
 * helpers clear the form fields and the list positions separately, so clearing one group leaves
 * the other intact.
 */
package ru.lorrolix.eyoilandgas.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StateUtils {

    /**
     * Name of the preferences file that every method opens. Changing it leaves previously stored
     * values in the old file, so all getters would return their defaults until new values are
     * saved.
     */
    private static final String SHARED_PREFS = "ru.lorrolix.eyoilandgas.STATE_PREFERENCES";

    /**
     * Each key is written with only one value type in this class. Reading a key through a getter
     * of a different type, for example getInt on PREF_EMAIL, would throw ClassCastException from
     * SharedPreferences.
     */
    public static final String PREF_EMAIL = "ENTERED_EMAIL";
    public static final String PREF_PASSWORD = "ENTERED_PASSWORD";
    public static final String PREF_SURNAME = "ENTERED_SURNAME";
    public static final String PREF_NAME = "ENTERED_NAME";
    public static final String PREF_MIDDLE_NAME = "ENTERED_MIDDLE_NAME";
    public static final String PREF_ORGANIZATION = "ENTERED_ORGANIZATION";
    public static final String PREF_JOB_TITLE = "ENTERED_JOB_TITLE";
    public static final String PREF_PHONE = "ENTERED_PHONE";
    public static final String PREF_REG_EMAIL = "ENTERED_REG_EMAIL";
    /**
     * The position and tab keys hold ints, and their getters return 0 when nothing has been saved.
     */
    public static final String PREF_IN_FOCUS_LIST_POSITION = "IN_FOCUS_LIST_POSITION";
    public static final String PREF_PUBLICATIONS_LIST_POSITION = "PUBLICATIONS_LIST_POSITION";
    public static final String PREF_EVENTS_CURRENT_LIST_POSITION = "EVENTS_CURRENT_LIST_POSITION";
    public static final String PREF_EVENTS_LAST_LIST_POSITION = "EVENTS_LAST_LIST_POSITION";
    public static final String PREF_EVENTS_SELECTED_TAB = "EVENTS_SELECTED_TAB";
    public static final String PREF_ACTIVE_POLLS_LIST_POSITION = "ACTIVE_POLLS_LIST_POSITION";
    public static final String PREF_FINISHED_POLLS_LIST_POSITION = "FINISHED_POLLS_LIST_POSITION";
    public static final String PREF_POLLS_SELECTED_TAB = "POLLS_SELECTED_TAB";
    /**
     * This is the only key whose save and remove use apply instead of commit.
     */
    public static final String PREF_NEED_SEND_REQUEST_UPDATE_TOKEN = "NEED_SEND_REQUEST_UPDATE_TOKEN";
    public static final String PREF_AUTH_TAB_POSITION = "AUTH_TAB_POSITION";

    /**
     * commit writes to disk synchronously on the calling thread before returning. Passing null
     * behaves like a remove, so a later getEnteredEmail returns "".
     */
    public static void saveEnteredEmail(final Context context, final String email) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PREF_EMAIL, email);
        editor.commit();
    }

    /**
     * Returns "" both when no email was ever saved and after removeEnteredEmail, so an empty
     * result does not show which case occurred.
     */
    public static String getEnteredEmail(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        return sharedPref.getString(PREF_EMAIL, "");
    }

    public static void removeEnteredEmail(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREF_EMAIL);
        editor.commit();
    }

    // The entered password is kept in memory only and never written to the preferences file.
    private static String enteredPass = "";

    /**
     * The value lives in a static field shared by every caller and is lost when the process ends.
     * After a restart getEnteredPass returns "", while getEnteredEmail still returns the saved
     * email. A null argument is stored as is.
     */
    public static void saveEnteredPass(final Context context, final String pass) {
        enteredPass = pass;
    }

    /**
     * Unlike the preference-backed getters, this can return null if null was saved.
     */
    public static String getEnteredPass(final Context context) {
        return enteredPass;
    }

    // Also removes a password that an earlier version stored in the preferences file.
    public static void removeEnteredPass(final Context context) {
        // The in-memory value is cleared first; then the PREF_PASSWORD key is deleted from the
        // file with a synchronous commit.
        enteredPass = "";
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREF_PASSWORD);
        editor.commit();
    }

    /**
     * Each registration field follows the same pattern as the email. Every save is its own commit,
     * so saving all seven registration fields costs seven separate synchronous writes.
     */
    public static void saveEnteredRegSurname(final Context context, final String surname) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PREF_SURNAME, surname);
        editor.commit();
    }

    public static String getEnteredRegSurname(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        return sharedPref.getString(PREF_SURNAME, "");
    }

    public static void removeEnteredRegSurname(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREF_SURNAME);
        editor.commit();
    }

    public static void saveEnteredRegName(final Context context, final String name) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PREF_NAME, name);
        editor.commit();
    }

    public static String getEnteredRegName(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        return sharedPref.getString(PREF_NAME, "");
    }

    public static void removeEnteredRegName(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREF_NAME);
        editor.commit();
    }

    public static void saveEnteredRegMiddleName(final Context context, final String middleName) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PREF_MIDDLE_NAME, middleName);
        editor.commit();
    }

    public static String getEnteredRegMiddleName(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        return sharedPref.getString(PREF_MIDDLE_NAME, "");
    }

    public static void removeEnteredRegMiddleName(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREF_MIDDLE_NAME);
        editor.commit();
    }

    public static void saveEnteredRegOrganization(final Context context, final String organization) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PREF_ORGANIZATION, organization);
        editor.commit();
    }

    public static String getEnteredRegOrganization(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        return sharedPref.getString(PREF_ORGANIZATION, "");
    }

    public static void removeEnteredRegOrganization(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREF_ORGANIZATION);
        editor.commit();
    }

    public static void saveEnteredRegJobTitle(final Context context, final String jobTitle) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PREF_JOB_TITLE, jobTitle);
        editor.commit();
    }

    public static String getEnteredRegJobTitle(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        return sharedPref.getString(PREF_JOB_TITLE, "");
    }

    public static void removeEnteredRegJobTitle(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREF_JOB_TITLE);
        editor.commit();
    }

    public static void saveEnteredRegPhone(final Context context, final String regPhone) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PREF_PHONE, regPhone);
        editor.commit();
    }

    public static String getEnteredRegPhone(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        return sharedPref.getString(PREF_PHONE, "");
    }

    public static void removeEnteredRegPhone(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREF_PHONE);
        editor.commit();
    }

    /**
     * Uses its own key, separate from PREF_EMAIL, so the registration email and the login email
     * are stored independently. Removing one leaves the other.
     */
    public static void saveEnteredRegEmail(final Context context, final String regEmail) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PREF_REG_EMAIL, regEmail);
        editor.commit();
    }

    public static String getEnteredRegEmail(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        return sharedPref.getString(PREF_REG_EMAIL, "");
    }

    public static void removeEnteredRegEmail(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREF_REG_EMAIL);
        editor.commit();
    }

    /**
     * The stored int is returned unchanged by getSelectedAuthTabPosition, which gives 0 when
     * nothing is saved. No range check is made against the number of tabs.
     */
    public static void saveSelectedAuthTabPosition(final Context context, final int position) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(PREF_AUTH_TAB_POSITION, position);
        editor.commit();
    }

    public static int getSelectedAuthTabPosition(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        return sharedPref.getInt(PREF_AUTH_TAB_POSITION, 0);
    }

    public static void removeSelectedAuthTabPosition(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREF_AUTH_TAB_POSITION);
        editor.commit();
    }

    /**
     * Clears the login and registration values plus the auth tab index. That is ten removals, each
     * with its own commit, including the in-memory password. List positions, the events and polls
     * tab indexes, and the token flag are kept. The keys are independent, so the call order does
     * not matter.
     */
    public static void removeAllFieldsStates(final Context context) {
        removeEnteredEmail(context);
        removeEnteredPass(context);
        removeEnteredRegSurname(context);
        removeEnteredRegName(context);
        removeEnteredRegMiddleName(context);
        removeEnteredRegOrganization(context);
        removeEnteredRegJobTitle(context);
        removeEnteredRegPhone(context);
        removeEnteredRegEmail(context);
        removeSelectedAuthTabPosition(context);
    }

    /**
     * Like the other position setters, this stores whatever int it is given, including negative
     * values.
     */
    public static void saveInFocusListPosition(final Context context, final int position) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(PREF_IN_FOCUS_LIST_POSITION, position);
        editor.commit();
    }

    public static int getInFocusListPosition(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        return sharedPref.getInt(PREF_IN_FOCUS_LIST_POSITION, 0);
    }

    public static void removeInFocusListPosition(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREF_IN_FOCUS_LIST_POSITION);
        editor.commit();
    }

    public static void savePublicationsListPosition(final Context context, final int position) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(PREF_PUBLICATIONS_LIST_POSITION, position);
        editor.commit();
    }

    public static int getPublicationsListPosition(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        return sharedPref.getInt(PREF_PUBLICATIONS_LIST_POSITION, 0);
    }

    /**
     * Removes only the publications position key; the other list positions are kept.
     */
    public static void removePublicatiosListPosition(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREF_PUBLICATIONS_LIST_POSITION);
        editor.commit();
    }

    /**
     * The boolean chooses which of two keys is written: true writes the current-events key and
     * false writes the last-events key. For example, after saveEventsListPosition(ctx, 5, false),
     * getEventsListPosition(ctx, false) returns 5, but getEventsListPosition(ctx, true) still
     * returns 0 if the current key was never saved.
     */
    public static void saveEventsListPosition(final Context context, final int position, final boolean current) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(current ? PREF_EVENTS_CURRENT_LIST_POSITION : PREF_EVENTS_LAST_LIST_POSITION, position);
        editor.commit();
    }

    /**
     * The same flag must be passed here as on save, or the other list's position is returned.
     */
    public static int getEventsListPosition(final Context context, final boolean current) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        return sharedPref.getInt(current ? PREF_EVENTS_CURRENT_LIST_POSITION : PREF_EVENTS_LAST_LIST_POSITION, 0);
    }

    /**
     * Both events keys are removed in one edit, so a single commit clears both together. The
     * events tab index is kept.
     */
    public static void removeEventsListPosition(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREF_EVENTS_CURRENT_LIST_POSITION);
        editor.remove(PREF_EVENTS_LAST_LIST_POSITION);
        editor.commit();
    }

    /**
     * true selects the active-polls key and false selects the finished-polls key, mirroring the
     * events pair above.
     */
    public static void savePollsListPosition(final Context context, final int position, final boolean active) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(active ? PREF_ACTIVE_POLLS_LIST_POSITION : PREF_FINISHED_POLLS_LIST_POSITION, position);
        editor.commit();
    }

    public static int getPollsListPosition(final Context context, final boolean active) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        return sharedPref.getInt(active ? PREF_ACTIVE_POLLS_LIST_POSITION : PREF_FINISHED_POLLS_LIST_POSITION, 0);
    }

    /**
     * Removes both polls keys in one commit. The polls tab index is stored separately and is kept.
     */
    public static void removePollsListPosition(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREF_ACTIVE_POLLS_LIST_POSITION);
        editor.remove(PREF_FINISHED_POLLS_LIST_POSITION);
        editor.commit();
    }

    /**
     * The tab index is independent of the events list positions, and removeEventsListPosition does
     * not clear it.
     */
    public static void saveEventsSelectedTab(final Context context, final int position) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(PREF_EVENTS_SELECTED_TAB, position);
        editor.commit();
    }

    public static int getEventsSelectedTab(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        return sharedPref.getInt(PREF_EVENTS_SELECTED_TAB, 0);
    }

    public static void removeEventsSelectedTab(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREF_EVENTS_SELECTED_TAB);
        editor.commit();
    }

    public static void savePollsSelectedTab(final Context context, final int position) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(PREF_POLLS_SELECTED_TAB, position);
        editor.commit();
    }

    public static int getPollsSelectedTab(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        return sharedPref.getInt(PREF_POLLS_SELECTED_TAB, 0);
    }

    public static void removePollsSelectedTab(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREF_POLLS_SELECTED_TAB);
        editor.commit();
    }

    /**
     * apply updates the in-memory copy at once and writes to disk in the background. A following
     * getNeedSendRequestUpdateToken in the same process therefore sees the new value immediately,
     * but the write can be lost if the process dies before it reaches disk.
     */
    public static void saveNeedSendRequesUpdateToken(final Context context, final boolean needSend) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(PREF_NEED_SEND_REQUEST_UPDATE_TOKEN, needSend);
        editor.apply();
    }

    /**
     * Returns false when the flag was never saved or has been removed.
     */
    public static boolean getNeedSendRequestUpdateToken(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        return sharedPref.getBoolean(PREF_NEED_SEND_REQUEST_UPDATE_TOKEN, false);
    }

    public static void removeNeedSendRequestUpdateToken(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREF_NEED_SEND_REQUEST_UPDATE_TOKEN);
        editor.apply();
    }

    /**
     * Six calls remove eight keys, each call with its own commit. The auth tab index, the form
     * fields and the token flag are left in place.
     */
    public static void removeAllListsPositions(final Context context) {
        removeInFocusListPosition(context);
        removePublicatiosListPosition(context);
        removeEventsListPosition(context);
        removePollsListPosition(context);
        removeEventsSelectedTab(context);
        removePollsSelectedTab(context);
    }
}
