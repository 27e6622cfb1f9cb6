/*
 * A password dialog with two modes. In set mode, a button is shown whose click is forwarded to a
 * caller's confirm listener. In enter mode, a hidden EditText is shown, mirrored by six dot
 * images. Each text change redraws the dots from the trimmed input. When the input holds exactly
 * six characters, the password goes to OnPasswordCompleteListener. switchMode picks the mode, and
 * entering a password also focuses the input and requests the soft keyboard.
 */
package com.taldania.finance.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;

/**
 * 提现密码对话框
 * 
 */
public class SetPasswordDialog extends Dialog implements View.OnClickListener {

	private TextView titleView;
	private TextView moneyView;
	private EditText passwordInput;
	// 设置密码
	private TextView setPasswordButton;

	private ImageView pwdDot1;
	private ImageView pwdDot2;
	private ImageView pwdDot3;
	private ImageView pwdDot4;
	private ImageView pwdDot5;
	private ImageView pwdDot6;

	private View passwordContainer;

	private View.OnClickListener confirmListener;
	public OnPasswordCompleteListener listener;

	public SetPasswordDialog(Context context) {
		super(context, R.style.SystemDialog);
		initViews();
	}

	void initViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_set_drawings_password);

		// The back key and outside taps are disabled, so the dialog closes through the close icon
		// or from code.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		findViewById(R.id.dialog_close).setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.dialog_title);
		moneyView = (TextView) findViewById(R.id.dialog_money);
		passwordContainer = findViewById(R.id.fragment_password);

		passwordInput = (EditText) findViewById(R.id.et_pwd_real);
		passwordInput.addTextChangedListener(new PasswordTextWatcher(
				passwordInput));
		// 密码框
		pwdDot1 = (ImageView) findViewById(R.id.et_pwd_1);
		pwdDot2 = (ImageView) findViewById(R.id.et_pwd_2);
		pwdDot3 = (ImageView) findViewById(R.id.et_pwd_3);
		pwdDot4 = (ImageView) findViewById(R.id.et_pwd_4);
		pwdDot5 = (ImageView) findViewById(R.id.et_pwd_5);
		pwdDot6 = (ImageView) findViewById(R.id.et_pwd_6);

		// 设置密码按钮
		setPasswordButton = (TextView) findViewById(R.id.dialog_set_password);
		setPasswordButton.setOnClickListener(this);
	}

	public void setAmount(int amount) {
		// Whole amounts only: 25 is shown as ¥25.00.
		moneyView.setText("¥" + amount + ".00");
	}

	public void setConfirmListener(View.OnClickListener listener) {
		// Null is ignored, so once a confirm listener is set it cannot be cleared, only replaced.
		if (listener != null) {
			this.confirmListener = listener;
		}
	}

	public void setListener(OnPasswordCompleteListener listener) {
		this.listener = listener;
	}

	/**
	 * true hides the set button, shows the dot row and opens the keyboard. false does the reverse
	 * and sets the set-password title.
	 */
	public void switchMode(boolean enterPasswordMode) {
		if (enterPasswordMode) {
			setPasswordButton.setVisibility(View.GONE);
			passwordContainer.setVisibility(View.VISIBLE);
			titleView.setText(R.string.drawings_dialog_title);
			focusPasswordInput();
		} else {
			setPasswordButton.setVisibility(View.VISIBLE);
			passwordContainer.setVisibility(View.GONE);
			titleView.setText(R.string.drawings_dialog_set_title);
		}
	}

	public void clearPassword() {
		// Setting empty text fires the watcher, which clears all six dots.
		passwordInput.setText("");
	}

	public void focusPasswordInput() {
		passwordInput.setFocusable(true);
		passwordInput.setFocusableInTouchMode(true);
		passwordInput.requestFocus();
		this.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.dialog_close:
			dismiss();
			break;
		case R.id.dialog_set_password:
			if (confirmListener != null) {
				confirmListener.onClick(v);
			}
			break;
		}
	}

	/**
	 * 密码输入组件监听
	 * 
	 */
	private class PasswordTextWatcher implements TextWatcher {
		private EditText input;

		public PasswordTextWatcher(EditText input) {
			this.input = input;
		}

		/**
		 * Blanks every dot at or after position length. For example, length 4 clears dots 5 and 6,
		 * and length 0 clears all six. Exactly six dots must be passed.
		 */
		void clearDotsFrom(int length, ImageView... dots) {
			for (int i = 0; i < 6; i++) {
				if (i > length - 1)
					dots[i].setImageResource(0);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The text is trimmed, so spaces at either end never count toward the six characters
			// and are not part of the reported password.
			String realContent = s.toString().trim();
			switch (input.getId()) {
			case R.id.et_pwd_real:
				char[] array = realContent.toCharArray();
				// Only the first six characters light a dot; any seventh or later character adds
				// nothing.
				for (int i = 0; i < array.length; i++) {
					if (i == 0)
						pwdDot1.setImageResource(R.mipmap.icon_pwd);
					else if (i == 1)
						pwdDot2.setImageResource(R.mipmap.icon_pwd);
					else if (i == 2)
						pwdDot3.setImageResource(R.mipmap.icon_pwd);
					else if (i == 3)
						pwdDot4.setImageResource(R.mipmap.icon_pwd);
					else if (i == 4)
						pwdDot5.setImageResource(R.mipmap.icon_pwd);
					else if (i == 5)
						pwdDot6.setImageResource(R.mipmap.icon_pwd);
				}

				clearDotsFrom(array.length, pwdDot1, pwdDot2, pwdDot3, pwdDot4,
						pwdDot5, pwdDot6);

				// 输入密码6位
				if (array.length == 6 && listener != null) {
					// Runs on every change that leaves exactly six characters. Deleting to five
					// and typing again reports the password a second time.
					listener.onPasswordComplete(String.valueOf(array));
				}
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	}

	/**
	 * Receives the six-character trimmed input once it is complete.
	 */
	public static interface OnPasswordCompleteListener {
		void onPasswordComplete(String password);
	}
}
