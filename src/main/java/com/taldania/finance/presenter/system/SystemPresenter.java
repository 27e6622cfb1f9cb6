/*
 * Loads system messages and paged user messages. Each call uses its own request class and posts a
 * success code with the parsed result, or an empty failure code, once the request finishes. The
 * two calls use separate code pairs and share no state.
 */
package com.taldania.finance.presenter.system;

import android.content.Context;

import com.taldania.finance.api.base.ResultCallback;
import com.taldania.finance.api.system.SystemMsgRequest;
import com.taldania.finance.api.system.UserMsgRequest;
import com.taldania.finance.api.system.data.SystemMsgResult;
import com.taldania.finance.api.system.data.UserMsgResult;
import com.taldania.finance.b.base.ContextPresenter;
import com.taldania.finance.platform.net.base.ProtocolType.ResponseEvent;

public class SystemPresenter extends ContextPresenter implements SystemView {

	public SystemPresenter(Context context) {
		super(context);
	}

	@Override
	public void loadSystemMsg(int position) {
		SystemMsgRequest r = new SystemMsgRequest(this, new ResultCallback<SystemMsgResult>() {
			@Override
			public void onResult(Object tag, ResponseEvent e, SystemMsgResult result) {
				if (ResponseEvent.isFinish(e)) {
					if (ResponseEvent.SUCCESS == e) {
						postMessage(-1879048191, result);
					} else {
						postEmptyMessage(-1879048190);
					}
				}
			}
		});
		// position is the only input for system messages and is passed through unchanged.
		r.position = position;
		r.send();
	}

	@Override
	public void loadUserMsg(String messageType, int pageIndex, int pagesize) {
		UserMsgRequest r = new UserMsgRequest(this, new ResultCallback<UserMsgResult>() {
			@Override
			public void onResult(Object tag, ResponseEvent e, UserMsgResult result) {
				if (ResponseEvent.isFinish(e)) {
					if (ResponseEvent.SUCCESS == e) {
						postMessage(-1879048189, result);
					} else {
						postEmptyMessage(-1879048188);
					}
				}
			}
		});
		// The message type and paging values are copied onto the request as given, and the field
		// pageSize receives the argument named pagesize.
		r.msgType = messageType;
		r.pageIndex = pageIndex;
		r.pageSize = pagesize;
		r.send();
	}
}
