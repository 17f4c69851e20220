package ru.lorrolix.eyoilandgas.utils;

/**
 * Character checks behind the password rules: each is true when the text holds at least one
 * character of the kind. A null text holds none.
 */
public class CharUtils {

    public static boolean isTextHaveAtLeastOneCapitalLetter(String text) {
        if (text == null) return false;
        for (int i = 0; i < text.length(); i++) {
            if (Character.isUpperCase(text.charAt(i))) return true;
        }
        return false;
    }

    public static boolean isTextHaveAtLeastOneLowerCaseLetter(String text) {
        if (text == null) return false;
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLowerCase(text.charAt(i))) return true;
        }
        return false;
    }

    public static boolean isTextHaveAtLeastOneDigit(String text) {
        if (text == null) return false;
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) return true;
        }
        return false;
    }
}
