package ru.lorrolix.eyoilandgas.utils;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks of values the user types before they are sent to the server.
 */
public class Verificator {

    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
