/*
 * Lets the user bind a bank card: card number, bank, account-opening province and city, and mobile
 * number are collected, checked and sent through BankService. findViews and loadData run only the
 * first time the root view is created; later calls to onCreateView reuse the cached view. Service
 * replies and the background area load come back through onMessage, keyed by msg.what. That
 * handler opens the SMS-code dialog, fills the bank picker after a card lookup, stores the card
 * locally on success and chooses the next screen. The card number can also come from the OCR
 * capture flow, which needs camera permission and returns through onActivityResult. The fields
 * bankCode, bankNumber, province, city, phone and platFlowNo are written by the pickers, lookups
 * and restoreSavedCard, and read when the bind request is built.
 */
package com.taldania.finance.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.ArchivesActivity;
import com.taldania.finance.activity.BankORCResultActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.activity.adapter.BankSuperAdapter;
import com.taldania.finance.activity.adapter.BankSupportAdapter;
import com.taldania.finance.api.bank.data.BankInfoResult;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.b.bank.BankService;
import com.taldania.finance.sms.ProfileApi;
import com.taldania.finance.dao.AreaRecord;
import com.taldania.finance.dao.BankRecord;
import com.taldania.finance.dao.BankUserRrecord;
import com.taldania.finance.dao.IDCardUserRecord;
import com.taldania.finance.helper.AddSpaceTextWatcher;
import com.taldania.finance.helper.FullyGridLayoutManager;
import com.taldania.finance.helper.ResultCallback;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.helper.PermissionUtils;
import com.taldania.finance.helper.ErrorInfoCache;
import com.taldania.finance.model.ErrorDetailInfo;
import com.taldania.finance.model.ErrorInfo;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.CollectionUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.CountdownUtils;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.utils.HomeDataParser;
import com.taldania.finance.utils.LocalDataHelper;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.utils.UrlUtils;
import com.taldania.finance.view.ClearEditText;
import com.taldania.finance.view.OpenAccountFlagLinearLayout;
import com.taldania.finance.view.BankSupportDialog;
import com.taldania.finance.view.AffirmCancelDialog;
import com.taldania.finance.view.SmsCodeDialog;
import com.taldania.finance.view.SmsCodeDialog2;
import com.taldania.finance.view.BankPickerPopup;
import com.taldania.finance.view.CityPickerPopup;
import com.taldania.finance.view.ProtocolWebDialog;
import com.idcard.CardInfo;
import com.idcard.TRECAPIImpl;
import com.idcard.TStatus;
import com.idcard.TengineID;
import com.turui.bank.ocr.CaptureActivity;
import com.ui.card.TRCardScan;

import java.util.ArrayList;
import java.util.List;

public class AddBankFragment extends BasicFragment implements View.OnClickListener {

	// Presenters
	private BankService bankCardPresenter;
	private ProfileApi accountPresenter;

	// UI References
	private ClearEditText cardNumberEdit;
	private TextView bankPickerText;
	private TextView cityPickerText;
	private ImageView archiveAgreeCheckbox;
	private LinearLayout archiveAgreeLayout;
	private RecyclerView banksRecycler;
	private TextView errorTipsView;
	private TextView bindHintView;
	private OpenAccountFlagLinearLayout openAccountFlagLayout;
	private ClearEditText mobileEdit;
	private BankSuperAdapter bankSuperAdapter;
	private TextView archiveAgreeText;

	// Data
	private List<BankRecord> banks;
	private List<AreaRecord> provinces;
	private List<AreaRecord> cities;
	/**
	 * First locally stored card record for the current account, set by restoreSavedCard; when
	 * non-null, a successful bind calls update() on the new record instead of save().
	 */
	private BankUserRrecord bankUserRecord;

	// Dialogs
	private BankPickerPopup bankListDialog;
	private CityPickerPopup cityDialog;
	private ProtocolWebDialog protocolDialog;
	private SmsCodeDialog2 smsDialog;
	private BankSupportDialog supportBankDialog;
	private BankSupportAdapter supportBankAdapter;
	private AffirmCancelDialog cameraPermissionDialog;
	private SmsCodeDialog smsCodeDialog;

	// State
	private Activity activity;
	private View rootView;
	/**
	 * Code of the chosen bank, set by the bank picker, by a successful card lookup or from the
	 * saved record, and sent in the bind request.
	 */
	private String bankCode = "";
	private String bankName = "";
	/**
	 * Card number without spaces; checkCardNumber compares the edit text against it so that an
	 * unchanged number opens the picker instead of querying again.
	 */
	private String bankNumber = "";
	private String province = "";
	private String city = "";
	/**
	 * City from the saved record, kept apart from city so isBankInfoModified can tell whether the
	 * user picked a different city.
	 */
	private String openCity = "";
	/**
	 * Baseline values from the saved record, compared in isBankInfoModified to detect edits.
	 */
	private String originalBankName = "";
	private String originalBankNumber = "";
	private String phone = "";
	/**
	 * Not reassigned anywhere in this class; copied into the bind request as banktype.
	 */
	private int bankType = 1;
	private String protocolTitle;
	/**
	 * Taken from the msg of a bind reply with retcode 1220015 and attached to every later bind
	 * request while non-empty.
	 */
	private String platFlowNo;

	/**
	 * Started in startOcrCapture and handed to CaptureActivity as the "engine" extra.
	 */
	private TRECAPIImpl ocrEngine = new TRECAPIImpl();

	/**
	 * Puts the title between the two bracket characters given as escapes; an empty title gives
	 * just the two characters.
	 */
	private static String wrapBookTitle(String title) {
		return "\u300A" + title + "\u300B";
	}

	/**
	 * The SMS dialog is created lazily in showSmsDialog, so calls made before it exists do
	 * nothing.
	 */
	private void setSmsDialogState(boolean hasError, String errorText) {
		if (smsDialog != null) {
			smsDialog.setErrorVisible(hasError);
			smsDialog.setErrorText(errorText);
		}
	}

	/**
	 * Checks run in this order, and the first failure shows a toast and stops: card number, bank
	 * label, city label, the unchanged-data check, mobile, and the agreement checkbox. An empty
	 * smsCode means no code has been entered yet. In that case, if the countdown for this phone is
	 * still running, the dialog is reopened and no request is sent; otherwise the bind is sent
	 * without a code, and the reply decides whether a code is needed.
	 */
	private void submitBankBind(String smsCode) {
		String cardNumber = cardNumberEdit.getText().toString().trim();
		if (CollectionUtils.isEmpty(cardNumber)) {
			showToastResource(R.string.bank_bind_card_number_hint);
			cardNumberEdit.requestFocus();
			return;
		}
		String selectedBankName = bankPickerText.getText().toString();
		if (CollectionUtils.isEmpty(selectedBankName)) {
			showToastResource(R.string.bank_bind_card_bank_hint);
			return;
		}
		if (CollectionUtils.isEmpty(cityPickerText.getText().toString())) {
			showToastResource(R.string.bank_bind_card_city_hint);
			return;
		}
		// The unchanged-data check applies only when the flag layout reports status 3 for index 1.
		// Example: a saved card where number, bank, city and phone are all left as they were gives
		// the not-modified toast.
		if (openAccountFlagLayout.getStatus(1) == 3 && !isBankInfoModified(cardNumber, selectedBankName)) {
			showToastResource(R.string.base_not_modify_tips);
			return;
		}
		// checkMobile returns true on failure; on success it has stored the trimmed number in
		// phone, so the countdown key and request below use the validated input.
		if (checkMobile()) {
			return;
		}
		if (archiveAgreeLayout.getVisibility() == View.VISIBLE && !archiveAgreeCheckbox.isSelected()) {
			showToastResource(R.string.bank_bind_motile_agree_tip);
			return;
		}
		if (StringUtils.isEmpty(smsCode)) {
			// The countdown key is the phone number joined with a fixed suffix, so each number has
			// its own countdown.
			if (!com.taldania.finance.utils.CountdownUtils.isExpired(phone.concat("sms_bind_card_phone_code"))) {
				showSmsDialog();
				return;
			}
		}
		this.bankName = selectedBankName;
		// The text watcher inserts spaces for display, so they are stripped here; "6222 0000 1111"
		// becomes "622200001111".
		this.bankNumber = cardNumber.replaceAll(" ", "");
		showDialogRes(R.string.base_dialog_text_submit);
		BankInfoResult bindParam = new BankInfoResult(bankCode, bankNumber, province, city, phone, smsCode);
		bindParam.banktype = this.bankType;
		// Added only when an earlier reply supplied a flow number.
		if (StringUtils.isNotEmpty(platFlowNo)) {
			bindParam.platFlowNo = platFlowNo;
		}
		bankCardPresenter.bindBankCard(bindParam);
	}

	/**
	 * Binds views and listeners. It must run before restoreSavedCard and refreshErrorTips, which
	 * it calls and which write into these views.
	 */
	private void findViews() {
		rootView.findViewById(R.id.header_back).setOnClickListener(this);
		((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.bank_bind_bank_title);
		rootView.findViewById(R.id.header_faq).setOnClickListener(this);
		rootView.findViewById(R.id.header_faq).setVisibility(View.VISIBLE);
		openAccountFlagLayout = (OpenAccountFlagLinearLayout) rootView.findViewById(R.id.open_flag_view);
		cardNumberEdit = (ClearEditText) rootView.findViewById(R.id.bank_binding_fragment_card_number);
		(new AddSpaceTextWatcher(cardNumberEdit, 23)).setSpaceType(AddSpaceTextWatcher.SpaceType.defaultType);
		cardNumberEdit.setClearEditTextFocusListener(new ClearFocusListener());
		mobileEdit = (ClearEditText) rootView.findViewById(R.id.bank_bind_mobile);
		bankPickerText = (TextView) rootView.findViewById(R.id.bank_bind_fragment_picker_bank);
		bankPickerText.setOnClickListener(this);
		cityPickerText = (TextView) rootView.findViewById(R.id.bank_bind_fragment_picker_city);
		cityPickerText.setOnClickListener(this);
		rootView.findViewById(R.id.iv_bank_binding_fragment_open_camera).setOnClickListener(this);
		rootView.findViewById(R.id.bank_bind_fragment_save).setOnClickListener(this);
		rootView.findViewById(R.id.tv_why_fail).setOnClickListener(this);
		rootView.findViewById(R.id.tv_support_bank).setOnClickListener(this);
		archiveAgreeLayout = (LinearLayout) rootView.findViewById(R.id.ll_archive_agree_layout);
		rootView.findViewById(R.id.ll_archive_agree_checkbox).setOnClickListener(this);
		archiveAgreeText = (TextView) rootView.findViewById(R.id.archive_agree_checkbox_text);
		archiveAgreeText.setOnClickListener(this);
		archiveAgreeCheckbox = (ImageView) rootView.findViewById(R.id.archive_agree_checkbox);
		archiveAgreeCheckbox.setOnClickListener(this);
		banksRecycler = (RecyclerView) rootView.findViewById(R.id.bank_bind_fragment_banks_recycler);
		bankSuperAdapter = new BankSuperAdapter();
		// The recycler is given a grid layout and the adapter only when the adapter reports items;
		// otherwise it keeps its layout visibility.
		if (bankSuperAdapter.getAdapterItemCount() > 0) {
			banksRecycler.setVisibility(View.VISIBLE);
			banksRecycler.setLayoutManager(new FullyGridLayoutManager(activity, 3));
			banksRecycler.setAdapter(bankSuperAdapter);
		}
		errorTipsView = (TextView) rootView.findViewById(R.id.tv_bank_error_tips_view);
		bindHintView = (TextView) rootView.findViewById(R.id.tv_bind_bank_hint);
		// loadData also calls restoreSavedCard when area data is present, so on first creation it
		// can run twice; the second pass writes the same values again.
		restoreSavedCard();
		refreshErrorTips();
		cardNumberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView actionTextView, int actionId, KeyEvent keyEvent) {
				ActivityUtils.hideSoftInput(activity);
				// The keyboard is hidden for any editor action, but the lookup runs only for Done
				// or Next; returning true consumes the event.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
					checkCardNumber();
				}
				return true;
			}
		});
	}

	private void loadData() {
		supportBankAdapter = new BankSupportAdapter(activity);
		// banks is set only when the adapter has items; otherwise it stays null, and that is what
		// the bank picker receives.
		if (supportBankAdapter.getAdapterItemCount() > 0) {
			banks = supportBankAdapter.getBankList();
		}
		// Level-1 area records are provinces.
		provinces = AreaRecord.find(AreaRecord.class, "datalevel = ?", String.valueOf(1));
		if (provinces == null || provinces.size() == 0) {
			// Area data is not stored yet: load it in the background, result arrives as message 120
			showDialogRes(R.string.base_dialog_text_loading);
			// Areas are loaded on a worker thread, and the callback posts message 120 with the
			// Boolean result. On success onMessage calls loadData again, which then finds
			// provinces and takes the other branch.
			new Thread(new Runnable() {
				@Override
				public void run() {
					HomeDataParser.loadAreas(new ResultCallback() {
						@Override
						public void onResult(boolean result) {
							sendToHandler(120, Boolean.valueOf(result));
						}
					});
				}
			}).start();
		} else {
			// Initial city list for the picker: level-2 records whose parent is the first
			// province.
			cities = AreaRecord.find(AreaRecord.class, "datalevel = ? and parentcode = ?",
					String.valueOf(2), ((AreaRecord) provinces.get(0)).areacode);
			restoreSavedCard();
		}
		// The title comes from config; with the empty default it is only the two brackets.
		protocolTitle = wrapBookTitle(ConfigStore.getString("boc_bank_contract_protocol_title", ""));
		archiveAgreeText.setText(protocolTitle);
	}

	/**
	 * Uses the profile real name, falling back to the card name of the first stored ID-card record
	 * for the account. Example: base URL U, name N and bank B give U?userName=N&bankName=B, before
	 * UrlUtils appends its common parameters.
	 */
	private String buildProtocolUrl() {
		String realName = UserContext.getUser().realname;
		if (StringUtils.isEmpty(realName)) {
			List<IDCardUserRecord> records = IDCardUserRecord.find(IDCardUserRecord.class,
					"accountId = ?", UserContext.getUser().getAccountId());
			if (records != null && records.size() > 0) {
				realName = records.get(0).cardname;
			}
		}
		String url = ConfigStore.getString("boc_bank_contract_protocol_url", "") + "?userName="
				+ realName + "&bankName=" + bankName;
		return UrlUtils.appendCommonParams(url);
	}

	/**
	 * Returns true when the number is invalid, so callers stop on true; on success it stores the
	 * trimmed text in phone.
	 */
	private boolean checkMobile() {
		String phoneText = mobileEdit.getText().toString().trim();
		if (StringUtils.isEmpty(phoneText)) {
			showToast(getString(R.string.bank_bind_mobile_hint_tips));
			mobileEdit.requestFocus();
			return true;
		}
		if (!StringUtils.isMobile(phoneText)) {
			showToast(getString(R.string.register_activity_mobile_error));
			mobileEdit.requestFocus();
			return true;
		}
		phone = phoneText;
		return false;
	}

	/**
	 * The popup is built once with the banks list as it is at that moment. Its listener writes
	 * bankCode, bankName and the label. selectBank preselects the current code on every show.
	 */
	private void showBankPicker() {
		if (bankListDialog == null) {
			bankListDialog = new BankPickerPopup(activity, banks);
			bankListDialog.setListener(new BankPickerPopup.OnBankSelectedListener() {
				@Override
				public void onBankSelected(String code, String name) {
					bankCode = code;
					bankName = name;
					bankPickerText.setText(name);
				}
			});
		}
		bankListDialog.selectBank(bankCode);
		bankListDialog.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * The popup is built once with the province and first-province city lists from loadData.
	 */
	private void showCityPicker() {
		if (cityDialog == null) {
			cityDialog = new CityPickerPopup(activity, provinces, cities);
			cityDialog.setTitle(getString(R.string.bank_bind_dialog_city_title));
			cityDialog.setListener(new CityPickerPopup.OnAreaSelectedListener() {
				@Override
				public void onAreaSelected(String provinceCode, String provinceName,
						String cityCode, String cityName) {
					// province is always taken; city is cleared when no city name is chosen, so a
					// code from an earlier pick does not remain.
					province = provinceCode;
					if (!StringUtils.isEmpty(cityName)) {
						cityPickerText.setText(provinceName + " " + cityName);
						city = cityCode;
					} else {
						city = "";
						cityPickerText.setText(provinceName);
					}
				}
			});
		}
		// Preselects the current province and city each time the popup opens.
		cityDialog.showWithSelection(province, city);
		cityDialog.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * The dialog is reused, but the URL is rebuilt on each show because bankName may have changed
	 * since the last one.
	 */
	private void showProtocolDialog() {
		if (protocolDialog == null) {
			protocolDialog = new ProtocolWebDialog(activity, protocolTitle, false);
		}
		protocolDialog.loadUrl(buildProtocolUrl());
		protocolDialog.setCanceledOnTouchOutside(true);
		protocolDialog.setSize(0.8f, 0.6f);
		protocolDialog.setOnProtocolActionListener(new ProtocolWebDialog.OnProtocolActionListener() {
			@Override
			public void onKnow() {
				recordAction("AE00229");
			}

			@Override
			public void onCancel() {
			}
		});
		protocolDialog.show();
	}

	/**
	 * Created once; the phone is refreshed and any error cleared on every show.
	 */
	private void showSmsDialog() {
		if (smsDialog == null) {
			smsDialog = new SmsCodeDialog2(activity, "1");
		}
		smsDialog.setPhone(phone);
		setSmsDialogState(false, "");
		smsDialog.setGetCodeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				smsDialog.clearInput();
				setSmsDialogState(false, "");
				// If this phone's countdown has not expired, submitBankBind only reshows this
				// dialog; otherwise it sends a bind request with no code.
				submitBankBind("");
				recordAction("AE00232");
			}
		});
		smsDialog.setListener(new SmsCodeDialog2.SmsCodeListener() {
			@Override
			public void onClose() {
				recordAction("AE00231");
			}

			@Override
			public void onSubmit(String code) {
				// A non-empty code skips the countdown check in submitBankBind and goes straight
				// to the request.
				submitBankBind(code);
				recordAction("AE00233");
			}
		});
		smsDialog.show();
	}

	private void dismissSmsDialog() {
		if (smsDialog != null && smsDialog.isShowing()) {
			setSmsDialogState(false, "");
			smsDialog.dismiss();
		}
	}

	/**
	 * Reads "from" (default 1) and statusList into the flag layout; a statusList is applied only
	 * when it has exactly 5 entries. It then loads the first stored card for the account. Without
	 * one, only the mobile field is filled from the user profile.
	 */
	void restoreSavedCard() {
		if (activity.getIntent() != null) {
			int from = activity.getIntent().getIntExtra("from", 1);
			this.openAccountFlagLayout.setFrom(from);
			ArrayList<Integer> statusList = activity.getIntent().getIntegerArrayListExtra("statusList");
			if (statusList != null && statusList.size() == 5) {
				openAccountFlagLayout.setStatusList(statusList, 1);
			}
		}
		List<BankUserRrecord> bankUsers = BankUserRrecord.find(BankUserRrecord.class,
				"accountId = ?", UserContext.getUser().getAccountId());
		if (bankUsers != null && bankUsers.size() > 0) {
			bankUserRecord = bankUsers.get(0);
		}
		if (bankUserRecord == null) {
			phone = UserContext.getUser().getMobile();
			mobileEdit.setText(phone);
			return;
		}
		cardNumberEdit.setText(bankUserRecord.bankNumber);
		bankPickerText.setText(bankUserRecord.bankName);
		bankNumber = bankUserRecord.bankNumber;
		bankName = bankUserRecord.bankName;
		originalBankName = bankName;
		originalBankNumber = bankNumber;
		bankCode = bankUserRecord.bankCode;
		province = bankUserRecord.openProvince;
		openCity = bankUserRecord.openCity;
		city = bankUserRecord.openCity;
		// Falls back to the profile mobile when the saved record has no phone.
		phone = StringUtils.isNotEmpty(bankUserRecord.phone) ? bankUserRecord.phone : UserContext.getUser().getMobile();
		mobileEdit.setText(phone);
		// Names are looked up from the stored area codes. The label is set only if the joined text
		// is not blank; two empty names give " ", which trims to empty and leaves the label
		// unchanged.
		String provinceStr = LocalDataHelper.getAreaName(bankUserRecord.openProvince);
		String cityStr = LocalDataHelper.getAreaName(bankUserRecord.openCity);
		StringBuilder addr = new StringBuilder(provinceStr).append(" ").append(cityStr);
		if (!StringUtils.isEmpty(addr.toString().trim())) {
			cityPickerText.setText(addr.toString());
		}
	}

	/**
	 * Dispatches on msg.what. Results arrive as DynaCommonResult, where retcode 200 is success.
	 */
	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		if (msg.what == 805306374) {
			// Bind bank card result
			DynaCommonResult bindResult = (DynaCommonResult) msg.obj;
			// On success, the countdown under the same key as in submitBankBind is reset and the
			// card is stored locally.
			if (200 == bindResult.retcode) {
				errorTipsView.setVisibility(View.GONE);
				bindHintView.setVisibility(View.VISIBLE);
				showToastResource(R.string.bank_bind_success);
				com.taldania.finance.utils.CountdownUtils.resetExpireTime(phone.concat("sms_bind_card_phone_code"));
				String userId = UserContext.getUser().getAccountId();
				BankUserRrecord record = new BankUserRrecord(userId, bankCode, bankNumber, bankName, bankType,
						province, city, phone);
				if (bankUserRecord != null) {
					record.update();
				} else {
					record.save();
				}
				// tryAdvance(1) reports whether this was the last step. Example: from 1 and not
				// last opens ArchivesActivity through the second check only, because the inner
				// check excludes from 1. From 3 and not last broadcasts and opens it. From 2 never
				// opens it and broadcasts only when the flag is set or home_status is 5. The
				// activity finishes in every success case.
				boolean isLast = openAccountFlagLayout.tryAdvance(1);
				int status = ConfigStore.getInt("home_status");
				if (openAccountFlagLayout.getFrom() == 3
						|| AppSettings.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON")
						|| status == 5) {
					UiUtils.sendHomeUpdateBroadcast(activity, 5);
					if (!isLast && openAccountFlagLayout.getFrom() != 2 && openAccountFlagLayout.getFrom() != 1) {
						FragmentFactory.openActivity(activity, ArchivesActivity.class, 14);
					}
				}
				if (!isLast && openAccountFlagLayout.getFrom() == 1) {
					FragmentFactory.openActivity(activity, ArchivesActivity.class, 14);
				}
				activity.finish();
			} else if (1220015 == bindResult.retcode) {
				showSmsDialog();
				platFlowNo = bindResult.msg;
				if (smsDialog != null
						&& com.taldania.finance.utils.CountdownUtils.isExpired(phone.concat("sms_bind_card_phone_code"))) {
					smsDialog.sendCode();
				}
			} else if (1000007 == bindResult.retcode) {
				showSmsDialog();
			} else if (1920004 == bindResult.retcode || 1920005 == bindResult.retcode) {
				showSmsDialog();
				setSmsDialogState(true, bindResult.msg);
			} else {
				// Any other failure shows the message and closes the SMS dialog.
				showToast(bindResult.msg);
				dismissSmsDialog();
			}
		} else if (msg.what == 805306375) {
			// Clears the progress dialog and shows the no-network toast.
			dismissDialog();
			showToastResource(R.string.base_not_connect_notwork);
		} else if (msg.what == 805306372) {
			// Bank info lookup result for the entered card number
			DynaCommonResult queryResult = (DynaCommonResult) msg.obj;
			// A non-200 lookup shows the message and leaves the bank label as it is.
			if (200 != queryResult.retcode) {
				showToast(queryResult.msg);
				return;
			}
			ResultItem bankResult = (ResultItem) queryResult.data.get("data");
			String code = "";
			// cardType defaults to 1 when the reply has no data. Type 2, or a code the
			// supported-bank adapter does not contain, clears the label and shows a hint.
			int cardType = 1;
			if (bankResult != null) {
				code = bankResult.getString("bankcode");
				cardType = bankResult.getInt("cardType");
			}
			if (cardType == 2) {
				showToastResource(R.string.bank_card_info_bank_class_tips);
				bankPickerText.setText("");
				bankPickerText.setHint(R.string.bank_bind_card_bank_hint_tip);
				return;
			}
			if (!supportBankAdapter.containsBankCode(code)) {
				showToastResource(R.string.bank_card_info_bank_code_tips);
				bankPickerText.setText("");
				bankPickerText.setHint(R.string.bank_bind_card_bank_hint_tip);
				return;
			}
			bankName = supportBankAdapter.findBankName(code);
			bankPickerText.setText(supportBankAdapter.findBankName(code));
			bankCode = code;
		} else if (msg.what == 805306373) {
			// Opens the bank picker.
			showBankPicker();
		} else if (msg.what == 120) {
			// Carries the Boolean posted by the area-loading thread in loadData. Failure shows a
			// fixed message and closes the activity, since the city picker depends on this data.
			boolean success = (Boolean) msg.obj;
			if (success) {
				dismissDialog();
				loadData();
			} else {
				showToast("\u521d\u59cb\u5316\u7701\u5e02\u533a\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u9000\u51fa\u5e94\u7528\u91cd\u8bd5");
				activity.finish();
			}
		} else if (msg.what == 268435570) {
			dismissDialog();
			DynaCommonResult smsResult = (DynaCommonResult) msg.obj;
			// On 200 the dialog's own sendCode is started; otherwise the message is shown.
			if (200 != smsResult.retcode) {
				showToast(smsResult.msg);
			} else if (smsDialog != null) {
				smsDialog.sendCode();
			}
		} else if (msg.what == 268435571) {
			dismissDialog();
			showToastResource(R.string.base_server_error_tip);
		}
	}

	/**
	 * Called before checkMobile, so phone still holds the earlier value from restoreSavedCard or a
	 * previous submission, and any edit to the mobile field counts as a change. Example: same
	 * number with spaces, same bank, same city and same phone gives false unless
	 * IS_MODIFY_FOR_NO_REASON is set.
	 */
	boolean isBankInfoModified(String newBankNumber, String newBankName) {
		String cleanNumber = newBankNumber.replaceAll(" ", "");
		String newPhone = mobileEdit.getText().toString().trim();
		return !cleanNumber.equals(originalBankNumber)
				|| !newBankName.equals(originalBankName)
				|| !city.equals(openCity)
				|| !phone.equals(newPhone)
				|| AppSettings.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON");
	}

	/**
	 * Shows the first error detail for key 1 in place of the bind hint when its desc is non-empty;
	 * otherwise the hint is shown and the error view hidden.
	 */
	void refreshErrorTips() {
		ErrorInfo errorInfo = ErrorInfoCache.getInstance().getErrorInfo(1);
		if (errorInfo != null && errorInfo.errorDetails != null) {
			ErrorDetailInfo detail = errorInfo.errorDetails.get(0);
			if (!StringUtils.isEmpty(detail.desc)) {
				errorTipsView.setText(detail.desc);
				errorTipsView.setVisibility(View.VISIBLE);
				bindHintView.setVisibility(View.GONE);
				return;
			}
		}
		errorTipsView.setVisibility(View.GONE);
		bindHintView.setVisibility(View.VISIBLE);
	}

	void checkCardNumber() {
		String cardNumber = cardNumberEdit.getText().toString().trim();
		if (StringUtils.isEmpty(cardNumber)) {
			showToastResource(R.string.bank_bind_card_number_hint);
			cardNumberEdit.requestFocus();
			return;
		}
		String cleanNumber = cardNumber.replaceAll(" ", "");
		// bankNumber is updated before the reply arrives, so a second call with the same number
		// opens the picker instead of querying again, even if the first lookup failed.
		if (!cleanNumber.equals(bankNumber)) {
			bankNumber = cleanNumber;
			bankCardPresenter.queryBankInfo(bankNumber);
		} else {
			showBankPicker();
		}
	}

	@Override
	public void onBack() {
		// Asks for confirmation while the flag layout reports index 1 as unfinished.
		if (!openAccountFlagLayout.isFinished(1)) {
			showLeaveDialog();
		} else {
			finishPage();
		}
	}

	@Override
	protected void initViews() {
		// Services come from the registry; they must be present before any lookup or bind is sent.
		this.bankCardPresenter = ServiceRegistry.get(BankService.class);
		this.accountPresenter = ServiceRegistry.get(ProfileApi.class);
	}

	void finishPage() {
		// Sources 1 and 3 go on to ArchivesActivity with 14 before the activity closes.
		if (openAccountFlagLayout.getFrom() == 1 || openAccountFlagLayout.getFrom() == 3) {
			FragmentFactory.openActivity(activity, ArchivesActivity.class, 14);
		}
		activity.finish();
	}

	void showLeaveDialog() {
		// A new dialog on every call: the back button dismisses it and leaves through finishPage,
		// while the stay button only dismisses it.
		final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
		dialog.setMessageText(getString(R.string.identity_auto_dialog_message));
		dialog.setCancelButton(getString(R.string.identity_auto_dialog_back), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				finishPage();
			}
		});
		dialog.setOkButton(getString(R.string.identity_auto_dialog_stay_on), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	void showCameraPermissionDialog() {
		// Built once; its OK button opens the app details settings screen, and onResume dismisses
		// it once the permission is granted.
		if (cameraPermissionDialog == null) {
			cameraPermissionDialog = new AffirmCancelDialog(activity);
			cameraPermissionDialog.setMessageText(getString(R.string.permission_camera_dialog));
			cameraPermissionDialog.setOkButton(getString(R.string.base_set), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = UiUtils.getAppDetailsIntent(activity);
					startActivity(intent);
				}
			});
		}
		cameraPermissionDialog.show();
	}

	void startOcrCapture() {
		// Starts the engine with its own time key; the three failure statuses each show a message.
		TStatus engineStatus = ocrEngine.TR_StartUP(activity,
				ocrEngine.TR_GetEngineTimeKey());
		if (engineStatus == TStatus.TR_TIME_OUT) {
			showToast("OCR \u5f15\u64ce\u8fc7\u671f");
		} else if (engineStatus == TStatus.TR_FAIL) {
			showToast("OCR \u5f15\u64ce\u521d\u59cb\u5316\u5931\u8d25");
		} else if (engineStatus == TStatus.TR_BUILD_ERR) {
			showToast("OCR \u5f15\u64ce\u7ed1\u5b9a\u5931\u8d25");
		}
		// Static fields of CaptureActivity are set before the intent is started.
		CaptureActivity.engineType = TengineID.TIDBANK;
		CaptureActivity.extraParam = "";
		Intent ocrIntent = new Intent(activity, CaptureActivity.class);
		ocrIntent.putExtra("engine", ocrEngine);
		startActivityForResult(ocrIntent, CaptureActivity.REQUEST_CODE_SCAN);
	}

	/**
	 * Two stages: the capture screen returns with resultCode equal to REQUEST_CODE_SCAN, and its
	 * CardInfo is forwarded to BankORCResultActivity under request 110. That screen returns
	 * RESULT_OK with bankNumber and bankClass. A null data intent is ignored in both stages.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		if (resultCode == CaptureActivity.REQUEST_CODE_SCAN && requestCode == CaptureActivity.REQUEST_CODE_SCAN) {
			Intent ocrResultIntent = new Intent(activity, BankORCResultActivity.class);
			ocrResultIntent.putExtra("EXTRA_KEY_RESULT", (CardInfo) data.getSerializableExtra("cardinfo"));
			startActivityForResult(ocrResultIntent, 110);
		} else if (resultCode != TRCardScan.RESULT_MANUAL_INPUT && requestCode == 110
				&& resultCode == Activity.RESULT_OK) {
			final String number = data.getStringExtra("bankNumber").replaceAll(" ", "");
			cardNumberEdit.setText(number);
			UiUtils.moveCursorToEnd(cardNumberEdit);
			String bankClass = data.getStringExtra("bankClass");
			// A bank class equal to the fixed escaped string clears the bank selection with the
			// same hint as a type-2 lookup reply.
			if ("\u8d37\u8bb0\u5361".equals(bankClass)) {
				showToastResource(R.string.bank_card_info_bank_class_tips);
				bankPickerText.setText("");
				bankPickerText.setHint(R.string.bank_bind_card_bank_hint_tip);
			} else {
				// bankNumber is set first so that checkCardNumber will not query this number
				// again; the lookup itself is posted 300 ms later on the handler.
				bankNumber = number;
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						bankCardPresenter.queryBankInfo(number);
					}
				}, 300L);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_back:
			onBack();
			recordAction("AE00080");
			break;
		case R.id.iv_bank_binding_fragment_open_camera:
			ActivityUtils.hideSoftInput(activity);
			// Request code 6 is matched in onRequestPermissionsResult, which starts capture once
			// the permission is granted.
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity,
						new String[] { Manifest.permission.CAMERA }, 6);
			} else {
				startOcrCapture();
			}
			recordAction("AE00083");
			break;
		case R.id.bank_bind_fragment_picker_bank:
			ActivityUtils.hideSoftInput(activity);
			cardNumberEdit.clearFocus();
			mobileEdit.clearFocus();
			// Goes through checkCardNumber, so an empty number shows a toast, a changed number
			// triggers a lookup, and only an unchanged one opens the picker.
			checkCardNumber();
			recordAction("AE00081");
			break;
		case R.id.bank_bind_fragment_picker_city:
			ActivityUtils.hideSoftInput(activity);
			cardNumberEdit.clearFocus();
			mobileEdit.clearFocus();
			showCityPicker();
			recordAction("AE00082");
			break;
		case R.id.archive_agree_checkbox_text:
			cardNumberEdit.clearFocus();
			showProtocolDialog();
			recordAction("AE00228");
			break;
		case R.id.ll_archive_agree_checkbox:
		case R.id.archive_agree_checkbox:
			// The row and the checkbox image both toggle the same selected state, which
			// submitBankBind checks while the agreement row is visible.
			if (archiveAgreeCheckbox.isSelected()) {
				archiveAgreeCheckbox.setSelected(false);
			} else {
				archiveAgreeCheckbox.setSelected(true);
			}
			recordAction("AE00227");
			break;
		case R.id.bank_bind_fragment_save:
			cardNumberEdit.clearFocus();
			mobileEdit.clearFocus();
			// An empty code marks this as the first submission, before any SMS code has been
			// entered.
			submitBankBind("");
			recordAction("AE00085");
			break;
		case R.id.tv_why_fail:
			Bundle bundle = new Bundle();
			bundle.putString("title", activity.getString(R.string.h5_help_detail));
			bundle.putString("url", ConfigStore.getString("faq_bankcard_fail_url"));
			UiUtils.startActivitySafely(activity, WebActivity.class, bundle, false);
			recordAction("AE00084");
			break;
		case R.id.header_faq:
			Bundle faqBundle = new Bundle();
			faqBundle.putString("title", activity.getString(R.string.h5_help_detail));
			faqBundle.putString("url", ConfigStore.getString("faq_credit_bank_url"));
			UiUtils.startActivitySafely(activity, WebActivity.class, faqBundle, false);
			recordAction("AE00217");
			break;
		case R.id.tv_support_bank:
			// The dialog is built once with the supported-bank adapter; if it is already showing,
			// it is dismissed and shown again.
			if (supportBankDialog != null && supportBankDialog.isShowing()) {
				supportBankDialog.dismiss();
			}
			if (supportBankDialog == null) {
				supportBankDialog = new BankSupportDialog(activity, supportBankAdapter);
			}
			supportBankDialog.show();
			recordAction("AE00230");
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and filled only once. On later calls the cached view is removed
		// from its old parent, because Android refuses to attach a view that already has a parent.
		if (rootView == null) {
			activity = getActivity();
			rootView = activity.getLayoutInflater().inflate(R.layout.fragment_add_bank, null);
			findViews();
			loadData();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops references to the popups and closes the SMS dialog if it is showing.
		if (bankListDialog != null) {
			bankListDialog = null;
		}
		if (cityDialog != null) {
			cityDialog = null;
		}
		if (smsCodeDialog != null) {
			smsCodeDialog = null;
		}
		dismissSmsDialog();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == 6) {
			// An empty result array, as when the request is interrupted, is ignored.
			if (grantResults.length == 0) {
				return;
			}
			if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
				// A permanent denial shows the settings dialog; any other denial asks again.
				if (PermissionUtils.isPermanentlyDenied(activity, permissions[0])) {
					showCameraPermissionDialog();
				} else {
					ActivityCompat.requestPermissions(activity,
							new String[] { Manifest.permission.CAMERA }, 6);
				}
			} else {
				startOcrCapture();
			}
		} else {
			// Other request codes go to the base class.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the user returns from settings with the camera permission granted, the prompt is
		// closed.
		if (cameraPermissionDialog != null && cameraPermissionDialog.isShowing()
				&& ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			cameraPermissionDialog.dismiss();
		}
	}

	private class ClearFocusListener implements ClearEditText.ClearEditTextFocusListener {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (!hasFocus) {
				cardNumberEdit.getText().toString().trim();
			}
		}
	}
}
