package com.taldania.finance.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps emoji and other symbol characters out of a name or address field, and optionally cuts
 * the text to a maximum length. Letters (Chinese included), digits, spaces and punctuation
 * stay.
 */
public class InvalidCharWatcher implements TextWatcher {

    private final EditText editText;
    private final int maxLength;
    private boolean filtering;

    public InvalidCharWatcher(EditText editText) {
        this(editText, 0);
    }

    /**
     * @param maxLength the most characters kept; 0 means no limit
     */
    public InvalidCharWatcher(EditText editText, int maxLength) {
        this.editText = editText;
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (filtering) {
            return;
        }
        String text = s.toString();
        String valid = filter(text);
        if (maxLength > 0 && valid.length() > maxLength) {
            valid = valid.substring(0, maxLength);
        }
        if (!valid.equals(text)) {
            filtering = true;
            int cursor = editText.getSelectionEnd() - (text.length() - valid.length());
            s.replace(0, s.length(), valid);
            editText.setSelection(Math.max(0, Math.min(cursor, valid.length())));
            filtering = false;
        }
    }

    /**
     * Drops surrogate pairs (emoji and other characters outside the basic plane), symbol
     * characters (dingbats, the emoji of the basic plane), emoji variation selectors and control
     * characters.
     */
    static String filter(String text) {
        StringBuilder valid = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int type = Character.getType(c);
            if (Character.isSurrogate(c) || type == Character.OTHER_SYMBOL
                    || type == Character.CONTROL || type == Character.FORMAT
                    || (c >= '\uFE00' && c <= '\uFE0F')) {
                continue;
            }
            valid.append(c);
        }
        return valid.toString();
    }
}
