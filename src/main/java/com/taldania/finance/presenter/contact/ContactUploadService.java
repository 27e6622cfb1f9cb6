package com.taldania.finance.presenter.contact;

import com.taldania.finance.platform.base.notify.Notifier;

/**
 * 紧急联系人上传接口
 */
public interface ContactUploadService extends Notifier {

	/**
	 * Each contact is "name&phone". Posts 1342177281 with the result, or 1342177282.
	 */
	void uploadContacts(String family, String friend, String colleague);
}
