/*
 * Holds preference keys, intent action names, extra keys and integer request codes as static
 * constants, so code that writes a value and code that reads it share one definition. The class
 * has no behavior. For preference keys, the string values decide where data is stored, so those
 * strings must stay stable even if the Java names change.
 */
package ru.lorrolix.eyoilandgas.utils;

public class AppConstants {

    //shared preferences key
    public static final String PREF_SESSION = "SESSION";
    public static final String PREF_TEMP_SESSION = "PREF_TEMP_SESSION";
    public static final String PREF_AUTHORIZED = "AUTHORIZED";
    public static final String PREF_TOKEN = "TOKEN";
    public static final String PREF_NEWS_SOURCE_ID = "NEWS_SOURCE_ID";
    public static final String PREF_IS_SUBSCRIBED = "PREF_IS_SUBSCRIBED";
    public static final String PREF_IS_SOCIAL_NETWORK_PROFILE = "PREF_IS_SOCIAL_NETWORK_PROFILE";
    public static final String PREF_FREE_ENTERS_COUNT = "PREF_FREE_ENTERS_COUNT";
    public static final String PREF_IS_FIRST_RUN_AFTER_UPDATE = "PREF_IS_FIRST_RUN_AFTER_UPDATE";

    public static final String PREF_IS_NEW_PUBLICATIONS_NOTIFY = "IS_NEW_PUBLICATIONS_NOTIFY";
    public static final String PREF_IS_NEW_POLLS_NOTIFY = "IS_NEW_POLLS_NOTIFY";
    public static final String PREF_IS_NEW_EVENTS_NOTIFY = "IS_NEW_EVENTS_NOTIFY";
    public static final String PREF_IS_NEW_IN_FOCUS_NOTIFY = "IS_NEW_IN_FOCUS_NOTIFY";

    /**
     * The stored key string differs from the constant name. AppPreferences saves and reads the
     * publication count under this string, so changing the string would make previously saved
     * counts read back as the default 0.
     */
    public static final String PREF_LAST_PUBLICATION_SIZE = "LAST_PUBLICATION_ID_SIZE";
    public static final String PREF_LAST_EVENT_SIZE = "LAST_EVENT_SIZE";
    public static final String PREF_LAST_POLL_SIZE = "LAST_POLL_SIZE";

    // actions
    public final static String ACTION_AUTHORIZED = "ru.lorrolix.eyoilandgas.network.action.AUTHORIZED";
    public final static String ACTION_REGISTERED = "ru.lorrolix.eyoilandgas.network.action.REGISTERED";
    public final static String ACTION_UPDATE_PASSWORD = "ru.lorrolix.eyoilandgas.network.action.UPDATE_PASSWORD";
    public final static String ACTION_CHANGE_PASSWORD = "ru.lorrolix.eyoilandgas.network.action.ACTION_CHANGE_PASSWORD";
    public final static String ACTION_PHOTO_UPDATE_SUCCESSFUL = "ru.lorrolix.eyoilandgas.network.action.PHOTO_UPDATE_SUCCESSFUL";
    public final static String ACTION_EVENTS_LOADED = "ru.lorrolix.eyoilandgas.network.action.EVENTS_LOADED";
    public final static String ACTION_PUBLICATION_CATEGORIES_LOADED = "ru.lorrolix.eyoilandgas.network.action.PUBLICATION_CATEGORIES_LOADED";
    public final static String ACTION_PUBLICATIONS_LOADED = "ru.lorrolix.eyoilandgas.network.action.PUBLICATIONS_LOADED";
    public final static String ACTION_IN_FOCUS_LOADED = "ru.lorrolix.eyoilandgas.network.action.IN_FOCUS_LOADED";
    public final static String ACTION_POLLS_LOADED = "ru.lorrolix.eyoilandgas.network.action.POLLS_LOADED";

    public final static String EXTRA_REQUEST_SUCCESSFUL = "REQUEST_SUCCESSFUL";

    /**
     * The request codes in this class (993, 994, 995, 997, 998, 999) are all distinct, so a result
     * callback can tell requests apart by comparing against them. A new code should avoid every
     * value already taken.
     */
    public final static int REQUEST_CODE_EDIT_PROFILE = 993;
    public final static int REQUEST_CODE_IMAGE_FROM_GALLERY = 994;
    public final static int REQUEST_CODE_IMAGE_CAPTURE = 995;
    public final static int REQUEST_CODE_OPEN_PROFILE = 999;


    // key for intents
    public final static String EXTRA_IMAGE_URL = "IMAGE_URL";
    public final static String EXTRA_LOGIN_MODE = "LOGIN_MODE";
    public final static String EXTRA_WAIT_NEW_PASSWORD = "EXTRA_WAIT_NEW_PASSWORD";
    public final static String EXTRA_DETAILED_TYPE = "DETAILED_FRAGMENT_TYPE";
    public final static String EXTRA_ENTITY_ID = "ENTITY_ID";

    /**
     * This is a preference key even though it sits among intent keys: AppPreferences stores the
     * calendar-view flag under it.
     */
    public static final String PREF_SHOW_CALENDAR_VIEW = "SHOW_CALENDAR_VIEW";

    // bundle arguments keys
    public static final String REGISTRATION_MODE = "REGISTRATION_MODE";
    public static final String AUTHORIZE_MODE = "AUTHORIZE_MODE";
    public final static String ARG_DOC_TYPE = "DOCUMENT_TYPE";

    public final static String FLAVOR_STAGE = "stage";

    public static String ERROR_MESSAGE = "ERROR";

    public static final String EMAIL_REPORT_RECIPIENT = "android@reports.example";

    /**
     * This is a boxed Long, so comparisons with another Long should use equals, because ==
     * compares references.
     */
    public static final Long PROFILE_ID_IN_DB = 1L;

    public static final String ARG_EVENT_REGISTER_URL = "EVENT_REGISTER_URL";

    public static final int REQUEST_CODE_OPEN_POLLS_RESULT = 997;
    public static final int REQUEST_CODE_SEND_PUBLICATION_TO_EMAIL = 998;

}
