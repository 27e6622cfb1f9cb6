package com.taldania.finance.sms;

import android.content.Context;

import com.taldania.finance.api.base.ResultCallback;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.api.base.dyna.DynaRequest;
import com.taldania.finance.api.base.dyna.PostingCallback;
import com.taldania.finance.platform.base.notify.BaseNotifier;
import com.taldania.finance.platform.net.base.ProtocolType.ResponseEvent;
import com.taldania.finance.user.ApiUrls;
import com.taldania.finance.user.DefaultSettings;
import com.taldania.finance.utils.HomeDataParser;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 短信、上传、版本、推送相关Presenter实现
 */
public class ProfileApiPresenter extends BaseNotifier implements ProfileApi {

	public ProfileApiPresenter(Context context) {
		super(context);
	}

	private DynaRequest newRequest(int okCode, int failCode, int hashCode) {
		return new DynaRequest(this, new PostingCallback(this, okCode, failCode, hashCode));
	}

	@Override
	public void sendPhoneCode(int hashCode, String mobile, int type) {
		DynaRequest r = type == 1 ? newRequest(268435562, 268435563, hashCode)
				: type == 8 ? newRequest(268435564, 268435565, hashCode)
				: newRequest(268435462, 268435463, hashCode);
		r.setUrl(ApiUrls.getInstance().getSendSmsCodeUrl());
		r.addParam("mobile", mobile);
		r.addParam("type", type);
		r.send();
	}

	@Override
	public void checkNeedImageCode(String mobile, int type) {
		DynaRequest r = newRequest(268435480, 268435481, 0);
		r.setUrl(ApiUrls.getInstance().getNeedImageCodeUrl());
		r.addParam("mobile", mobile);
		r.addParam("type", type);
		r.send();
	}

	@Override
	public void verifySmsCode(int hashCode, String mobile, int type, String code) {
		DynaRequest r = newRequest(268435475, 268435476, hashCode);
		r.setUrl(ApiUrls.getInstance().getCheckSmsCodeUrl());
		r.addParam("mobile", mobile);
		r.addParam("type", type);
		r.addParam("code", code);
		r.send();
	}

	@Override
	public void uploadFiles(final List<File> files, int kind, int type) {
		final int okCode = type == 1 ? 268435537 : type == 2 ? 268435538 : type == 3 ? 268435539 : 268435464;
		DynaRequest r = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
			@Override
			public void onResult(Object tag, ResponseEvent e, DynaCommonResult result) {
				if (ResponseEvent.PROGRESS == e) {
					postMessage(268435466, result);
				} else if (ResponseEvent.isFinish(e)) {
					if (ResponseEvent.SUCCESS == e) {
						postMessage(okCode, result);
					} else {
						postEmptyMessage(268435465);
					}
				}
			}
		}) {
			@Override
			protected void fillParams() {
				super.fillParams();
				for (File file : files) {
					httpRequest.addFile("file", file);
				}
			}
		};
		r.setUrl(ApiUrls.getInstance().getUploadFileUrl());
		r.addParam("kind", kind);
		r.addParam("type", type);
		r.send();
	}

	@Override
	public void uploadDeviceFinger(String blackBox, String type) {
		DynaRequest r = newRequest(0, 0, 0);
		r.setUrl(ApiUrls.getInstance().getDeviceFingerUrl());
		r.addParam("blackbox", blackBox);
		r.addParam("type", type);
		r.send();
	}

	@Override
	public void bindClientId() {
		DynaRequest r = newRequest(268435477, 268435478, 0);
		r.setUrl(ApiUrls.getInstance().getBindClientIdUrl());
		r.addParam("clientid", DefaultSettings.deviceToken);
		r.send();
	}

	@Override
	public void sendPushCallback(String pushId) {
		DynaRequest r = newRequest(268435482, 268435483, 0);
		r.setUrl(ApiUrls.getInstance().getPushCallbackUrl());
		r.addParam("pushid", pushId);
		r.send();
	}

	@Override
	public void checkVersion(int source) {
		DynaRequest r = source == 1 ? newRequest(268435567, 268435578, 0)
				: source == 2 ? newRequest(268435579, 268435580, 0)
				: newRequest(268435467, 268435468, 0);
		r.setUrl(ApiUrls.getInstance().getCheckVersionUrl());
		r.send();
	}

	@Override
	public void fetchNoticeList() {
		DynaRequest r = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
			@Override
			public void onResult(Object tag, ResponseEvent e, DynaCommonResult result) {
				if (ResponseEvent.SUCCESS == e && result.retcode == 200) {
					HomeDataParser.saveNotices(result);
					postMessage(268435494, result);
				}
			}
		});
		r.setUrl(ApiUrls.getInstance().getNoticeListUrl());
		r.send();
	}

	@Override
	public void submitLoanProfile(String industry, String job, String loan, String incomeType, String degree,
			String marryStatus, String loanType) {
		DynaRequest r = newRequest(0, 0, 0);
		r.setUrl(ApiUrls.getInstance().getSubmitLoanTagUrl());
		r.addParam("industry", industry);
		r.addParam("job", job);
		r.addParam("loan", loan);
		r.addParam("incometype", incomeType);
		r.addParam("degree", degree);
		r.addParam("marrystatus", marryStatus);
		r.addParam("loantype", loanType);
		r.send();
	}

	@Override
	public void fetchIdCardInfo() {
		DynaRequest r = newRequest(268435495, 268435496, 0);
		r.setUrl(ApiUrls.getInstance().getIdCardInfoUrl());
		r.send();
	}

	@Override
	public void fetchWithTmpId(int hashCode, String tmpId) {
		DynaRequest r = newRequest(268435486, 268435487, hashCode);
		r.setUrl(ApiUrls.getInstance().getTmpIdCallbackUrl());
		r.addParam("tmpid", tmpId);
		r.send();
	}

	@Override
	public void postUrl(int hashCode, final long time, Map<String, String> params, boolean smsMode) {
		final int okCode = smsMode ? 268435492 : 268435484;
		final int failCode = smsMode ? 268435493 : 268435485;
		final PostingCallback posting = new PostingCallback(this, okCode, failCode, hashCode);
		DynaRequest r = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
			@Override
			public void onResult(Object tag, ResponseEvent e, DynaCommonResult result) {
				if (result != null) {
					result.currentTime = time;
				}
				posting.onResult(tag, e, result);
			}
		});
		r.setUrl(params.get("url"));
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (!"url".equals(param.getKey())) {
				r.addParam(param.getKey(), param.getValue());
			}
		}
		r.send();
	}

	@Override
	public void submitFeedback(String content, String contact, String type) {
		DynaRequest r = newRequest(268435471, 268435472, 0);
		r.setUrl(ApiUrls.getInstance().getFeedbackUrl());
		r.addParam("content", content);
		r.addParam("contact", contact);
		r.addParam("type", type);
		r.send();
	}
}
