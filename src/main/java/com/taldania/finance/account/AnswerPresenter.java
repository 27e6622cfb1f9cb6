/*
 * Loads questionnaire answers and submits new ones, posting a success or failure message for each
 * finished request. Loading uses the dedicated AskQuestionRequest with an AskResult payload.
 * Submitting uses a generic DynaRequest aimed at the submit URL from ApiUrls. The two calls share
 * no state.
 */
package com.taldania.finance.account;

import android.content.Context;

import com.taldania.finance.api.base.ResultCallback;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.api.base.dyna.DynaRequest;
import com.taldania.finance.api.user.AskQuestionRequest;
import com.taldania.finance.api.user.data.AskResult;
import com.taldania.finance.platform.base.notify.BaseNotifier;
import com.taldania.finance.platform.net.base.ProtocolType.ResponseEvent;
import com.taldania.finance.user.ApiUrls;

public class AnswerPresenter extends BaseNotifier implements AnswerView {

	public AnswerPresenter(Context context) {
		super(context);
	}
	
	@Override
	public void loadAnswers() {
		// AskQuestionRequest is sent with no fields set here, so whatever it needs must come from
		// inside that request class.
		AskQuestionRequest r = new AskQuestionRequest(this, new ResultCallback<AskResult>(){
			@Override
			public void onResult(Object tag, ResponseEvent e, AskResult result) {
				if (ResponseEvent.isFinish(e)) {
					if (ResponseEvent.SUCCESS == e) {
						postMessage(536870929, result);
					} else {
						postEmptyMessage(536870930);
					}
				}
			}
		});
		r.send();
	}

	@Override
	public void submitAnswers(String answers) {
		DynaRequest r = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
			@Override
			public void onResult(Object tag, ResponseEvent e, DynaCommonResult result) {
				if (ResponseEvent.isFinish(e)) {
					if (ResponseEvent.SUCCESS == e) {
						postMessage(536870931, result);
					} else {
						postEmptyMessage(536870932);
					}
				}
			}
		});
		r.setUrl(ApiUrls.getInstance().getSubmitAskinfoUrl());
		// The answers string is passed through unchanged under the answersJson key, so building
		// that JSON is the caller's job.
		r.addParam("answersJson", answers);
		r.send();
	}

}
