package com.taldania.finance.user;

import android.util.Base64;

import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.model.UserInfo;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.utils.HomeStatusHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The logged-in user and the token sent with every request. The user is kept in ConfigStore, so
 * init() at start-up brings a login back after a restart; logout() forgets it.
 */
public class UserContext {

	private static final String TAG = "UserContext";
	private static final String KEY_USER = "user_context_user";

	/** Token of the logged-in user, null when logged out. */
	public static String token;

	private static UserInfo user;

	/** Reloads the saved user; runs after ConfigStore.init. */
	public static void init() {
		user = null;
		token = null;
		String saved = ConfigStore.getString(KEY_USER);
		if (saved == null) {
			return;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(saved, Base64.DEFAULT)));
			user = (UserInfo) in.readObject();
			in.close();
			token = user.token;
		} catch (Exception e) {
			Logger.error(TAG, "saved user unreadable", e);
			ConfigStore.remove(KEY_USER);
		}
	}

	public static boolean isLoggedIn() {
		return user != null && token != null && token.length() > 0;
	}

	public static UserInfo getUser() {
		return user;
	}

	/** Keeps the user and its token, also for the next start. */
	public static void saveUser(UserInfo userInfo) {
		user = userInfo;
		token = userInfo == null ? null : userInfo.token;
		if (userInfo == null) {
			ConfigStore.remove(KEY_USER);
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(userInfo);
			out.close();
			ConfigStore.put(KEY_USER, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
		} catch (Exception e) {
			Logger.error(TAG, "user not saved", e);
		}
	}

	public static void logout() {
		user = null;
		token = null;
		ConfigStore.remove(KEY_USER);
	}

	/** Drops the home status cached for the previous login. */
	public static void clearHomeState() {
		HomeStatusHolder.homeStatusInfo = null;
		HomeStatusHolder.homeStatusCode = 0;
		AppSettings.getInstance().remove("HOME_STATUS_INFO");
	}
}
