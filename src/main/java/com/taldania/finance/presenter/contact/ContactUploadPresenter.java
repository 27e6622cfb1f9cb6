package com.taldania.finance.presenter.contact;

import android.content.Context;

import com.taldania.finance.api.base.dyna.DynaRequest;
import com.taldania.finance.api.base.dyna.PostingCallback;
import com.taldania.finance.platform.base.notify.BaseNotifier;
import com.taldania.finance.user.ApiUrls;

/**
 * 紧急联系人上传Presenter实现
 */
public class ContactUploadPresenter extends BaseNotifier implements ContactUploadService {

	public ContactUploadPresenter(Context context) {
		super(context);
	}

	@Override
	public void uploadContacts(String family, String friend, String colleague) {
		DynaRequest r = new DynaRequest(this, new PostingCallback(this, 1342177281, 1342177282, 0));
		r.setUrl(ApiUrls.getInstance().getSaveContactUrl());
		r.addParam("family", family);
		r.addParam("friend", friend);
		r.addParam("colleague", colleague);
		r.send();
	}
}
