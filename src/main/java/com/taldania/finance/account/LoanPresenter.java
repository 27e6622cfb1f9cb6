/*
 * Sends loan-related requests: applying a charge, two forms of loan application and repayment.
 * Each one is built as a DynaRequest with a URL from ApiUrls and form parameters, and any cash
 * password is hashed via UiUtils.hashWithPrefix. On a finishing event the callback posts a success
 * code with the result or an empty failure code. The application and repayment calls first stamp
 * the caller's hashCode into the result.
 */
package com.taldania.finance.account;

import android.content.Context;

import com.taldania.finance.api.base.ResultCallback;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.api.base.dyna.DynaRequest;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.platform.base.notify.BaseNotifier;
import com.taldania.finance.platform.net.base.ProtocolType.ResponseEvent;
import com.taldania.finance.user.ApiUrls;

public class LoanPresenter extends BaseNotifier implements LoanView {

	public LoanPresenter(Context context) {
		super(context);
	}

	@Override
	public void applyCharge() {
		DynaRequest r = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
			@Override
			public void onResult(Object tag, ResponseEvent e, DynaCommonResult result) {
				if (ResponseEvent.isFinish(e)) {
					if (ResponseEvent.SUCCESS == e) {
						// applyCharge sends no parameters; the URL alone selects the operation.
						postMessage(1048581, result);
					} else {
						postEmptyMessage(1048582);
					}
				}
			}
		});
		r.setUrl(ApiUrls.getInstance().getApplyChargeUrl());
		r.send();
	}

	@Override
	public void applyLoan(final int hashCode, int applyamount, String cashpassword, String purposecode, String smscode, String isCharge, String periodNumber,
			String periodAmount) {
		DynaRequest r = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
			@Override
			public void onResult(Object tag, ResponseEvent e, DynaCommonResult result) {
				if (ResponseEvent.isFinish(e)) {
					// The caller's hashCode is stamped on every finishing event, but only the
					// success message carries the result that holds it.
					result.hashCode = hashCode;
					if (ResponseEvent.SUCCESS == e) {
						postMessage(1048577, result);
					} else {
						postEmptyMessage(1048578);
					}
				}
			}
		});
		r.setUrl(ApiUrls.getInstance().getApplyLoanUrl());
		// applyamount goes out as an int, while the period values are passed as strings.
		r.addParam("applyamount", applyamount);
		r.addParam("cashpassword", UiUtils.hashWithPrefix(cashpassword));
		r.addParam("purposecode", purposecode);
		r.addParam("smscode", smscode);
		r.addParam("isCharge", isCharge);
		r.addParam("periodnumber", periodNumber); // 期数
		// This method sends periodnumber and periodmount, whereas applyLoanWithPeriod sends
		// periodnum and periodmount.
		r.addParam("periodmount", periodAmount);
		r.send();
	}

	@Override
	public void applyLoanWithPeriod(final int hashCode, int applyamount, String cashpassword, String purposecode, String smscode, String periodnum, String periodmount,
			String captype, String tick, String feeAmt) {
		// Both application methods post the same pair, 1048577 and 1048578, so a listener cannot
		// tell them apart by code and needs the stamped hashCode or its own state to do so.
		DynaRequest r = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
			@Override
			public void onResult(Object tag, ResponseEvent e, DynaCommonResult result) {
				if (ResponseEvent.isFinish(e)) {
					result.hashCode = hashCode;
					if (ResponseEvent.SUCCESS == e) {
						postMessage(1048577, result);
					} else {
						postEmptyMessage(1048578);
					}
				}
			}
		});
		// This variant targets a different URL and also sends captype, tick and feeAmt, which are
		// added as given without any checks.
		r.setUrl(ApiUrls.getInstance().getApplyWithdrawExUrl());
		r.addParam("applyamount", applyamount);
		r.addParam("cashpassword", UiUtils.hashWithPrefix(cashpassword));
		r.addParam("purposecode", purposecode);
		r.addParam("smscode", smscode);
		r.addParam("periodnum", periodnum); // 期数
		r.addParam("periodmount", periodmount);
		r.addParam("captype", captype);
		r.addParam("tick", tick);
		r.addParam("feeAmt", feeAmt);
		r.send();
	}

	@Override
	public void repayLoan(final int hashCode, String repaymentid, int onetimerepay) {
		DynaRequest r = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
			@Override
			public void onResult(Object tag, ResponseEvent e, DynaCommonResult result) {
				if (ResponseEvent.isFinish(e)) {
					result.hashCode = hashCode;
					if (ResponseEvent.SUCCESS == e) {
						postMessage(1048579, result);
					} else {
						postEmptyMessage(1048580);
					}
				}
			}
		});
		r.setUrl(ApiUrls.getInstance().getRepayLoanUrl());
		r.addParam("repaymentid", repaymentid);
		// onetimerepay is sent as an int, just as the caller passed it.
		r.addParam("onetimerepay", onetimerepay);
		r.send();
	}
}
