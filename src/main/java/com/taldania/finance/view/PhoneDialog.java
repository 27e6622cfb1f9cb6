/*
 * A bottom sheet for entering a landline number in three fields: area code, main number and
 * extension. The constructor inflates the layout, sets the window's width, height and gravity,
 * asks for the soft keyboard to stay visible, and then calls initView. initView binds the cancel
 * button, the OK view and one PhoneTextWatcher per field. Each watcher knows its field by a
 * position number. Once its field reaches a set length, it moves focus to the next field and puts
 * the cursor at the end. Callers read the entered values through the three EditText getters.
 */
package com.taldania.finance.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.utils.UiUtils;

public class PhoneDialog extends Dialog {

    private View contentView;
    private EditText areaEdit;
    private EditText numberEdit;
    private EditText extensionEdit;
    private TextView okView;

    public PhoneDialog(Activity context) {
        super(context, R.style.SystemDialog);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        InputMethodManager m = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard with HIDE_NOT_ALWAYS as the hide flag, before the dialog is
        // shown.
        m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        contentView = inflater.inflate(R.layout.dialog_telphone, null);
        (this).setContentView(contentView);
        // The width, height and bottom gravity below are written into the attributes object
        // obtained from the window here.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Requests that the keyboard be shown whenever this window takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        initView();
    }

    void initView() {
        // Cancel only dismisses; the OK view has no handler until setOkListener is called.
        contentView.findViewById(R.id.picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okView = (TextView) contentView.findViewById(R.id.picker_ok);

        areaEdit = (EditText) contentView.findViewById(R.id.picker_phone_area);
        areaEdit.addTextChangedListener(new PhoneTextWatcher(1));
        numberEdit = (EditText) contentView.findViewById(R.id.picker_phone_number);
        numberEdit.addTextChangedListener(new PhoneTextWatcher(2));
        extensionEdit = (EditText) contentView.findViewById(R.id.picker_phone_extension);
        extensionEdit.addTextChangedListener(new PhoneTextWatcher(3));
    }

    /**
     * A null listener is ignored, so any listener set earlier stays in place.
     */
    public void setOkListener(View.OnClickListener listener) {
        if (listener != null) {
            okView.setOnClickListener(listener);
        }
    }


    public EditText getAreaEdit() {
        return areaEdit;
    }

    public EditText getNumberEdit() {
        return numberEdit;
    }

    public EditText getExtensionEdit() {
        return extensionEdit;
    }

    /**
     * EditText 输入变化
     */
    private class PhoneTextWatcher implements TextWatcher {

        public PhoneTextWatcher(int position) {
            this.position = position;
        }

        /*
         *position in[1,2,3]
         * 1: 区号
         * 2：主体
         * 3：分机号
         */
        private int position;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each case moves focus forward only. Deleting characters never sends focus back to an
            // earlier field.
            switch (position) {
                case 1:
                    // Typing the fourth character of the area code, for example the last digit of
                    // "0101", jumps to the main number. The >= check also covers a paste that
                    // reaches four or more characters at once.
                    if (s.length() >= 4) {
                        areaEdit.clearFocus();
                        numberEdit.requestFocus();
                        UiUtils.moveCursorToEnd(numberEdit);
                    }
                    break;
                case 2:
                    // The main number hands focus to the extension once it holds eight or more
                    // characters.
                    if (s.length() >= 8) {
                        numberEdit.clearFocus();
                        extensionEdit.requestFocus();
                        UiUtils.moveCursorToEnd(extensionEdit);
                    }
                    break;
                case 3:
                    // The extension has no field after it, so while it holds text it just keeps
                    // focus with the cursor at the end.
                    if (StringUtils.isNotEmpty(s.toString())) {
                        extensionEdit.requestFocus();
                        UiUtils.moveCursorToEnd(extensionEdit);
                    }
                    break;

            }
        }
    }
}
