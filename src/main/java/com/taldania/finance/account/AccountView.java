/*
 * Declares the account operations that AccountPresenter carries out. Because it extends Notifier,
 * results come back as posted messages rather than return values, so every method is void.
 */
package com.taldania.finance.account;

import com.taldania.finance.platform.base.notify.Notifier;

public interface AccountView extends Notifier {

	public void loadUserInfo();

	public void updateHeadImage(String headimgId);

	public void verifyOldMobile(String oldModile, String oldCode);

	public void modifyPassword(String mobile, String password, String code);

	public void register(String mobile, String password, String code, String deviceFingerprint);

	public void findPassword(String mobile, String password, String code, int needidCardEndFlag, String idcardEnd);

	/**
	 * AccountPresenter treats a loginType of 1 as password login and every other value as code
	 * login.
	 */
	public void login(String mobile, String passwordOrCode, int loginType, String deviceFingerprint);

	public void setCashPassword(int hashCode, String password, String loginPassword, String idcard6end);

	public void clearSession();

	public void verifyImageCode(String mobile, String code);

	public void resetCashPassword(String password, String code, String idcard6end);

	public void changeMobileNumber(String oldModile, String oldCode, String newModile, String newCode);
}
