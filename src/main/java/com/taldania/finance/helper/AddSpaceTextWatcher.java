package com.taldania.finance.helper;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows a card number in groups of four ("6222 0212 3456 7890 123") while it is typed. It
 * attaches itself to the field; maxLength counts the spaces, so 23 holds 19 digits.
 */
public class AddSpaceTextWatcher implements TextWatcher {

    public enum SpaceType {
        /** a space after every four characters */
        defaultType
    }

    private final EditText editText;
    private final int maxLength;
    private SpaceType spaceType = SpaceType.defaultType;
    private boolean formatting;

    public AddSpaceTextWatcher(EditText editText, int maxLength) {
        this.editText = editText;
        this.maxLength = maxLength;
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.addTextChangedListener(this);
    }

    public void setSpaceType(SpaceType spaceType) {
        this.spaceType = spaceType;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting || s == null) {
            return;
        }
        String text = s.toString();
        int cursor = Selection.getSelectionEnd(s);
        if (cursor < 0 || cursor > text.length()) {
            cursor = text.length();
        }
        // The cursor stays behind the same character it followed before the regrouping.
        int charsBeforeCursor = text.substring(0, cursor).replace(" ", "").length();

        String plain = text.replace(" ", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < plain.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                grouped.append(' ');
            }
            grouped.append(plain.charAt(i));
        }
        if (grouped.length() > maxLength) {
            grouped.setLength(maxLength);
        }
        String result = grouped.toString().trim();
        if (!result.equals(text)) {
            formatting = true;
            s.replace(0, s.length(), result);
            formatting = false;
        }
        int position = charsBeforeCursor + (charsBeforeCursor > 0 ? (charsBeforeCursor - 1) / 4 : 0);
        Selection.setSelection(s, Math.min(position, s.length()));
    }
}
