/*
 * Keeps the user's state in one private SharedPreferences file, read and written through static
 * methods that each take a Context. Plain values (token, temporary session, flags, counters) are
 * stored as they are. The session alone is encrypted with a key derived from the PIN, so only
 * tryDecryptSession with the same PIN reads it back; setSession, isSessionExists,
 * tryDecryptSession and deleteSession all work on that one entry, while the temporary session has
 * its own key. Setters use apply(), which updates the in-memory values at once and writes to disk
 * in the background.
 */
package ru.lorrolix.eyoilandgas.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static accessors for the user's state: the device token, the session (kept encrypted with the
 * PIN), the temporary session before a PIN exists, and the user's flags. All keys come from
 * AppConstants.
 */
public class UserPreferences {
    /**
     * Name of the one file behind get(), so every key in this class lives in the same preferences
     * file.
     */
    private static final String PREFERENCES = "EY_USER_PREFERENCES";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * PBKDF2 round count used by deriveKey for both writing and reading; changing it makes
     * sessions already stored fail to decrypt, because the derived key changes.
     */
    private static final int KEY_ITERATIONS = 10000;

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /************************************************************************************************************/
    /*                                          Token and session                                               */
    /************************************************************************************************************/

    /**
     * Returns "" when no token is stored.
     */
    public static String getToken(Context context) {
        return get(context).getString(AppConstants.PREF_TOKEN, "");
    }

    public static void setToken(Context context, String token) {
        get(context).edit().putString(AppConstants.PREF_TOKEN, token).apply();
    }

    /**
     * Stores the session encrypted with AES-GCM under a key derived from the PIN (PBKDF2 with a
     * random salt), as Base64 salt:iv:ciphertext.
     */
    public static void setSession(Context context, String session, String pin) {
        try {
            // A fresh salt and IV come from SecureRandom on every call, so storing the same
            // session with the same PIN twice gives different stored strings; GCM needs an IV that
            // is never reused with one key.
            SecureRandom random = new SecureRandom();
            byte[] salt = new byte[16];
            // 12 bytes is the IV length GCM takes directly; the 128 below is the tag length in
            // bits, so the ciphertext is the session's UTF-8 bytes plus 16 tag bytes.
            byte[] iv = new byte[12];
            random.nextBytes(salt);
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, deriveKey(pin, salt), new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(session.getBytes(UTF_8));
            // Example: a 20-byte session gives 36 bytes of ciphertext; Base64 turns the 16-byte
            // salt into 24 characters, the 12-byte IV into 16 and the ciphertext into 48, so 90
            // characters are stored. The Base64 alphabet has no ':', so split(":") later recovers
            // exactly three parts.
            String stored = Base64.encodeToString(salt, Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(iv, Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(encrypted, Base64.NO_WRAP);
            get(context).edit().putString(AppConstants.PREF_SESSION, stored).apply();
        } catch (GeneralSecurityException e) {
            // Wrapped as unchecked, unlike tryDecryptSession, which keeps GeneralSecurityException
            // checked so its caller can treat a wrong PIN.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the stored session with the PIN. A wrong PIN fails the GCM tag check and throws.
     */
    public static String tryDecryptSession(Context context, String pin) throws GeneralSecurityException {
        // The null default tells "nothing stored" apart; that case becomes a
        // GeneralSecurityException, the same type a wrong PIN raises, so callers handle both in
        // one catch.
        String stored = get(context).getString(AppConstants.PREF_SESSION, null);
        if (stored == null)
            throw new GeneralSecurityException("No session stored");
        // Relies on the salt:iv:ciphertext layout setSession writes; the salt must be read back
        // because the key cannot be rebuilt from the PIN alone.
        String[] parts = stored.split(":");
        byte[] salt = Base64.decode(parts[0], Base64.NO_WRAP);
        byte[] iv = Base64.decode(parts[1], Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Tag length must match setSession's, and the key is derived again from the stored salt;
        // doFinal checks the tag before any plaintext is returned.
        cipher.init(Cipher.DECRYPT_MODE, deriveKey(pin, salt), new GCMParameterSpec(128, iv));
        return new String(cipher.doFinal(Base64.decode(parts[2], Base64.NO_WRAP)), UTF_8);
    }

    private static SecretKeySpec deriveKey(String pin, byte[] salt) throws GeneralSecurityException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // Gives a 256-bit (32-byte) key, so the cipher runs as AES-256; the same PIN and salt
        // always give the same key, which is how decryption finds it again.
        byte[] key = factory.generateSecret(new PBEKeySpec(pin.toCharArray(), salt, KEY_ITERATIONS, 256)).getEncoded();
        return new SecretKeySpec(key, "AES");
    }

    /**
     * True only for the PIN-encrypted session, not for the temporary one.
     */
    public static boolean isSessionExists(Context context) {
        // Checks only that the entry exists, not that it can be decrypted.
        return get(context).contains(AppConstants.PREF_SESSION);
    }

    public static void deleteSession(Context context) {
        get(context).edit().remove(AppConstants.PREF_SESSION).apply();
    }

    public static void setTempSession(Context context, String tempSession) {
        get(context).edit().putString(AppConstants.PREF_TEMP_SESSION, tempSession).apply();
    }

    /**
     * Returns null when no temporary session is stored.
     */
    public static String getTempSession(Context context) {
        return get(context).getString(AppConstants.PREF_TEMP_SESSION, null);
    }

    public static void deleteTempSession(Context context) {
        get(context).edit().remove(AppConstants.PREF_TEMP_SESSION).apply();
    }

    /************************************************************************************************************/
    /*                                               Flags                                                      */
    /************************************************************************************************************/

    public static boolean isAuthorized(Context context) {
        // Flags default to false when never written, so a fresh install reads as not authorized
        // and not subscribed.
        return get(context).getBoolean(AppConstants.PREF_AUTHORIZED, false);
    }

    public static void setIsAuthorized(Context context, boolean authorized) {
        get(context).edit().putBoolean(AppConstants.PREF_AUTHORIZED, authorized).apply();
    }

    public static boolean isSubscribed(Context context) {
        return get(context).getBoolean(AppConstants.PREF_IS_SUBSCRIBED, false);
    }

    public static void setIsSubscribed(Context context, boolean subscribed) {
        get(context).edit().putBoolean(AppConstants.PREF_IS_SUBSCRIBED, subscribed).apply();
    }

    /**
     * True until the flag has been cleared once.
     */
    public static boolean isFirstRunAfterUpdate(Context context) {
        return get(context).getBoolean(AppConstants.PREF_IS_FIRST_RUN_AFTER_UPDATE, true);
    }

    public static void setIsFirstRunAfterUpdate(Context context, boolean firstRun) {
        get(context).edit().putBoolean(AppConstants.PREF_IS_FIRST_RUN_AFTER_UPDATE, firstRun).apply();
    }

    public static boolean isSocialNetworkProfile(Context context) {
        return get(context).getBoolean(AppConstants.PREF_IS_SOCIAL_NETWORK_PROFILE, false);
    }

    public static void setIsSocialNetworkProfile(Context context, boolean socialProfile) {
        get(context).edit().putBoolean(AppConstants.PREF_IS_SOCIAL_NETWORK_PROFILE, socialProfile).apply();
    }

    public static int getFreeEntersCount(Context context) {
        // 0 when never written; callers set the new count, nothing here increments it.
        return get(context).getInt(AppConstants.PREF_FREE_ENTERS_COUNT, 0);
    }

    public static void setFreeEntersCount(Context context, int count) {
        get(context).edit().putInt(AppConstants.PREF_FREE_ENTERS_COUNT, count).apply();
    }

    /**
     * The chosen news source; 1 until the user picks one.
     */
    public static long getNewsSourceId(Context context) {
        return get(context).getLong(AppConstants.PREF_NEWS_SOURCE_ID, 1L);
    }

    public static void setNewsSourceId(Context context, long sourceId) {
        get(context).edit().putLong(AppConstants.PREF_NEWS_SOURCE_ID, sourceId).apply();
    }

    /************************************************************************************************************/
    /*                                       Notifications, on by default                                       */
    /************************************************************************************************************/

    public static boolean isNewPublicationsNotify(Context context) {
        return get(context).getBoolean(AppConstants.PREF_IS_NEW_PUBLICATIONS_NOTIFY, true);
    }

    public static void setNotifyNewPublications(Context context, boolean notify) {
        get(context).edit().putBoolean(AppConstants.PREF_IS_NEW_PUBLICATIONS_NOTIFY, notify).apply();
    }

    public static boolean isNewPollsNotify(Context context) {
        return get(context).getBoolean(AppConstants.PREF_IS_NEW_POLLS_NOTIFY, true);
    }

    public static void setNotifyNewPolls(Context context, boolean notify) {
        get(context).edit().putBoolean(AppConstants.PREF_IS_NEW_POLLS_NOTIFY, notify).apply();
    }

    public static boolean isNewEventsNotify(Context context) {
        return get(context).getBoolean(AppConstants.PREF_IS_NEW_EVENTS_NOTIFY, true);
    }

    public static void setNotifyNewEvents(Context context, boolean notify) {
        get(context).edit().putBoolean(AppConstants.PREF_IS_NEW_EVENTS_NOTIFY, notify).apply();
    }

    public static boolean isNewInFocusNotify(Context context) {
        return get(context).getBoolean(AppConstants.PREF_IS_NEW_IN_FOCUS_NOTIFY, true);
    }

    public static void setNotifyNewInFocus(Context context, boolean notify) {
        get(context).edit().putBoolean(AppConstants.PREF_IS_NEW_IN_FOCUS_NOTIFY, notify).apply();
    }
}
