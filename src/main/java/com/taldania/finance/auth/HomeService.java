package com.taldania.finance.auth;

import com.taldania.finance.platform.base.notify.Notifier;

import java.util.Map;

/**
 * 首页状态、额度、授权与申请相关接口
 */
public interface HomeService extends Notifier {

	/**
	 * source 0: 1610612767/1610612777, 1: 1610612739/1610612740, 2: 1610612763/1610612764;
	 * the message carries the parsed HomeStatusInfo, null when the code is not 200.
	 */
	void fetchHomeStatus(int hashCode, int source);

	void fetchUserLevel();

	void markRead(String tabType);

	/** 授权状态列表 */
	void fetchAuthStatusList();

	/** 提交申请 */
	void submitApply(String type, String codes);

	/** 保存期望金额 */
	void saveExpectAmount(Map<String, String> params);

	/** 资料清单 */
	void fetchTemplateInfo();

	/** 我的银行卡列表 */
	void fetchBankList();

	/** 借款进度 */
	void fetchLoanProgress(String capType);

	/** 运营商授权 */
	void authorizeOperator(String mobile, int authStatus, int type, String password, String authCode);

	/** 销户 */
	void closeAccount(int hashCode);

	/** 产品升级 */
	void updateProduct(int hashCode);
}
