/*
 * Fetches one page of bills through BillListRequest. It posts the parsed BillListResult on
 * success, or an empty failure message once the request finishes otherwise.
 */
package com.taldania.finance.account;

import android.content.Context;

import com.taldania.finance.api.base.ResultCallback;
import com.taldania.finance.api.user.BillListRequest;
import com.taldania.finance.api.user.data.BillListResult;
import com.taldania.finance.b.base.ContextPresenter;
import com.taldania.finance.platform.net.base.ProtocolType.ResponseEvent;

public class BillPresenter extends ContextPresenter implements BillView {

	public BillPresenter(Context context) {
		super(context);
	}
	
	@Override
	public void loadBills(int pageIndex, int pageSize) {
		BillListRequest r = new BillListRequest(this, new ResultCallback<BillListResult>(){
			@Override
			public void onResult(Object tag, ResponseEvent e, BillListResult result) {
				if (ResponseEvent.isFinish(e)) {
					if (ResponseEvent.SUCCESS == e) {
						postMessage(536870933, result);
					} else {
						postEmptyMessage(536870934);
					}
				}
			}
		});
		// Both paging values are copied onto the request as given, with no range check, before it
		// is sent.
		r.pageIndex = pageIndex;
		r.pageSize = pageSize;
		r.send();
	}

}
