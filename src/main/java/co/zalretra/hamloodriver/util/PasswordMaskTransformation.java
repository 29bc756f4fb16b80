/*
 * Masks password text by showing '*' for every character while keeping the real length, and hands
 * out one shared instance.
 */
package co.zalretra.hamloodriver.util;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class PasswordMaskTransformation extends PasswordTransformationMethod {
    private static PasswordMaskTransformation instance = null;

    private PasswordMaskTransformation() {
        super();
    }

    public static PasswordMaskTransformation getInstance() {
        if (instance == null) {
            instance = new PasswordMaskTransformation();
        }
        return instance;
    }

    /**
     * Wraps the source instead of copying it, so the masked text follows the source's length.
     */
    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedCharSequence(source);
    }

    private class MaskedCharSequence implements CharSequence {
        private CharSequence text;

        public MaskedCharSequence(CharSequence source) {
            this.text = source;
        }

        @Override
        public char charAt(int index) {
            return '*';
        }

        /**
         * Length matches the source, so cursor and selection positions in the real text line up
         * with the masked text.
         */
        @Override
        public int length() {
            return text.length();
        }

        /**
         * Slices the real text and wraps the slice again, so substrings stay masked.
         */
        @Override
        public CharSequence subSequence(int start, int end) {
            return new MaskedCharSequence(text.subSequence(start, end));
        }
    }
}
