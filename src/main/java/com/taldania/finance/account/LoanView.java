/*
 * Declares the loan operations that LoanPresenter carries out, with results delivered as Notifier
 * messages. Each hashCode argument is copied into the result so that a listener can match it to
 * its request.
 */
package com.taldania.finance.account;

import com.taldania.finance.platform.base.notify.Notifier;

public interface LoanView extends Notifier {

	public void applyCharge();

	public void repayLoan(int hashCode, String repaymentid, int onetimerepay);

	public void applyLoan(final int hashCode, int applyamount, String cashpassword, String purposecode, String smscode, String isCharge, String periodNumber,
			String periodAmount);

	public void applyLoanWithPeriod(int hashCode, int applyamount, String cashpassword, String purposecode, String smscode, String periodnum, String periodmount,
			String captype, String tick, String feeAmt);
}
