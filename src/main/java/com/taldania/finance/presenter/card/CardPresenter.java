/*
 * Submits bank-card details and runs ID-card recognition on an uploaded image, posting a success
 * or failure message when each request finishes. Card details are copied field by field from a
 * CardInfo into a DynaRequest. Recognition uses IdCardRequest and delivers an IDCardResult.
 */
package com.taldania.finance.presenter.card;

import android.content.Context;

import com.taldania.finance.api.base.ResultCallback;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.api.base.dyna.DynaRequest;
import com.taldania.finance.api.idcard.IdCardRequest;
import com.taldania.finance.api.idcard.data.IDCardResult;
import com.taldania.finance.model.CardInfo;
import com.taldania.finance.platform.base.notify.BaseNotifier;
import com.taldania.finance.platform.net.base.ProtocolType.ResponseEvent;
import com.taldania.finance.user.ApiUrls;

public class CardPresenter extends BaseNotifier implements CardView {

	public CardPresenter(Context context) {
		super(context);
	}

	@Override
	public void submitCardInfo(CardInfo cardInfo, String imgIds) {
		DynaRequest r = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
			@Override
			public void onResult(Object tag, ResponseEvent e, DynaCommonResult result) {
				if (ResponseEvent.isFinish(e)) {
					if (ResponseEvent.SUCCESS == e) {
						postMessage(805306369, result);
					} else {
						postEmptyMessage(805306370);
					}
				}
			}
		});
		// cardInfo is dereferenced directly for each field, so passing null throws before the
		// request is sent.
		r.setUrl(ApiUrls.getInstance().getSaveCardVivoUrl());
		r.addParam("cardname", cardInfo.cardname);
		r.addParam("cardno", cardInfo.cardno);
		r.addParam("posimageid", cardInfo.posimageid);
		r.addParam("oppimageid", cardInfo.oppimageid);
		r.addParam("entertype", cardInfo.entertype);
		r.addParam("starttime", cardInfo.starttime);
		r.addParam("endtime", cardInfo.endtime);
		// imgIds is sent unchanged as mediaIds alongside the card's own image ids.
		r.addParam("mediaIds", imgIds);
		r.addParam("bindCardType", cardInfo.bindCardType);
		r.send();
	}

	@Override
	public void recognizeIdCard(String imgKey) {
		IdCardRequest r = new IdCardRequest(this, new ResultCallback<IDCardResult>() {
			@Override
			public void onResult(Object tag, ResponseEvent e, IDCardResult result) {
				if (ResponseEvent.isFinish(e)) {
					if (ResponseEvent.SUCCESS == e) {
						postMessage(805306371, result);
					} else {
						// The failure code here is 805306377, not the number right after the
						// success code as in the other methods, so listeners must check for this
						// exact value.
						postEmptyMessage(805306377);
					}
				}
			}
		});
		// The image key is set as the request's fileId, which is the only input that recognition
		// receives.
		r.fileId = imgKey;
		r.send();
	}
}
