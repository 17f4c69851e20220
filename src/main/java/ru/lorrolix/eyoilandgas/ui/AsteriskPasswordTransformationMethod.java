/*
 * Returns a view over the source text instead of a copy. As the user types, the length follows the
 * source, while every character reads as '*'.
 */
package ru.lorrolix.eyoilandgas.ui;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Shows every character of a password as '*' instead of the platform's dot.
 */
public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // The wrapper reads the source live, so later edits to the source are reflected without a
        // new transformation.
        return new AsteriskCharSequence(source);
    }

    private static class AsteriskCharSequence implements CharSequence {
        private final CharSequence source;

        AsteriskCharSequence(CharSequence source) {
            this.source = source;
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public char charAt(int index) {
            return '*';
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // A slice is wrapped again so that it stays masked.
            return new AsteriskCharSequence(source.subSequence(start, end));
        }

        @Override
        public String toString() {
            StringBuilder stars = new StringBuilder();
            // For example, a three-character source gives "***".
            for (int i = 0; i < length(); i++) stars.append('*');
            return stars.toString();
        }
    }
}
