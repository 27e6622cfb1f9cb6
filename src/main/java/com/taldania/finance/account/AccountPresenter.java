/*
 * Sends account requests for user info, login, registration, password and cash-password changes,
 * mobile-number change, avatar update, image-code checks and logout, and turns each answer into a
 * message for listeners. Each method builds a DynaRequest owned by this presenter, gets its URL
 * from the ApiUrls singleton, adds form parameters and sends it. The callback acts only once the
 * ResponseEvent is a finishing one. It then posts a code with the result on SUCCESS, or a paired
 * code with no payload otherwise. The methods share no state, so they can be called in any order,
 * and results reach callers only through the posted messages.
 */
package com.taldania.finance.account;

import android.content.Context;

import com.taldania.finance.api.base.ResultCallback;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.api.base.dyna.DynaRequest;
import com.taldania.finance.platform.base.notify.BaseNotifier;
import com.taldania.finance.platform.net.base.ProtocolType.ResponseEvent;
import com.taldania.finance.user.ApiUrls;
import com.taldania.finance.utils.UiUtils;

/**
 * 账户相关Presenter实现
 */
public class AccountPresenter extends BaseNotifier implements AccountView {

	/**
	 * The context is handed straight to BaseNotifier, which supplies the postMessage and
	 * postEmptyMessage calls used by every callback below.
	 */
	public AccountPresenter(Context context) {
		super(context);
	}

	@Override
	public void loadUserInfo() {
		// No parameters are added, so the user-info URL alone identifies this call.
		DynaRequest r = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
			@Override
			public void onResult(Object tag, ResponseEvent e, DynaCommonResult result) {
				// Events for which isFinish is false are dropped, so listeners hear nothing until
				// the request has finished.
				if (ResponseEvent.isFinish(e)) {
					if (ResponseEvent.SUCCESS == e) {
						// Only the success message carries the parsed result; on any other
						// finishing event the failure code is posted empty, so listeners get no
						// error details from this class.
						postMessage(536870939, result);
					} else {
						postEmptyMessage(536870940);
					}
				}
			}
		});
		r.setUrl(ApiUrls.getInstance().getUserInfoUrl());
		r.send();
	}

	@Override
	public void setCashPassword(final int hashCode, String password, String loginPassword, String idcard6end) {
		DynaRequest r = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
			@Override
			public void onResult(Object tag, ResponseEvent e, DynaCommonResult result) {
				if (ResponseEvent.isFinish(e)) {
					// The caller's hashCode is written into the result before the success check,
					// but only the success message carries the result, so only that path delivers
					// the stamped value.
					result.hashCode = hashCode;
					if (ResponseEvent.SUCCESS == e) {
						postMessage(536870925, result);
					} else {
						postEmptyMessage(536870926);
					}
				}
			}
		});
		r.setUrl(ApiUrls.getInstance().getSetCashPassUrl());
		// Both passwords pass through UiUtils.hashWithPrefix before sending, while the ID-card
		// digits go out exactly as given.
		r.addParam("cashpassword", UiUtils.hashWithPrefix(password));
		r.addParam("loginpassword", UiUtils.hashWithPrefix(loginPassword));
		r.addParam("idcard6end", idcard6end);
		r.send();
	}


	@Override
	public void updateHeadImage(String headimgId) {
		DynaRequest r = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
			@Override
			public void onResult(Object tag, ResponseEvent e, DynaCommonResult result) {
				if (ResponseEvent.isFinish(e)) {
					if (ResponseEvent.SUCCESS == e) {
						postMessage(536870923, result);
					} else {
						postEmptyMessage(536870924);
					}
				}
			}
		});
		r.setUrl(ApiUrls.getInstance().getUpdateHeadimgIdUrl());
		r.addParam("headimgId", headimgId);
		r.send();
	}

	@Override
	public void verifyOldMobile(String oldModile, String oldCode) {
		DynaRequest r = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
			@Override
			public void onResult(Object tag, ResponseEvent e, DynaCommonResult result) {
				if (ResponseEvent.isFinish(e)) {
					if (ResponseEvent.SUCCESS == e) {
						postMessage(536870983, result);
					} else {
						postEmptyMessage(536870984);
					}
				}
			}
		});
		// Only the old number and its code are sent here; changeMobileNumber sends this same pair
		// again together with the new number and code.
		r.setUrl(ApiUrls.getInstance().getMofidyModileOnStep1Url());
		r.addParam("oldmodile", oldModile);
		r.addParam("oldcode", oldCode);
		r.send();
	}

	@Override
	public void login(String mobile, String passwordOrCode, int loginType, String deviceFingerprint) {
		DynaRequest r = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
			@Override
			public void onResult(Object tag, ResponseEvent e, DynaCommonResult result) {
				if (ResponseEvent.isFinish(e)) {
					if (ResponseEvent.SUCCESS == e) {
						postMessage(536870913, result);
					} else {
						postEmptyMessage(536870914);
					}
				}
			}
		});
		// A loginType of 1 selects password login, which hashes the secret; any other value, such
		// as 0 or 2, takes the code branch, which sends it unhashed under the code key.
		if (loginType == 1) {
			r.setUrl(ApiUrls.getInstance().getLoginByPassUrl());
			r.addParam("username", mobile);
			r.addParam("password", UiUtils.hashWithPrefix(passwordOrCode));
		} else {
			r.setUrl(ApiUrls.getInstance().getLoginByCodeUrl());
			r.addParam("username", mobile);
			r.addParam("code", passwordOrCode);
		}
		// The device fingerprint is added after the branch, so both login kinds send it.
		r.addParam("devicefingeid", deviceFingerprint);
		r.send();
	}

	@Override
	public void modifyPassword(String mobile, String password, String code) {
		DynaRequest r = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
			@Override
			public void onResult(Object tag, ResponseEvent e, DynaCommonResult result) {
				if (ResponseEvent.isFinish(e)) {
					if (ResponseEvent.SUCCESS == e) {
						postMessage(536870915, result);
					} else {
						postEmptyMessage(536870916);
					}
				}
			}
		});
		r.setUrl(ApiUrls.getInstance().getMofidyPassByCodeUrl());
		r.addParam("username", mobile);
		// The new password is hashed the same way as in login and register, while the verification
		// code goes out unchanged.
		r.addParam("newpassword", UiUtils.hashWithPrefix(password));
		r.addParam("code", code);
		r.send();
	}

	@Override
	public void findPassword(String mobile, String password, String code, int needidCardEndFlag, String idcardEnd) {
		DynaRequest r = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
			@Override
			public void onResult(Object tag, ResponseEvent e, DynaCommonResult result) {
				if (ResponseEvent.isFinish(e)) {
					if (ResponseEvent.SUCCESS == e) {
						postMessage(536870917, result);
					} else {
						postEmptyMessage(536870918);
					}
				}
			}
		});
		r.setUrl(ApiUrls.getInstance().getFindPassByCodeUrl());
		r.addParam("username", mobile);
		r.addParam("password", UiUtils.hashWithPrefix(password));
		r.addParam("code", code);
		// The idcardEnd parameter is added only when the flag is exactly 1; for any other flag the
		// request leaves it out entirely.
		if (needidCardEndFlag == 1) {
			r.addParam("idcardEnd", idcardEnd);
		}
		r.send();
	}

	@Override
	public void register(String mobile, String password, String code, String deviceFingerprint) {
		DynaRequest r = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
			@Override
			public void onResult(Object tag, ResponseEvent e, DynaCommonResult result) {
				if (ResponseEvent.isFinish(e)) {
					if (ResponseEvent.SUCCESS == e) {
						postMessage(536870921, result);
					} else {
						postEmptyMessage(536870922);
					}
				}
			}
		});
		r.setUrl(ApiUrls.getInstance().getRegisterByCodeUrl());
		r.addParam("username", mobile);
		r.addParam("password", UiUtils.hashWithPrefix(password));
		r.addParam("code", code);
		r.addParam("devicefingeid", deviceFingerprint);
		r.send();
	}

	@Override
	public void clearSession() {
		// The callback ignores every event, so logout posts no message and callers get no signal
		// of whether it succeeded.
		DynaRequest r = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
			@Override
			public void onResult(Object tag, ResponseEvent e, DynaCommonResult result) {
			}
		});
		r.setUrl(ApiUrls.getInstance().getLogoutUrl());
		r.send();
	}

	@Override
	public void verifyImageCode(String mobile, String code) {
		DynaRequest r = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
			@Override
			public void onResult(Object tag, ResponseEvent e, DynaCommonResult result) {
				if (ResponseEvent.isFinish(e)) {
					if (ResponseEvent.SUCCESS == e) {
						postMessage(536870937, result);
					} else {
						postEmptyMessage(536870938);
					}
				}
			}
		});
		r.setUrl(ApiUrls.getInstance().getCheckImageCodeUrl());
		r.addParam("username", mobile);
		r.addParam("imgcode", code);
		r.send();
	}

	@Override
	public void resetCashPassword(String password, String code, String idcard6end) {
		DynaRequest r = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
			@Override
			public void onResult(Object tag, ResponseEvent e, DynaCommonResult result) {
				if (ResponseEvent.isFinish(e)) {
					if (ResponseEvent.SUCCESS == e) {
						postMessage(536870927, result);
					} else {
						postEmptyMessage(536870928);
					}
				}
			}
		});
		r.setUrl(ApiUrls.getInstance().getMofidyCashPassByCodeUrl());
		// This endpoint takes the code under the smscode key, unlike modifyPassword and
		// findPassword, which use code.
		r.addParam("cashpassword", UiUtils.hashWithPrefix(password));
		r.addParam("smscode", code);
		r.addParam("idcard6end", idcard6end);
		r.send();
	}



	@Override
	public void changeMobileNumber(String oldModile, String oldCode, String newModile, String newCode) {
		DynaRequest r = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
			@Override
			public void onResult(Object tag, ResponseEvent e, DynaCommonResult result) {
				if (ResponseEvent.isFinish(e)) {
					if (ResponseEvent.SUCCESS == e) {
						postMessage(536870919, result);
					} else {
						postEmptyMessage(536870920);
					}
				}
			}
		});
		r.setUrl(ApiUrls.getInstance().getMofidyModileUrl());
		// The keys are sent literally, so renaming oldmodile or newmodile here changes the request
		// the server receives.
		r.addParam("oldmodile", oldModile);
		r.addParam("oldcode", oldCode);
		r.addParam("newmodile", newModile);
		r.addParam("newcode", newCode);
		r.send();
	}


}
