package com.taldania.finance.api.base.dyna;

import com.taldania.finance.api.base.ResultCallback;
import com.taldania.finance.platform.base.notify.Notifier;
import com.taldania.finance.platform.net.base.ProtocolType.ResponseEvent;

/**
 * Posts a finished request's result as okCode (whatever the server's code) or, when the request
 * itself failed, an empty failCode; a code of 0 posts nothing. hashCode is copied into the result
 * so a WebBridge can tell its own replies.
 */
public class PostingCallback implements ResultCallback<DynaCommonResult> {

	private final Notifier notifier;
	private final int okCode;
	private final int failCode;
	private final int hashCode;

	public PostingCallback(Notifier notifier, int okCode, int failCode, int hashCode) {
		this.notifier = notifier;
		this.okCode = okCode;
		this.failCode = failCode;
		this.hashCode = hashCode;
	}

	@Override
	public void onResult(Object owner, ResponseEvent e, DynaCommonResult result) {
		if (!ResponseEvent.isFinish(e)) {
			return;
		}
		if (ResponseEvent.SUCCESS == e) {
			result.hashCode = hashCode;
			if (okCode != 0) {
				notifier.postMessage(okCode, result);
			}
		} else if (failCode != 0) {
			notifier.postEmptyMessage(failCode);
		}
	}
}
