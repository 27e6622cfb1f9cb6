/*
 * Declares system-message and user-message loading, with results delivered as Notifier messages.
 */
package com.taldania.finance.presenter.system;

import com.taldania.finance.platform.base.notify.Notifier;

public interface SystemView extends Notifier {

	public void loadSystemMsg(int position);

	public void loadUserMsg(String messageType, int pageIndex, int pagesize);

}
