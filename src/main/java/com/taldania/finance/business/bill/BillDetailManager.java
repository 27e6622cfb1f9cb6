package com.taldania.finance.business.bill;

import android.content.Context;

import com.taldania.finance.api.base.ApiRequest;
import com.taldania.finance.api.base.ResultCallback;
import com.taldania.finance.api.user.data.BillDetailResult;
import com.taldania.finance.model.BillInfo;
import com.taldania.finance.platform.base.notify.BaseNotifier;
import com.taldania.finance.platform.net.base.ProtocolType.ResponseEvent;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.user.ApiUrls;

/**
 * 账单详情
 */
public class BillDetailManager extends BaseNotifier {

	public BillDetailManager(Context context) {
		super(context);
	}

	/**
	 * Posts 536870935 with a BillDetailResult whose billInfo is set for code 200, or 536870936.
	 */
	public void requestBillDetail(final String billId) {
		ApiRequest<BillDetailResult> r = new ApiRequest<BillDetailResult>(this, new ResultCallback<BillDetailResult>() {
			@Override
			public void onResult(Object owner, ResponseEvent e, BillDetailResult result) {
				if (ResponseEvent.isFinish(e)) {
					if (ResponseEvent.SUCCESS == e) {
						postMessage(536870935, result);
					} else {
						postEmptyMessage(536870936);
					}
				}
			}
		}) {
			@Override
			protected BillDetailResult createResult() {
				return new BillDetailResult();
			}

			@Override
			protected String getUrl() {
				return ApiUrls.getInstance().getBillDetailUrl();
			}

			@Override
			protected void fillParams() {
				httpRequest.addParam("id", billId);
			}

			@Override
			protected void parseResult(BillDetailResult result, ResultItem item) {
				ResultItem data = (ResultItem) item.get("data");
				if (data != null) {
					BillInfo bill = new BillInfo();
					bill.billNo = data.getString("billNo");
					bill.amount = data.getDouble("amount");
					bill.borrowTime = data.getString("borrowTime");
					bill.totalAmount = data.getDouble("totalAmount");
					bill.repaymentTime = data.getString("repaymentTime");
					bill.feeAmount = data.getDouble("feeAmount");
					bill.feePaid = data.getBoolean("feePaid");
					bill.overdueFine = data.getDouble("overdueFine");
					bill.purpose = data.getString("purpose");
					bill.cardNo = data.getString("cardNo");
					bill.bankName = data.getString("bankName");
					bill.status = data.getInt("status");
					result.billInfo = bill;
				}
			}
		};
		r.send();
	}
}
