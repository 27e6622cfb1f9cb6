/*
 * Signs the user in either by mobile and password or by mobile and SMS code, with loginType
 * choosing which of the two input panels is shown and which validation runs. onCreate binds the
 * views and then runs loadIntentData, which reads the caller's extras, restores the saved mobile
 * and the SMS countdown, and builds the agreement links; onNewIntent runs loadIntentData again.
 * Clicks validate input and call loginService.login or loginPresenter.sendPhoneCode, and each
 * reply comes back asynchronously in onMessage, keyed by msg.what. A successful login saves the
 * user and then requests the home status, and only that second reply closes the loading dialog and
 * navigates away.
 */
package com.taldania.finance.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tongdun.android.shell.FMAgent;

import com.taldania.finance.R;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.helper.Callback;
import com.taldania.finance.helper.PermissionUtils;
import com.taldania.finance.account.AccountView;
import com.taldania.finance.auth.HomeService;
import com.taldania.finance.sms.ProfileApi;
import com.taldania.finance.model.HomeStatusInfo;
import com.taldania.finance.model.UserInfo;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.MessageBus;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.net.http.download.ImageLoader;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.CollectionUtils;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.CountdownUtils;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.utils.HomeDataParser;
import com.taldania.finance.utils.MoreCapPrefs;
import com.taldania.finance.utils.SmsCountDownTimer;
import com.taldania.finance.utils.TrackingHelper;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.ClearEditText;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 登录页面
 */
public class LoginActivity extends BasicActivity implements View.OnClickListener {

	/** 来源登录页 */
	private int fromSource;
	/** 执行注入登录页 */
	private int jumpFrom;
	/** 初始化登陆类型 */
	private int initialLoginType;
	/** 登录类型 1为密码登录 2为短信登录 */
	private int loginType = 1;
	/** 手机号码输入框 */
	private ClearEditText mobileInput;
	/** 密码输入框 */
	private ClearEditText passwordInput;
	/** 短信登录的手机号码输入框 */
	private ClearEditText loginMobileInput;
	/** 短信验证码输入框 */
	private ClearEditText smsCodeInput;
	/** 登录按钮 */
	private TextView loginButton;
	/** 获取短信校验码按钮 */
	private TextView getCodeButton;

	/**
	 * Tab that selects password login; switchLoginType colours it yellow while it is active and
	 * grey otherwise.
	 */
	private TextView passwordTypeTab;

	/**
	 * Tab that selects SMS-code login, coloured the same way as passwordTypeTab.
	 */
	private TextView mobileCodeTypeTab;
	/** 登陆方式 登陆方式下划线部分 */
	private View passwordTypeTag;

	/**
	 * Underline under the SMS tab; it is visible only while loginType is not 1.
	 */
	private View mobileCodeTypeTag;
	/** 协议同意框 */
	private TextView agreementText;
	/** 请求短信口令的操作 */
	private ProfileApi loginPresenter;

	/**
	 * Account service whose login call serves both modes; the mode is told apart by the loginType
	 * argument.
	 */
	private AccountView loginService;

	/**
	 * Service asked for the home status after a successful login; its reply drives navigation in
	 * onMessage.
	 */
	private HomeService registerService;

	/**
	 * Eye icon; its selected state mirrors passwordVisibleState (selected means the password is
	 * shown in plain text).
	 */
	private ImageView passwordVisibilityToggle;

	/**
	 * Avatar, filled only when the config holds a non-empty "user_icon_url".
	 */
	private CircleImageView userIcon;
	/** 1为可视状态 2为不可视状态 */
	private int passwordVisibleState = 2;

	/**
	 * Countdown bound to getCodeButton under the key "sms_login"; it is rebuilt on every
	 * loadIntentData and after each code that is sent successfully.
	 */
	private SmsCountDownTimer smsCountDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// findViews must run first because loadIntentData and switchLoginType use the fields it
		// assigns.
		findViews();
		loadIntentData(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Re-reads the extras for the reused instance, so a new "from" or "loginType" extra takes
		// effect without creating the activity again.
		loadIntentData(intent);
	}

	// 初始化控件
	private void findViews() {

		findViewById(R.id.header_back).setOnClickListener(this);
		TextView headTitle = (TextView) findViewById(R.id.header_title);
		headTitle.setText(R.string.login_activity_title);

		// Hides the header divider.
		findViewById(R.id.divher_view).setVisibility(View.GONE);

		userIcon = (CircleImageView) findViewById(R.id.iv_user_icon);

		passwordTypeTab = (TextView) findViewById(R.id.tv_login_type_password);
		passwordTypeTab.setOnClickListener(this);

		mobileCodeTypeTab = (TextView) findViewById(R.id.tv_login_type_mobile_code);
		mobileCodeTypeTab.setOnClickListener(this);

		passwordTypeTag = findViewById(R.id.login_type_password_tag);
		// These visibilities match password mode; switchLoginType sets them again once the
		// requested type is known.
		passwordTypeTag.setVisibility(View.VISIBLE);

		mobileCodeTypeTag = findViewById(R.id.login_type_mobile_code_tag);
		mobileCodeTypeTag.setVisibility(View.GONE);

		mobileInput = (ClearEditText) findViewById(R.id.et_login_mobile);

		passwordInput = (ClearEditText) findViewById(R.id.et_login_password);
		// Starts masked, which matches passwordVisibleState == 2.
		passwordInput
				.setTransformationMethod(PasswordTransformationMethod
						.getInstance());

		passwordVisibilityToggle = (ImageView) findViewById(R.id.iv_login_password_visibility);
		passwordVisibilityToggle.setOnClickListener(this);

		loginMobileInput = (ClearEditText) findViewById(R.id.et_login_for_mobile);
		smsCodeInput = (ClearEditText) findViewById(R.id.et_login_code);

		getCodeButton = (TextView) findViewById(R.id.tv_login_get_code);
		getCodeButton.setOnClickListener(this);

		loginButton = (TextView) findViewById(R.id.tv_login_btn);
		loginButton.setOnClickListener(this);

		findViewById(R.id.tv_login_register).setOnClickListener(this);
		findViewById(R.id.tv_login_forget_pass).setOnClickListener(this);

		agreementText = (TextView) findViewById(R.id.tv_register_agreement);
		// A LinkMovementMethod is needed for the ClickableSpans set in setAgreementText to receive
		// taps; the transparent highlight stops a coloured box from appearing on press.
		agreementText.setMovementMethod(new LinkMovementMethod());
		agreementText.setHighlightColor(Color.TRANSPARENT);

	}

	private void loadIntentData(Intent intent) {

		String url = ConfigStore.getString("user_icon_url");
		if (!StringUtils.isEmpty(url)) {
			ImageLoader.getInstance().loadImage(this, url, userIcon);
		}

		if (intent != null) {
			// Missing extras default to 3, 3 and 1. With a null intent the previous field values
			// are kept, so switchLoginType reuses the last initialLoginType.
			fromSource = intent.getIntExtra("from", 3);
			jumpFrom = intent.getIntExtra("jumpFrom", 3);

			initialLoginType = intent.getIntExtra("loginType", 1);

		}
		// 初始化登陆类型
		switchLoginType(initialLoginType);

		// 计时器
		smsCountDown = CountdownUtils.startSingleCountdown(getCodeButton,
				"sms_login");

		// A saved mobile fills both mobile fields and moves focus to the password, so switching
		// tabs keeps the number.
		String loginMobile = ConfigStore.getString("login_mobile", "");

		if (!StringUtils.isEmpty(loginMobile)) {
			mobileInput.setText(loginMobile);
			passwordInput.requestFocus();
			loginMobileInput.setText(loginMobile);
		}

		setAgreementText();
	}

	@Override
	public void onBackPressed() {
		ActivityUtils.hideSoftInput(this);
		// When the caller passed "from" 5 or 2, back opens MainActivity instead of only finishing;
		// any other value, including the default 3, just finishes.
		if (fromSource == 5 || fromSource == 2) {
			// 跳转到主页面
			UiUtils.startActivitySafely(this, MainActivity.class, null, true);
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			onBackPressed();
			// The header arrow goes through the same path as the system back key.
			trackEvent("AE00024");
			break;
		case R.id.tv_login_type_password:
			switchLoginType(1);
			trackEvent("AE00025");
			break;
		case R.id.tv_login_type_mobile_code:
			switchLoginType(2);
			trackEvent("AE00026");
			break;
		case R.id.iv_login_password_visibility:
			// State 2 means masked. Each tap swaps the transformation and flips state and icon
			// together, and the cursor is moved to the end after each swap.
			if (passwordVisibleState == 2) {
				passwordVisibleState = 1;
				passwordInput
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				UiUtils.moveCursorToEnd(passwordInput);
				passwordVisibilityToggle.setSelected(true);
			} else {
				passwordVisibleState = 2;
				passwordInput
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				UiUtils.moveCursorToEnd(passwordInput);
				passwordVisibilityToggle.setSelected(false);
			}
			trackEvent("AE00027");
			break;
		case R.id.tv_login_get_code:
			// AE00223:点击 获取验证码
			// 检查是否有读取短信权限
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.READ_SMS },
						3);
			} else {
				requestSmsCode();
				PermissionUtils.startDeviceService(this, 1);
			}
			trackEvent("AE00223");
			break;
		case R.id.tv_login_btn:
			ActivityUtils.hideSoftInput(this);
			// loginType 1 validates the password panel; any other value validates the SMS panel.
			if (loginType == 1) {
				submitPasswordLogin();
			} else {
				submitSmsLogin();
			}
			trackEvent("AE00028");
			break;
		case R.id.tv_login_register:
			UiUtils.startActivitySafely(this, RegisterActivity.class, null,
					false);
			trackEvent("AE00029");
			break;
		case R.id.tv_login_forget_pass:
			// Opens SecurityActivity with type 4 and a "from" naming this class, then finishes
			// this screen.
			Bundle bundle = new Bundle();
			bundle.putString("from",
					LoginActivity.class.getName());
			FragmentFactory.openActivityWithBundle(this,
					SecurityActivity.class, 4,
					bundle);
			trackEvent("AE00030");
			finish();
			break;
		default:
			break;

		}
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);

		// Result of sendPhoneCode: with retcode 200 it saves a fresh "sms_login" expiry, rebuilds
		// and starts the countdown and toasts the trimmed mobile; otherwise it toasts the server's
		// message.
		if (msg.what == 268435462) {
			dismissLoadingDialog();
			DynaCommonResult result = (DynaCommonResult) msg.obj;
			if (200 != result.retcode) {
				showToast(result.msg);
			} else {
				// 发送动态密码成功
				CountdownUtils.saveDefaultExpireTime("sms_login");
				smsCountDown = CountdownUtils.startSingleCountdown(
						getCodeButton, "sms_login");

				smsCountDown.start();
				showToast(UiUtils.getDynamicCodeSuccessText(this,
						loginMobileInput.getText().toString().trim()));
			}

		} else if (msg.what == 268435463) {
			// Request failure for the code send: the dialog closes and a generic server-error tip
			// is shown.
			dismissLoadingDialog();
			showToastResource(R.string.base_server_error_tip);
		} else if (msg.what == 536870913) {
			// 登陆成功
			DynaCommonResult result = (DynaCommonResult) msg.obj;
			if (200 != result.retcode) {
				dismissLoadingDialog();
				showToast(result.msg);
			} else {
				// Clears the "sms_login" expiry so the countdown no longer applies after signing
				// in.
				CountdownUtils.resetExpireTime("sms_login");
				ConfigStore.put("key_register_success",
						Boolean.valueOf(true));
				UserContext.clearHomeState();

				// Marks where the login came from for other screens: "from" 1 sets IS_HOME_LOGIN,
				// "jumpFrom" 7 sets IS_LIMIT_LOGIN and "jumpFrom" 6 sets IS_GET_MONEY_LOGIN.
				if (fromSource == 1) {
					// 从首页登录成功
					AppSettings.getInstance().put("IS_HOME_LOGIN",
							Boolean.valueOf(true));

				}

				if (jumpFrom == 7) {
					// 限时抢标界面发的登录
					AppSettings.getInstance().put("IS_LIMIT_LOGIN",
							Boolean.valueOf(true));
				} else if (jumpFrom == 6) {
					// 活动界面发的登录
					AppSettings.getInstance().put(
							"IS_GET_MONEY_LOGIN",
							Boolean.valueOf(true));
				}

				// The user is saved before fetchHomeStatus runs, so the home-status request is
				// made with the new login in place.
				handleLoginResult(result);
				registerService.fetchHomeStatus(0, 0);
			}
		} else if (msg.what == 536870914) {
			dismissLoadingDialog();
			showToastResource(R.string.base_server_error_tip);
		} else if (msg.what == 1610612767) {
			// 获取首页状态成功
			if (msg.obj == null) {
				// 加载失败，清除登录缓存
				dismissLoadingDialog();
				showToastResource(R.string.base_server_error_tip);
				UserContext.logout();
			} else {
				HomeStatusInfo homeStatus = (HomeStatusInfo) msg.obj;
				if (homeStatus != null) {
					AppSettings.getInstance().put("HOME_STATUS_INFO",
							homeStatus);
				}
				dismissLoadingDialog();
				showToastResource(R.string.login_activity_login_success);
				// Order on success: device fingerprint upload, navigation, the IS_OPERATE_SHOW
				// flag, broadcast 536870942, then the login report with the account id when a user
				// is present.
				handleHomeStatus(homeStatus);
				// 登录后跳转页面
				navigateAfterLogin();

				AppSettings.getInstance().put("IS_OPERATE_SHOW",
						Boolean.valueOf(true));
				MessageBus.getInstance().broadcastEmpty(536870942);

				UserInfo userInfo = UserContext.getUser();
				if (userInfo != null) {
					// 登录成功上报统计
					TalkingDataAppCpa.onLogin(userInfo.getAccountId());
				}
			}
		} else if (msg.what == 1610612777) {
			// 加载失败，清除登录缓存

			dismissLoadingDialog();
			showToastResource(R.string.base_server_error_tip);
			UserContext.logout();
		} else if (msg.what == 268435479) {
			// 刷新账户信息
			loginPresenter.bindClientId();
		} else if (msg.what == 268435477) {
			// 设置推送成功
			Logger.debug(tag, "--> 个推更新成功");
		} else if (msg.what == 268435478) {
			// 设置推送失败
			Logger.debug(tag, "--> 个推更新失败");
		} else if (msg.what == 536870941) {
			// Message 536870941 closes this screen.
			finish();
		}
	}

	@Override
	protected void initViews() {
		// These three services are fetched from ServiceRegistry here and used by the click
		// handlers and onMessage.
		loginPresenter = ServiceRegistry.get(ProfileApi.class);
		loginService = ServiceRegistry.get(AccountView.class);
		registerService = ServiceRegistry.get(HomeService.class);
	}

	// 设置协议
	private void setAgreementText() {
		// Builds begin + register + optional 《title》. With begin of 6 chars and register of 8, the
		// first span covers [6, 14) and a 3-char supplement covers [14, 17); each span end comes
		// from indexOf, which finds the first occurrence in the text.
		StringBuffer buffer = new StringBuffer();
		String begin = getString(R.string.login_activity_agreement_text);
		buffer.append(begin);

		String register = getString(R.string.register_activity_agreement);
		buffer.append(register);

		String supplement = "";
		String url = ConfigStore.getString("complimentary_insurance_agreement_url");
		// The supplement is added only when the config holds an agreement URL; an empty title
		// still gives "《》", so the second span exists whenever that URL is set.
		if (StringUtils.isNotEmpty(url)) {
			// 补充协议标题
			supplement = wrapTitleMarks(ConfigStore.getString(
					"complimentary_insurance_agreement_title", ""));
			buffer.append(supplement);
		}

		SpannableString spannable = new SpannableString(buffer.toString());
		spannable.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				// Opens the registration agreement from "register_agreement_url" in WebActivity.
				Bundle bundle = new Bundle();
				bundle.putString("title",
						LoginActivity.this
								.getString(R.string.h5_register_agreement_title));
				bundle.putString("url",
						ConfigStore.getString("register_agreement_url"));
				UiUtils.startActivitySafely(LoginActivity.this,
						WebActivity.class, bundle, false);
				trackEvent("AE00036");
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// Sets only the colour and skips the base implementation, so the link is drawn
				// without ClickableSpan's default underline.
				ds.setColor(getResources().getColor(
						R.color.blue_general_lable));
			}

		}, begin.length(), buffer.toString().indexOf(register)
				+ register.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		// SPAN_INCLUSIVE_EXCLUSIVE means text inserted at the start of a span joins it, while text
		// inserted at its end does not.
		if (StringUtils.isNotEmpty(supplement)) {
			spannable.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					Bundle bundle = new Bundle();
					bundle.putString("title", ConfigStore.getString(
							"complimentary_insurance_agreement_title", ""));
					bundle.putString("url", ConfigStore.getString(
							"complimentary_insurance_agreement_url", ""));
					UiUtils.startActivitySafely(LoginActivity.this,
							WebActivity.class, bundle, false);
					trackEvent("AE00254");
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(getResources().getColor(
							R.color.blue_general_lable));
				}

			}, begin.length() + register.length(), buffer.toString().indexOf(
					supplement)
					+ supplement.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		agreementText.setText(spannable);
	}

	// 切换登录方式
	private void switchLoginType(int type) {
		// Any value other than 1 selects SMS mode.
		loginType = type;
		if (loginType == 1) {
			passwordTypeTab.setTextColor(getResources().getColor(
					R.color.yellow_general_lable));
			passwordTypeTag.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_login_password_item).setVisibility(
					View.VISIBLE);

			mobileCodeTypeTab.setTextColor(getResources().getColor(
					R.color.gray_general_title));
			mobileCodeTypeTag.setVisibility(View.GONE);
			findViewById(R.id.ll_login_mobile_code_item)
					.setVisibility(View.GONE);
			UiUtils.moveCursorToEnd(mobileInput);
			// The bottom row is VISIBLE in password mode and INVISIBLE in SMS mode, so it keeps
			// its space and the layout does not shift.
			findViewById(R.id.ll_login_bootom).setVisibility(View.VISIBLE);
		} else {
			mobileCodeTypeTab.setTextColor(getResources().getColor(
					R.color.yellow_general_lable));
			mobileCodeTypeTag.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_login_mobile_code_item).setVisibility(
					View.VISIBLE);

			passwordTypeTab.setTextColor(getResources().getColor(
					R.color.gray_general_title));
			passwordTypeTag.setVisibility(View.GONE);
			findViewById(R.id.ll_login_password_item).setVisibility(View.GONE);
			// Carries the number typed in the password panel over to the SMS panel; an empty field
			// leaves the SMS field unchanged.
			String accountNoStr = mobileInput.getText().toString();
			if (!StringUtils.isEmpty(accountNoStr)) {
				loginMobileInput.setText(accountNoStr);
			}
			UiUtils.moveCursorToEnd(loginMobileInput);
			findViewById(R.id.ll_login_bootom).setVisibility(View.INVISIBLE);
		}
	}

	// 用书名号包住标题
	private String wrapTitleMarks(String title) {
		// Wraps the title in Chinese title marks, so "A" becomes "《A》" and an empty title becomes
		// "《》".
		StringBuffer buffer = new StringBuffer();
		buffer.append("《");
		buffer.append(title);
		buffer.append("》");
		return buffer.toString();
	}

	// 提交密码登录
	private void submitPasswordLogin() {
		/*
		 * 检查输入的合法性
		 */
		String mobile = mobileInput.getText().toString().trim();
		// An empty or malformed mobile gives the same error toast and focuses the mobile field.
		if (CollectionUtils.isEmpty(mobile)) {
			showInputError(mobileInput,
					getString(R.string.register_activity_mobile_error));
			return;
		}
		if (!StringUtils.isMobile(mobile)) {
			showInputError(mobileInput,
					getString(R.string.register_activity_mobile_error));
			return;
		}
		String password = passwordInput.getText().toString().trim();

		if (CollectionUtils.isEmpty(password)) {
			showInputError(passwordInput,
					getString(R.string.register_activity_password_hint));
			return;
		}

		// The password must pass StringUtils.isLengthInRange with bounds 6 and 12 after trimming.
		if (!StringUtils.isLengthInRange(password, 6, 12)) {
			showInputError(passwordInput,
					getString(R.string.register_activity_password_hint));
			return;
		}
		// 提交登录事件
		setDialogEnabled(false);
		showLoadingDialog(R.string.login_activity_dialot_text);

		// 同盾指纹对象
		String blackBox = FMAgent.onEvent(this);
		// loginType (1 here) tells the server that the second argument is a password; the FMAgent
		// value is sent with it as the device fingerprint.
		loginService.login(mobile, password, loginType, blackBox);
	}

	// 提交短信登录
	private void submitSmsLogin() {
		/*
		 * 检查输入的合法性
		 */
		String mobile = loginMobileInput.getText().toString().trim();
		if (CollectionUtils.isEmpty(mobile)) {
			showInputError(loginMobileInput,
					getString(R.string.register_activity_mobile_error));
			return;
		}
		if (!StringUtils.isMobile(mobile)) {
			showInputError(loginMobileInput,
					getString(R.string.register_activity_mobile_error));
			return;
		}
		String code = smsCodeInput.getText().toString().trim();
		if (StringUtils.isEmpty(code)) {
			showInputError(smsCodeInput,
					getString(R.string.modify_activity_code_hint));
			return;
		}
		// Codes shorter than 6 characters are rejected with a toast, so "12345" fails while
		// "123456" passes; longer codes are not rejected here.
		if (code.length() < 6) {
			showToastResource(R.string.drawings_my_sms_code_error);
			smsCodeInput.requestFocus();
			return;
		}
		// 提交登录事件
		setDialogEnabled(false);
		showLoadingDialog(R.string.login_activity_dialot_text);

		// 同盾指纹对象
		String blackBox = FMAgent.onEvent(this);
		// Uses the same login call as password login, with the SMS code in the password position
		// and loginType 2.
		loginService.login(mobile, code, loginType, blackBox);
	}

	// 发送验证码
	private void requestSmsCode() {
		// Checks the SMS panel's mobile field, not the password panel's.
		String mobile = loginMobileInput.getText().toString().trim();
		if (CollectionUtils.isEmpty(mobile)) {
			showInputError(loginMobileInput,
					getString(R.string.register_activity_mobile_error));
			return;
		}
		if (!StringUtils.isMobile(mobile)) {
			showInputError(loginMobileInput,
					getString(R.string.register_activity_mobile_error));
			return;
		}
		// 发送登录动态密码
		showLoadingDialog(R.string.base_dialog_text_request);
		setDialogEnabled(false);
		// The reply is handled in onMessage, where a 200 retcode starts the countdown.
		loginPresenter.sendPhoneCode(0, mobile, 2);
	}

	// 提示输入错误
	private void showInputError(EditText input, String message) {
		// Toasts the message and moves focus to the field that failed.
		showToast(message);
		input.requestFocus();
	}

	// 保存用户信息
	private void handleLoginResult(DynaCommonResult result) {
		// Saving is delegated to HomeDataParser.
		HomeDataParser.saveUserInfo(result);
	}

	// 处理登录成功
	private void handleHomeStatus(HomeStatusInfo homeStatus) {

		// A fingerprint is uploaded when the home status sets istick or MoreCap is enabled, and
		// only if the tracking session returns a non-empty value.
		if ((homeStatus != null && homeStatus.istick)
				|| MoreCapPrefs.isMoreCapEnabled()) {
			String blackBox = TrackingHelper.startTrackingSession();
			if (StringUtils.isNotEmpty(blackBox)) {
				loginPresenter.uploadDeviceFinger(blackBox, "1");
			}
		}
	}

	// 登录跳转
	private void navigateAfterLogin() {
		// "from" 4 returns to the caller by finishing; every other source opens MainActivity.
		if (fromSource == 4) {
			finish();
		} else {
			// 跳转向首页
			UiUtils.startActivitySafely(this, MainActivity.class, null, true);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// An empty result, for example after the request is cancelled, does nothing.
		if (grantResults.length == 0) {
			return;
		}
		switch (requestCode) {
		case 3:
			// Granted: the code is sent and the device service is started, the same path as
			// onClick.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				requestSmsCode();
				PermissionUtils.startDeviceService(this, 1);
			} else {
				// 获取验证码
				if (PermissionUtils.isPermanentlyDenied(this, permissions[0])) {
					// 勾选不再提醒
					UiUtils.showPermissionDialog(this, new Callback() {
						@Override
						public void onDone() {
							requestSmsCode();
						}
					});
				} else {
					requestSmsCode();
				}
			}
			break;
		}
	}
}
