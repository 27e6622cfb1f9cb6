package com.taldania.finance.platform.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts through one Toast, so a new text replaces the old one and cancel() hides it.
 */
public class ToastUtils {

	private static Toast toast;

	public static void show(Context context, String text) {
		if (context == null || StringUtils.isEmpty(text)) {
			return;
		}
		cancel();
		toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void cancel() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
