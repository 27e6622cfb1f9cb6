/*
 * Static helpers shared across the app's screens for navigation, dialogs, APK updates,
 * phone-number handling, signing and status-bar tweaks. Most methods stand alone, but several
 * chain: goToLogin and returnToMainActivity go through startActivitySafely, both update dialogs
 * end in downloadApk, and isVirtualPhoneNumber strips a country prefix before isVirtualNumber.
 * Shared state is kept outside this class, in AppState.selectedTab, ConfigStore keys and the
 * static lastBackPressTime. Failures inside helpers are mostly caught and logged, so callers get
 * null, false or no action instead of an exception.
 */
package com.taldania.finance.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import com.taldania.finance.R;
import com.taldania.finance.activity.LoginActivity;
import com.taldania.finance.activity.MainActivity;
import com.taldania.finance.dao.AddressUserRecord;
import com.taldania.finance.dao.BankUserRrecord;
import com.taldania.finance.dao.ContactRecord;
import com.taldania.finance.dao.IDCardUserRecord;
import com.taldania.finance.dao.MediaRecord;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.helper.Callback;
import com.taldania.finance.helper.NotificationHelper;
import com.taldania.finance.model.VersionInfo;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.CollectionUtils;
import com.taldania.finance.platform.util.FileUtil;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.util.ToastUtils;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.net.base.HttpResponse;
import com.taldania.finance.platform.net.base.ProtocolType.ResponseEvent;
import com.taldania.finance.platform.net.base.ResponseListener;
import com.taldania.finance.platform.net.http.download.DownloadTask;
import com.taldania.finance.user.ApiUrls;
import com.taldania.finance.user.AppState;
import com.taldania.finance.user.DefaultSettings;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.view.AffirmCancelDialog;
import com.taldania.finance.view.AffirmDialog;
import com.taldania.finance.view.DownloadProgressDialog;
import com.taldania.finance.view.PictureDownloadDialog;
import com.taldania.finance.view.ShareDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no instance state apart from lastBackPressTime; every member is static and called directly
 * on the class.
 */
public class UiUtils {
	/**
	 * Time in milliseconds of the last back press on a non-forced update dialog; a second press
	 * within 2000 ms of it closes the activity, and 0 means no recent press.
	 */
	public static long lastBackPressTime = 0L;

	/**
	 * 按费率计算金额
	 */
	public static double withRate(double amount) {
		// Adds 30 times the per-unit fee to the amount; with a fee rate of 0.001, an amount of
		// 1000 gives 1000 * 0.001 * 30 + 1000 = 1030.
		return amount * DefaultSettings.feeRate * 30 + amount;
	}

	/**
	 * 获取全局变量值
	 *
	 **/
	public static int getSelectedTab() {
		return AppState.selectedTab;
	}

	@SuppressWarnings({"deprecation"})
	public static int getColorById(Context context, int colorId) {
		// Resources.getColor(int) is deprecated on newer platform versions, hence the suppression;
		// it ignores the theme.
		return context.getResources().getColor(colorId);
	}

	/**
	 * 设置系统应用详情的参数
	 *
	 * @param context
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static Intent getAppDetailsIntent(Context context) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The two branches meet at adjacent API levels, so every device gets one of them: the
		// settings action with a package URI, or the explicit settings class with the package name
		// as an extra.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
		}
		return intent;
	}

	/**
	 * 从私有文件读取序列化对象
	 */
	public static Object readObjectFromFile(Context context, String key) {
		// Returns null when the file is missing, unreadable or holds a class that cannot be
		// resolved; the cause is only logged, so callers must null-check.
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Object object = null;
		try {
			fis = context.openFileInput(key);
			ois = new ObjectInputStream(fis);
			object = ois.readObject();
		} catch (Exception e) {
			Logger.info("UITools", "getObject '" + key + "' error. " + e.toString());
		} finally {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (ois != null)
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return object;
	}

	/**
	 * 构造 MD5 拼接的 url
	 *
	 * @param username
	 * @return
	 */
	public static String buildSignedParams(String username) {
		String time = String.valueOf(System.currentTimeMillis());
		String imageCodeUrl = ApiUrls.getInstance().getImageCodeUrl();
		StringBuilder buffer = new StringBuilder();
		// The digest covers a fixed prefix, then "time" plus the timestamp, then "username" plus
		// the name, in that order; changing the order or labels changes the MD5.
		buffer.append("YOUR_SIGN_SALT").append("time").append(time).append("username").append(username);
		String md5 = CollectionUtils.md5(buffer.toString());
		// The URL template is filled in the order time, username, digest, so it must hold three
		// format slots in that order.
		return String.format(imageCodeUrl, time, username, md5);
	}

	/**
	 * 替换字符串
	 *
	 * @param str
	 * @return
	 */
	public static String maskString(String str, int divide) {
		// Null or empty input yields an empty string rather than throwing.
		if (StringUtils.isEmpty(str)) return "";
		StringBuilder builder = new StringBuilder();
		char[] mChars = str.toCharArray();
		int len = mChars.length - 1;

		if (divide == 1) {
			// len is the last index, so len == 1 means two characters: "ab" becomes "a*". With
			// divide 1 and longer input only the ends stay, so "abcd" becomes "a**d"; a single
			// character is returned unchanged.
			if (len == 1) {
				return builder.append(mChars[0]).append("*").toString();
			} else {
				for (int i = 0; i <= len; i++) {
					if (i == 0 || i == len) {
						builder.append(mChars[i]);
					} else {
						builder.append("*");
					}
				}
			}
		} else {
			// Any other divide keeps indexes 0 to 2 and from 7 onward and masks 3 to 6, so
			// "13812345678" becomes "138****5678"; strings of three characters or fewer are not
			// masked.
			for (int i = 0; i <= len; i++) {
				if (i < 3) {
					builder.append(mChars[i]);
				} else if (i > 6) {
					builder.append(mChars[i]);
				} else {
					builder.append("*");
				}
			}
		}

		return builder.toString();
	}

	/**
	 * 给全局变量赋值
	 **/
	public static void setSelectedTab(int tabIndex) {
		AppState.selectedTab = tabIndex;
	}

	/**
	 * 保存期望金额的参数: the amount chosen on the home page (kept by setSelectedTab), under the
	 * name the home status hands it back in (applyamount).
	 */
	public static Map<String, String> getWithdrawParams() {
		Map<String, String> params = new HashMap<String, String>();
		// The value is read through getSelectedTab, so it is whatever int was last stored with
		// setSelectedTab.
		params.put("applyamount", String.valueOf(getSelectedTab()));
		return params;
	}

	/**
	 * 打开微信
	 *
	 * @param act
	 */
	public static void openWeChat(Activity act) {
		try {
			Intent intent = act.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
			// If the package is not installed, the launch intent is null and startActivity throws;
			// the catch turns that into a toast.
			act.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.show(act, act.getString(R.string.install_wechat_first));
		}
	}

	/**
	 * 跳转到登录页面
	 *
	 * @param activity
	 */
	public static void goToLogin(Activity activity, int from) {
		Bundle data = new Bundle();
		data.putInt("from", from);
		/**
		 * 判断是否刚刚注册成功
		 */
		if (!ConfigStore.getBoolean("key_register_success")) {
			data.putInt("loginType", 2);
		}
		startActivitySafely(activity, LoginActivity.class, data, false);
	}

	/**
	 * 显示更新对话框
	 *
	 * @param activity
	 */
	public static void showUpdateDialog(final Activity activity, final VersionInfo info,
										   final boolean forceUpdate) {
		final AffirmDialog dialog = new AffirmDialog(activity);
		dialog.setMessageText(info.updateDesc);
		dialog.setMessageGravity(3);
		// The key listener consumes every back key-down, so back never dismisses this dialog; with
		// forceUpdate set it does nothing else.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (!forceUpdate) {
						// On a non-forced update the first back press shows a tip and records the
						// time; a second press within 2000 ms resets the timer and finishes the
						// activity.
						if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
							ToastUtils.show(activity, activity.getString(R.string.exit_app_tips));
							lastBackPressTime = System.currentTimeMillis();
						} else {
							lastBackPressTime = 0;
							activity.finish();
						}
					}
					return true;
				}
				// Key-up and other keys fall through to the dialog's default handling.
				return false;
			}
		});
		dialog.setOkButton(activity.getString(R.string.app_update_immediately), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The APK file name includes versionno, so each version gets its own file, and
				// downloadApk can reuse an earlier complete download of the same version.
				String apkName = "Finbox_" + info.versionno + ".apk";
				downloadApk(activity, info.downloadUrl, apkName);
			}
		});
		dialog.show();
	}

	/**
	 * 信息提示框
	 */
	public static void showInfoDialog(Activity activity, String imageUrl, String saveText,
									  String successMessage, String failMessage) {
		PictureDownloadDialog dialog = new PictureDownloadDialog(activity, imageUrl);
		dialog.setSaveButtonText(saveText);
		dialog.setSuccessMessage(successMessage);
		dialog.setFailMessage(failMessage);
		dialog.show();
	}

	/**
	 * 分享
	 */
	public static void showShareDialog(Activity activity, String title, String titleUrl,
									   String imageUrl, String text, boolean silent) {
		// ShareSDK is initialised here, before the dialog is built.
		ShareSDK.initSDK(activity);
		ShareDialog shareDialog = new ShareDialog(activity, title, titleUrl, imageUrl, text,
				silent);
		shareDialog.show();
		Logger.info("webutils>>>>>", imageUrl);
	}

	/**
	 * 开启主页
	 *
	 * @param context
	 * @param tabIndex
	 *            首页：1，产品：2，我的：3
	 * @param addFlag
	 *            是否在背后的所有页面关闭
	 */
	public static void openMainActivity(Context context, int tabIndex, boolean addFlag) {
		Intent intent = new Intent(context, MainActivity.class);
		if (addFlag) {
			// CLEAR_TOP makes an existing MainActivity in the task come to the front and closes
			// the screens above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		intent.putExtra("tabType", tabIndex);
		context.startActivity(intent);
	}

	/**
	 * 显示权限提示对话框
	 *
	 * @param context
	 */
	public static void showPermissionDialog(final Context context, final Callback callback) {
		final AffirmCancelDialog dialog = new AffirmCancelDialog(context);
		dialog.setMessageText(context.getString(R.string.permission_sms_dialog));
		// Opening settings dismisses the dialog without calling the callback; only the cancel path
		// calls onDone.
		dialog.setOkButton(context.getString(R.string.base_set), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = getAppDetailsIntent(context);
				context.startActivity(intent);
			}
		});
		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callback.onDone();
			}
		});
		dialog.show();
	}

	/**
	 * 显示版本更新的对话框
	 *
	 * @param context
	 */
	public static void showVersionUpdateDialog(final Context context, final VersionInfo info) {
		final AffirmCancelDialog dialog = new AffirmCancelDialog(context);
		dialog.setMessageText(info.updateDesc);
		dialog.setMessageGravity(3);
		// Unlike showUpdateDialog, both buttons dismiss the dialog and back is left to the default
		// handling, so this update is always optional.
		dialog.setCancelButton(context.getString(R.string.app_update_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOkButton(context.getString(R.string.app_update_immediately),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						String apkName = "Finbox_" + info.versionno + ".apk";
						downloadApk(context, info.downloadUrl, apkName);
					}
				});
		dialog.show();
	}

	/**
	 * 跳转准备
	 *
	 * @param context
	 * @param cls
	 * @param bundle
	 * @param requestCode
	 *            startActivityForResult
	 */
	public static void startActivityForResultSafely(Context context, Class<?> cls, Bundle bundle,
													int requestCode) {
		try {
			Intent intent = new Intent();
			intent.setClass(context, cls);
			// setFlags replaces any flags already on the intent. NO_USER_ACTION stops the
			// launching activity from getting its user-leave-hint callback.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			if (null != bundle) {
				intent.putExtras(bundle);
			}
			((Activity) context).startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 跳转准备安全
	 *
	 * @param context
	 * @param cls
	 * @param bundle
	 * @param isFinish
	 */
	public static void startActivitySafely(Context context, Class<?> cls, Bundle bundle,
										   boolean isFinish) {
		try {
			Intent intent = new Intent();
			intent.setClass(context, cls);
			if (null != bundle) {
				intent.putExtras(bundle);
			}
			context.startActivity(intent);
			// The caller finishes only after startActivity returns normally, and only when the
			// context is an Activity.
			if (isFinish && context instanceof Activity) {
				((Activity) context).finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将对象序列化写入私有文件
	 */
	public static void writeObjectToFile(Context context, String key, Object obj) {
		FileOutputStream out = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any file already stored under this key; obj must be
			// Serializable, or writeObject throws and only the stack trace is printed.
			out = context.openFileOutput(key,
					Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(out);
			oos.writeObject(obj);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 下载apk更新
	 *
	 * @param context
	 * @param apkUrl
	 * @param apkName
	 */
	public static void downloadApk(final Context context, final String apkUrl, final String apkName) {
		String path = null;
		// Uses the shared upgrade directory when external storage is available, otherwise the app
		// cache dir; the separator is added so apkName can be appended directly.
		if (FileUtil.isSdCardAvailable()) {
			path = AppState.Paths.upgradeDir;
		} else {
			path = context.getCacheDir().getAbsolutePath() + File.separator;
		}
		FileUtil.createDir(path);
		final String apkPath = path + apkName;
		File apkFile = new File(apkPath);

		// A file left from an earlier run is installed at once if it passes the APK check; an
		// incomplete or corrupt one is deleted and downloaded again.
		if (apkFile != null && apkFile.exists() && ActivityUtils.isApkValid(context, apkPath)) {
			ActivityUtils.installApk(context, apkPath);
		} else {
			if (apkFile != null && apkFile.exists()) {
				apkFile.delete();
			}
			final NotificationHelper notification = new NotificationHelper(context);
			notification.show();
			final DownloadProgressDialog progressDialog = new DownloadProgressDialog(context);
			progressDialog.show();
			DownloadTask task = new DownloadTask(apkUrl, apkPath, new ResponseListener() {
				// Per-download high-water mark, so the dialog and notification update only when
				// the whole-number percentage rises.
				int lastProgressPercent = 0;

				@Override
				public void onResponse(ResponseEvent event, HttpResponse response) {
					if (ResponseEvent.PROGRESS == event) {
						// Dividing as doubles avoids integer division; 512 of 2048 bytes gives
						// 0.25 * 100 = 25.
						int progress = (int) ((double) response.getCompleteSize()
								/ response.getTotalSize() * 100);
						if (progress > lastProgressPercent) {
							lastProgressPercent = progress;
							progressDialog.setProgress(progress);
							notification.updateProgress(progress);
						}
					} else if (ResponseEvent.SUCCESS == event) {
						progressDialog.dismiss();
						notification.cancel();
						// The downloaded file is checked again before installing; a file that
						// fails the check is left on disk and the next call deletes it.
						if (ActivityUtils.isApkValid(context, apkPath)) {
							ActivityUtils.installApk(context, apkPath);
						}
					} else if (ResponseEvent.ERROR == event
							|| ResponseEvent.NO_NETWORK == event) {
						// On failure both indicators are removed and the partial file stays on
						// disk, to be replaced by the next attempt.
						notification.cancel();
						progressDialog.dismiss();
					}
				}
			});
			task.execute();
		}
	}

	/**
	 * 移动光标到文字的最后面
	 *
	 * @param editText
	 */
	public static void moveCursorToEnd(EditText editText) {
		CharSequence text = editText.getText().toString();
		editText.setSelection(text.length());
	}

	/**
	 * 拨打电话
	 */
	public static void dialPhone(String phone, Context view, boolean addFlags) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		// NEW_TASK is needed when the context is not an Activity. ACTION_DIAL only opens the
		// dialer with the number filled in; it never places the call.
		if (addFlags)
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse("tel:" + phone));
		view.startActivity(intent);
	}

	/**
	 * 测量文字在TextView中的显示宽度
	 *
	 * @param value
	 * @param textView
	 * @return
	 */
	public static float measureText2(String value, TextView textView) {
		// Null or empty text measures as 0 without touching the paint.
		if (value != null && !"".equals(value)) {
			return textView.getPaint().measureText(value);
		} else {
			return 0;
		}
	}

	/**
	 * 高亮字符串
	 *
	 * @param text
	 * @param targetWord
	 */
	public static void setHighlightedText(String text, TextView textView, ClickableSpan span,
										  String targetWord) {
		if (StringUtils.isNotEmpty(targetWord) && text.contains(targetWord)) {
			// The span always covers the final targetWord.length() characters; the contains check
			// only confirms the word appears somewhere. For "Read the Terms" and "Terms" the range
			// is 9 to 14.
			int start = text.length() - targetWord.length();
			int end = text.length();
			SpannableString mSpannable = new SpannableString(text);
			mSpannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(mSpannable);
			// LinkMovementMethod is what lets the ClickableSpan receive taps.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			textView.setText(text);
		}
		// The view is made visible on both paths, so callers may keep it hidden until text is set.
		textView.setVisibility(View.VISIBLE);
	}

	/**
	 * 高亮wheel文字
	 *
	 * @param txt
	 * @param wheel
	 */
	public static void highlightWheelItem(String txt, AbstractWheelTextAdapter wheel) {
		ArrayList<View> views = wheel.getItemTextViews();
		int size = views.size();
		if (size == 0) {
			return;
		}
		for (int i = 0; i < size; i++) {
			TextView view = (TextView) views.get(i);
			// The match is exact and case-sensitive; the matching item gets the first color and
			// every other item is reset to the second, so earlier highlights are cleared.
			if (txt.equals(view.getText().toString())) {
				view.setTextColor(Color.parseColor("#ff8200"));
			} else {
				view.setTextColor(Color.parseColor("#666666"));
			}
		}
	}

	/**
	 * 小米状态栏处理
	 *
	 * @param dark
	 * @param activity
	 */
	public static void setXiaomiStatusBarDark(boolean dark, Activity activity) {
		Window window = activity.getWindow();
		Class<? extends Window> clazz = window.getClass();
		try {
			@SuppressLint("PrivateApi")
			Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			int darkModeFlag = field.getInt(layoutParams);
			Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
			// The mask argument limits the change to the dark-mode bit, so passing the flag sets
			// it and passing 0 clears it, leaving other extra flags alone.
			extraFlagField.invoke(activity.getWindow(), dark ? darkModeFlag : 0, darkModeFlag);
		} catch (Exception e) {
			Logger.error("XiaoMi", "setStatusBarDarkXiaomi: failed");
		}
	}

	/**
	 * 把手机号替换成***
	 *
	 * @param mobile
	 * @return
	 */
	public static String getDynamicCodeSuccessText(Context context, String mobile) {
		int protectNumber = 4;
		// Asks StringUtils.mask to hide all but the last four characters of mobile; a null mobile
		// throws here.
		String mobileCode = StringUtils.mask(mobile, mobile.length() - protectNumber);
		return String.format(context.getString(R.string.base_dynamic_code_success), mobileCode);
	}

	/**
	 * 去掉国家码的号码
	 *
	 * @param phone
	 * @return
	 */
	public static String stripCountryCode(String phone) {
		// Removes a prefix only by length: 13 drops 2 characters, 14 drops 3, 15 drops 4, so
		// "8613812345678" becomes "13812345678". The prefix itself is not checked, unlike
		// isVirtualPhoneNumber.
		if (phone.length() == 13) {
			phone = phone.substring(2, phone.length());
		} else if (phone.length() == 14) {
			phone = phone.substring(3, phone.length());
		} else if (phone.length() == 15) {
			phone = phone.substring(4, phone.length());
		}
		return phone;
	}

	/**
	 * 按宽度显示省略文字
	 *
	 * @param result
	 * @param textView
	 * @return
	 */
	public static String ellipsizeText(String result, TextView textView) {
		try {
			boolean flag = false;
			String str = "";
			// 指定字符串在宽度里进行字符截断
			// 返回截断后的字符串
			float width = textView.getWidth();
			// Grows the prefix one character at a time until it is wider than the view; if it
			// never is, the whole text is returned unchanged.
			for (int i = 1; i <= result.length(); i++) {
				str = result.substring(0, i);
				if (measureText2(str, textView) > width) {
					flag = true;
					break;
				}
			}
			if (flag && width > 0f) {
				// The overflowing prefix loses two characters to make room for the ellipsis; when
				// that prefix is shorter than two characters, substring throws and the catch
				// returns the original text.
				str = str.substring(0, str.length() - 2) + "...";
			}
			return str;
		} catch (Exception e) {
			// 当计算的字符串出现异常则直接返回
			return result;
		}
	}

	public static void resetSmsFlags() {
		// Sets each per-flow SMS key back to 0, so every verification flow starts again from the
		// same value.
		ConfigStore.put("sms_register", 0);
		ConfigStore.put("sms_login", 0);
		ConfigStore.put("sms_find_password", 0);
		ConfigStore.put("sms_modify_password", 0);
		ConfigStore.put("sms_modify_mobile_old", 0);
		ConfigStore.put("sms_modify_mobile_new", 0);
		ConfigStore.put("sms_modify_withdrawal_password", 0);
		ConfigStore.put("sms_apply_withdrawal_password", 0);
		ConfigStore.put("sms_operator_password", 0);
	}

	/**
	 * 切换到主页首页
	 *
	 * @param activity
	 */
	public static void goToHome(Activity activity) {
		// Tab 1 is the home tab, and clearing the top closes the screens above MainActivity.
		openMainActivity(activity, 1, true);
	}

	/**
	 * 发送全局的id
	 *
	 * @param context
	 * @param id
	 */
	public static void sendHomeUpdateBroadcast(Context context, int id) {
		Intent intent = new Intent();
		intent.setAction("com.taldania.finance.HOME_UPDATE_STATUS");
		intent.putExtra("home_type", id);
		// An implicit broadcast: only receivers registered for this action get it, with the id
		// under "home_type".
		context.sendBroadcast(intent);
	}

	/**
	 * 设置魅族系统状态栏模式
	 * @param dark
	 * @param activity
	 * @return
	 */
	public static boolean setMeizuStatusBarDark(boolean dark, Activity activity) {
		boolean result = false;
		try {   WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			// Both fields exist only on one vendor's builds; elsewhere getDeclaredField throws and
			// the method returns false.
			Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
			Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
			darkFlag.setAccessible(true);
			meizuFlags.setAccessible(true);
			int bit = darkFlag.getInt(null);
			int value = meizuFlags.getInt(lp);
			if (dark) {
				// Only the dark-icon bit changes, by OR to set or AND with its complement to
				// clear; other vendor flags are kept.
				value |= bit;
			} else { value &= ~bit;
			}
			meizuFlags.setInt(lp, value);
			// Changing the params object alone has no effect; setAttributes pushes it back to the
			// window, and true is returned only after all steps succeed.
			activity.getWindow().setAttributes(lp); result = true;  } catch (Exception e) {
			Logger.error("MeiZu", "setStatusBarDarkMeizu: failed"); }
		return result;
	}

	public static void clearUserRecords() {
		// 清空用户信息
		new Thread(new Runnable() {

			  @Override
			  public void run()
			  {
				// Only rows for the current account id are deleted from each table; other
				// accounts' records are kept.
				IDCardUserRecord.deleteAll(IDCardUserRecord.class, "accountId = ?", new String[] { UserContext.getUser().getAccountId() });
				BankUserRrecord.deleteAll(BankUserRrecord.class, "accountId = ?", new String[] { UserContext.getUser().getAccountId() });
				AddressUserRecord.deleteAll(AddressUserRecord.class, "accountId = ?", new String[] { UserContext.getUser().getAccountId() });
				ContactRecord.deleteAll(ContactRecord.class, "accountId = ?", new String[] { UserContext.getUser().getAccountId() });
				MediaRecord.deleteAll(MediaRecord.class, "accountId = ?", new String[] { UserContext.getUser().getAccountId() });
				// The two completion flags are cleared after the rows are deleted.
				AppSettings.getInstance().remove("IS_ID_CARD_FINISH");
				AppSettings.getInstance().remove("IS_LIVE_BODY_FINISH");
			  }
			}).start();
	}

	/**
	 * 返回到主页
	 * @param activity
	 */
	public static void returnToMainActivity(Activity activity) {
		UiUtils.sendHomeUpdateBroadcast(activity, 3);
		// The broadcast goes out before the navigation. The caller is finished unless it is
		// MainActivity itself, which would otherwise close the screen just brought forward.
		UiUtils.startActivitySafely(activity, MainActivity.class, null, !(activity instanceof MainActivity));
	}

	/**
	 * 用外部浏览器打开url
	 * @param context
	 * @param url
	 */
	public static void openUrl(Context context, String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		// No new-task flag is added, so the context should be an Activity.
		context.startActivity(intent);
	}

	/**
	 * 检查虚拟号码，用于短信登录
	 * @param phone
	 * @return
	 */
	public static boolean isVirtualPhoneNumber(String phone) {
		// Only the exact prefixes "86", "+86" and "0086" at lengths 13, 14 and 15 are stripped;
		// any other input goes to isVirtualNumber unchanged.
		if (phone.length() == 13) {
			String mCountryCode = phone.substring(0, 2);
			if (mCountryCode.equals("86")) {
				phone = phone.substring(2, phone.length());
				return isVirtualNumber(phone);
			}
		} else if (phone.length() == 14) {
			String mCountryCode = phone.substring(0, 3);
			if (mCountryCode.equals("+86")) {
				phone = phone.substring(3, phone.length());
				return isVirtualNumber(phone);
			}
		} else if (phone.length() == 15) {
			String mCountryCode = phone.substring(0, 4);
			if (mCountryCode.equals("0086")) {
				phone = phone.substring(4, phone.length());

				return isVirtualNumber(phone);
			}
		}
		return isVirtualNumber(phone);
	}

	/**
	 * 检测是否是虚拟号码
	 * @param phone
	 * @return
	 */
	public static boolean isVirtualNumber(String phone) {
		// The configured value is a comma-separated list of three-character prefixes; when it is
		// set, only the first three characters of phone are compared, so phone needs at least
		// three.
		String mVirtualArrayStr = ConfigStore.getString("virtual_number_list");
		if (!StringUtils.isEmpty(mVirtualArrayStr)) {
			String[] mVirtualArray = mVirtualArrayStr.split(",");
			phone = phone.substring(0, 3);
			for (String each : mVirtualArray) {
				if (phone.equals(each)) {
					return true;
				}
			}
		} else {
			// With no list configured, a number counts as virtual only if the whole string is 11
			// digits beginning with 17.
			return phone.matches("1[7]{1}\\d{9}");
		}
		return false;
	}

	/**
	 * 加固定前缀的md5验证
	 * @param key
	 * @return
	 */
	public static String hashWithPrefix(String key) {
		// Hashes twice: the MD5 of key is prefixed with the fixed text and hashed again.
		return CollectionUtils.md5("FINBOX" + CollectionUtils.md5(key));
	}

	/**
	 * xxx xxxx xxxx 格式
	 *
	 * @param phone
	 * @return
	 */
	public static String formatPhoneNumber(String phone) {
		if (StringUtils.isNotEmpty(phone)) {
			// Needs at least seven characters; "13812345678" becomes "138 1234 5678".
			phone = phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
			return phone;
		}
		return "";
	}
}
