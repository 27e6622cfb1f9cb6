/*
 * Declares paged bill loading; results arrive as Notifier messages.
 */
package com.taldania.finance.account;

import com.taldania.finance.platform.base.notify.Notifier;

public interface BillView extends Notifier {

	public void loadBills(int pageIndex, int pageSize);

}
