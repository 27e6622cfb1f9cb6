package com.taldania.finance.helper;

import android.app.Activity;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Input filters for free-text fields.
 */
public class EditTextFilterHelper {

    /** A person's name: no emoji or symbol characters (the rule of InvalidCharWatcher). */
    public static final int TYPE_NAME = 3;

    /**
     * Limits the field to the characters of the type and to maxLength, where a Chinese (any
     * non-ASCII) character counts as two: 30 holds 15 Chinese characters or 30 letters.
     */
    public static void applyInputFilter(Activity activity, EditText editText, final int type, final int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                int used = weightedLength(dest.subSequence(0, dstart)) + weightedLength(dest.subSequence(dend, dest.length()));
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (type == TYPE_NAME && InvalidCharWatcher.filter(String.valueOf(c)).isEmpty()) {
                        continue;
                    }
                    int weight = c < 128 ? 1 : 2;
                    if (used + weight > maxLength) {
                        break;
                    }
                    used += weight;
                    kept.append(c);
                }
                return kept.length() == end - start ? null : kept.toString();
            }
        }});
    }

    static int weightedLength(CharSequence text) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }
}
