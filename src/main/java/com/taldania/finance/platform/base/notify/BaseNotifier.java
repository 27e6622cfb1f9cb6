/*
 * Base for presenters: it keeps a Context and forwards posted messages to MessageBus, so every
 * registered screen handler receives them, not only the screen that made the request.
 */
package com.taldania.finance.platform.base.notify;

import android.content.Context;

import com.taldania.finance.platform.base.manager.MessageBus;

public class BaseNotifier implements Notifier {

	protected Context context;
	protected final String tag = this.getClass().getName();

	public BaseNotifier(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void postMessage(int what, Object object) {
		MessageBus.getInstance().broadcast(what, object);
	}

	@Override
	public void postEmptyMessage(int what) {
		MessageBus.getInstance().broadcastEmpty(what);
	}

}
