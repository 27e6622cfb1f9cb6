package com.taldania.finance.sms;

import com.taldania.finance.platform.base.notify.Notifier;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 短信、文件上传、版本、推送与资料相关接口
 */
public interface ProfileApi extends Notifier {

	/**
	 * Type 1 (register) posts 268435562/268435563, type 8 (withdrawal password) 268435564/268435565,
	 * any other type 268435462/268435463.
	 */
	void sendPhoneCode(int hashCode, String mobile, int type);

	/** 是否需要图形验证码 */
	void checkNeedImageCode(String mobile, int type);

	void verifySmsCode(int hashCode, String mobile, int type, String code);

	/**
	 * kind 0 is an image, 1 a face or video; type 1/2/3/4 posts 268435537/268435538/268435539/
	 * 268435464, a failure 268435465 and progress 268435466.
	 */
	void uploadFiles(List<File> files, int kind, int type);

	/** 上报设备指纹 */
	void uploadDeviceFinger(String blackBox, String type);

	/** 上报推送client id (DefaultSettings.deviceToken) */
	void bindClientId();

	/** 推送回执 */
	void sendPushCallback(String pushId);

	/** 版本检查: source 0, 1 (更多页) or 2 (H5) */
	void checkVersion(int source);

	/** 公告列表 */
	void fetchNoticeList();

	void submitLoanProfile(String industry, String job, String loan, String incomeType, String degree,
			String marryStatus, String loanType);

	/** 身份证信息 */
	void fetchIdCardInfo();

	void fetchWithTmpId(int hashCode, String tmpId);

	/** H5 request: params carry the target under "url" and the fields to send */
	void postUrl(int hashCode, long time, Map<String, String> params, boolean smsMode);

	void submitFeedback(String content, String contact, String type);
}
