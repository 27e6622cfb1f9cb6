package com.taldania.finance.auth;

import android.content.Context;

import com.taldania.finance.api.base.ResultCallback;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.api.base.dyna.DynaRequest;
import com.taldania.finance.api.base.dyna.PostingCallback;
import com.taldania.finance.platform.base.notify.BaseNotifier;
import com.taldania.finance.platform.net.base.ProtocolType.ResponseEvent;
import com.taldania.finance.user.ApiUrls;
import com.taldania.finance.utils.HomeDataParser;

import java.util.Map;

/**
 * 首页相关Presenter实现
 */
public class HomePresenter extends BaseNotifier implements HomeService {

	public HomePresenter(Context context) {
		super(context);
	}

	private DynaRequest newRequest(int okCode, int failCode, int hashCode) {
		return new DynaRequest(this, new PostingCallback(this, okCode, failCode, hashCode));
	}

	@Override
	public void fetchHomeStatus(int hashCode, int source) {
		final int okCode = source == 1 ? 1610612739 : source == 2 ? 1610612763 : 1610612767;
		final int failCode = source == 1 ? 1610612740 : source == 2 ? 1610612764 : 1610612777;
		DynaRequest r = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
			@Override
			public void onResult(Object tag, ResponseEvent e, DynaCommonResult result) {
				if (ResponseEvent.isFinish(e)) {
					if (ResponseEvent.SUCCESS == e) {
						postMessage(okCode, result.retcode == 200 ? HomeDataParser.parseHomeStatus(result) : null);
					} else {
						postEmptyMessage(failCode);
					}
				}
			}
		});
		r.setUrl(ApiUrls.getInstance().getHomeStatusUrl());
		r.send();
	}

	@Override
	public void fetchUserLevel() {
		DynaRequest r = newRequest(23, 24, 0);
		r.setUrl(ApiUrls.getInstance().getUserLevelUrl());
		r.send();
	}

	@Override
	public void markRead(String tabType) {
		DynaRequest r = newRequest(0, 0, 0);
		r.setUrl(ApiUrls.getInstance().getTabReadUrl());
		r.addParam("tabType", tabType);
		r.send();
	}

	@Override
	public void fetchAuthStatusList() {
		DynaRequest r = newRequest(1610612743, 1610612744, 0);
		r.setUrl(ApiUrls.getInstance().getAuthStatusListUrl());
		r.send();
	}

	@Override
	public void submitApply(String type, String codes) {
		DynaRequest r = newRequest(1610612741, 1610612742, 0);
		r.setUrl(ApiUrls.getInstance().getSubmitApplyUrl());
		r.addParam("type", type);
		r.addParam("codes", codes);
		r.send();
	}

	@Override
	public void saveExpectAmount(Map<String, String> params) {
		DynaRequest r = newRequest(1610612753, 1610612754, 0);
		r.setUrl(ApiUrls.getInstance().getSaveExpectAmountUrl());
		for (Map.Entry<String, String> param : params.entrySet()) {
			r.addParam(param.getKey(), param.getValue());
		}
		r.send();
	}

	@Override
	public void fetchTemplateInfo() {
		DynaRequest r = newRequest(1610612745, 1610612746, 0);
		r.setUrl(ApiUrls.getInstance().getTemplateInfoUrl());
		r.send();
	}

	@Override
	public void fetchBankList() {
		DynaRequest r = newRequest(1610612749, 1610612750, 0);
		r.setUrl(ApiUrls.getInstance().getBankListUrl());
		r.send();
	}

	@Override
	public void fetchLoanProgress(String capType) {
		DynaRequest r = newRequest(1610612751, 1610612752, 0);
		r.setUrl(ApiUrls.getInstance().getLoanProgressUrl());
		r.addParam("captype", capType);
		r.send();
	}

	@Override
	public void authorizeOperator(String mobile, int authStatus, int type, String password, String authCode) {
		DynaRequest r = newRequest(1610612747, 1610612748, 0);
		r.setUrl(ApiUrls.getInstance().getOperatorAuthUrl());
		r.addParam("mobile", mobile);
		r.addParam("authstatus", authStatus);
		r.addParam("type", type);
		r.addParam("password", password);
		r.addParam("code", authCode);
		r.send();
	}

	@Override
	public void closeAccount(int hashCode) {
		DynaRequest r = newRequest(1610612757, 1610612758, hashCode);
		r.setUrl(ApiUrls.getInstance().getCloseAccountUrl());
		r.send();
	}

	@Override
	public void updateProduct(int hashCode) {
		DynaRequest r = newRequest(25, 26, hashCode);
		r.setUrl(ApiUrls.getInstance().getUpdateProductUrl());
		r.send();
	}
}
