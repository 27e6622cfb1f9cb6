/*
 * Drives a screen that adds or changes the user's bank card by collecting card number, bank,
 * opening city and mobile, then sending them through BankService with an optional SMS code.
 * onCreateView finds the views once, and loadData then fills the pickers from local area and bank
 * records. When no areas are stored, loadData fetches them on a worker thread and reports back as
 * handler message 120. Results posted to the fragment's handler arrive in onMessage, keyed by
 * msg.what, which reopens the SMS dialog, shows errors, fills the bank name, or saves the card
 * locally and leaves through finishWithResult. Card numbers can also come from an OCR camera scan,
 * after a runtime permission request, via onActivityResult.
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
import com.taldania.finance.activity.BankORCResultActivity;
import com.taldania.finance.activity.VerifyActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.activity.adapter.BankSuperAdapter;
import com.taldania.finance.activity.adapter.BankSupportAdapter;
import com.taldania.finance.api.bank.data.BankInfoResult;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.dao.AreaRecord;
import com.taldania.finance.dao.BankRecord;
import com.taldania.finance.dao.BankUserRrecord;
import com.taldania.finance.dao.IDCardUserRecord;
import com.taldania.finance.helper.AddSpaceTextWatcher;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.helper.FullyGridLayoutManager;
import com.taldania.finance.helper.PermissionUtils;
import com.taldania.finance.helper.ResultCallback;
import com.taldania.finance.model.UserInfo;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.CollectionUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.b.bank.BankService;
import com.taldania.finance.sms.ProfileApi;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.CountdownUtils;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.utils.HomeDataParser;
import com.taldania.finance.utils.LocalDataHelper;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.utils.UrlUtils;
import com.taldania.finance.view.AffirmCancelDialog;
import com.taldania.finance.view.BankPickerPopup;
import com.taldania.finance.view.BankSupportDialog;
import com.taldania.finance.view.CityPickerPopup;
import com.taldania.finance.view.ClearEditText;
import com.taldania.finance.view.ProtocolWebDialog;
import com.taldania.finance.view.SmsCodeDialog;
import com.taldania.finance.view.SmsCodeDialog2;
import com.idcard.CardInfo;
import com.idcard.TRECAPIImpl;
import com.idcard.TStatus;
import com.idcard.TengineID;
import com.evsania.statissdk.tracking.StatisFacade;
import com.turui.bank.ocr.CaptureActivity;
import com.ui.card.TRCardScan;

import java.util.List;

/**
 * Toasts, progress dialogs, the handler, getHandler and recordAction are inherited from the
 * BasicFragment hierarchy, not defined here.
 */
public class AddBankMyFragment extends BasicFragment implements View.OnClickListener {

    /**
     * Host activity captured in onCreateView; it serves as context for dialogs and popups and is
     * the activity finishWithResult finishes.
     */
    private Activity activity;
    private View rootView;
    /**
     * Fetched from ServiceRegistry in initViews; bankBindPresenter carries both the card-info
     * query and the bind request, so it must be set before the first lookup or submit.
     */
    private BankService bankBindPresenter;
    private ProfileApi cardInfoPresenter;
    private TextView m_title;
    private ClearEditText cardNumberEdit, mobileEdit;
    private TextView bankNameView, cityView;
    private RecyclerView banksRecycler;
    private BankSuperAdapter bankAdapter;
    private BankSupportAdapter supportAdapter;
    private BankPickerPopup bankPicker;
    private CityPickerPopup cityPicker;
    /**
     * These hold the values submitBinding sends; cardNumber also remembers the last queried number
     * so checkCardNumber can skip a repeated lookup.
     */
    private String bankCode, bankName, cardNumber, province, city;
    /**
     * Holds the last number that passed validateMobile or came from the saved card; with a fixed
     * suffix appended it also keys the SMS countdown.
     */
    private String mobile = "";
    /**
     * Sent with every bind request and stored in the local record; no code in this class changes
     * it from 1.
     */
    private int bankType = 1;
    /**
     * Saved card found by restoreSavedCard; when non-null the screen is in modify mode, which
     * picks the title and makes a successful bind update the record instead of inserting one.
     */
    private BankUserRrecord bankUserRecord;
    /**
     * Filled from supportAdapter only when it has items, and handed to BankPickerPopup when that
     * popup is first built, so it can be null there.
     */
    private List<BankRecord> bankList;
    /**
     * provinceList holds level-1 areas; cityList holds only the level-2 areas under the first
     * province, as loaded in loadData.
     */
    private List<AreaRecord> provinceList, cityList;
    /**
     * OCR engine instance started in startOcrScan and handed to CaptureActivity as the "engine"
     * extra.
     */
    private TRECAPIImpl ocrApi = new TRECAPIImpl();
    private BankSupportDialog supportBankDialog;
    private AffirmCancelDialog cameraPermissionDialog;
    /**
     * Created lazily by showSmsDialog; the other methods check it for null before touching it.
     */
    private SmsCodeDialog2 smsCodeDialog;
    private SmsCodeDialog tempDialog;
    /**
     * Launching intent's "from" extra, -1 when absent; the value 2 selects a different home
     * broadcast and a different finishing path.
     */
    private int fromSource = -1;
    private ProtocolWebDialog protocolDialog;
    private String protocolTitle;
    /**
     * Set only in the success branch of onMessage and read by finishWithResult.
     */
    private boolean bindSuccess;//是否添加银行卡成功
    /**
     * Taken from the msg of a 1220015 reply and attached to later bind requests whenever it is
     * non-empty.
     */
    private String platFlowNo;
    /**
     * While this layout is visible, submitBinding refuses to submit until agreeCheckbox is
     * selected; the image's selected state is the agreement flag.
     */
    private LinearLayout agreeLayout;
    private TextView agreeCheckboxText;
    private ImageView agreeCheckbox;

    /**
     * Sets the error line of the SMS dialog and does nothing before the dialog exists; passing
     * false with an empty text clears an earlier error.
     */
    private void setSmsDialogState(boolean isError, String errMsg) {
        if (smsCodeDialog != null) {
            smsCodeDialog.setErrorVisible(isError);
            smsCodeDialog.setErrorText(errMsg);
        }
    }

    /**
     * Wraps a title in book-title marks, for example "X" becomes "《X》"; used for the agreement
     * link text and the protocol dialog title.
     */
    private String wrapBookTitle(String title) {
        return "《" + title + "》";
    }

    /**
     * Checks card number, bank, city, mobile and agreement in that order, stopping with a toast at
     * the first failure. An empty code while a countdown runs only reopens the SMS dialog.
     * Otherwise it shows a progress dialog and sends the request, with the code possibly empty.
     */
    private void submitBinding(String code) {
        // Removes the spaces in the field, for example "6222 0200 1234" becomes "622202001234".
        cardNumber = cardNumberEdit.getText().toString().trim().replaceAll(" ", "");
        if (CollectionUtils.isEmpty(this.cardNumber)) {
            showToastResource(R.string.bank_bind_card_number_hint);
            cardNumberEdit.requestFocus();
            return;
        }

        // The bank is read back from the label, which restoreSavedCard, the picker and the card
        // lookup all set.
        bankName = bankNameView.getText().toString();
        if (CollectionUtils.isEmpty(bankName)) {
            showToastResource(R.string.bank_bind_card_bank_hint);
            return;
        }

        // Only the city label text is checked; the province and city codes are sent as they stand.
        if (CollectionUtils.isEmpty(cityView.getText().toString())) {
            showToastResource(R.string.bank_bind_card_city_hint);
            return;
        }

        // validateMobile returns true on error and otherwise stores the number in mobile, which
        // the countdown key below depends on.
        if (validateMobile()) {
            return;
        }

        if (agreeLayout.getVisibility() == View.VISIBLE && !agreeCheckbox.isSelected()) {
            showToastResource(R.string.bank_bind_motile_agree_tip);
            return;
        }

        // no code entered and a countdown still running for this number: only reopen the dialog
        if (StringUtils.isEmpty(code) && !CountdownUtils.isExpired(mobile.concat("sms_bind_card_phone_code"))) {
            showSmsDialog();
            return;
        }
        showDialogRes(R.string.base_dialog_text_submit);
        // The code can be empty here when no countdown is running for this number.
        BankInfoResult result = new BankInfoResult(bankCode, cardNumber, province, city, mobile, code);
        result.banktype = bankType;
        // platFlowNo is attached only after a reply has supplied one.
        if (StringUtils.isNotEmpty(platFlowNo)) {
            result.platFlowNo = platFlowNo;
        }
        bankBindPresenter.bindBankCard(result);

    }

    /**
     * Binds every view and its click handler once; this fragment is the listener for all clickable
     * views, and onClick dispatches on their ids.
     */
    private void findViews() {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        m_title = (TextView) rootView.findViewById(R.id.header_title);
        rootView.findViewById(R.id.header_faq).setOnClickListener(this);
        rootView.findViewById(R.id.header_faq).setVisibility(View.VISIBLE);

        cardNumberEdit = (ClearEditText) rootView.findViewById(R.id.bank_binding_fragment_card_number);
        // Attaches an AddSpaceTextWatcher to the card field; both readers of this field remove
        // spaces before using the text.
        AddSpaceTextWatcher addSpaced = new AddSpaceTextWatcher(cardNumberEdit, 23);
        addSpaced.setSpaceType(AddSpaceTextWatcher.SpaceType.defaultType);
        bankNameView = (TextView) rootView.findViewById(R.id.bank_bind_fragment_picker_bank);
        bankNameView.setOnClickListener(this);
        cityView = (TextView) rootView.findViewById(R.id.bank_bind_fragment_picker_city);
        cityView.setOnClickListener(this);
        mobileEdit = (ClearEditText) rootView.findViewById(R.id.bank_bind_mobile);
        rootView.findViewById(R.id.iv_bank_binding_fragment_open_camera).setOnClickListener(this);
        rootView.findViewById(R.id.bank_bind_fragment_save).setOnClickListener(this);
        rootView.findViewById(R.id.tv_why_fail).setOnClickListener(this);
        rootView.findViewById(R.id.tv_support_bank).setOnClickListener(this);
        agreeLayout = (LinearLayout) rootView.findViewById(R.id.ll_archive_agree_layout);
        rootView.findViewById(R.id.ll_archive_agree_checkbox).setOnClickListener(this);
        agreeCheckboxText = (TextView) rootView.findViewById(R.id.archive_agree_checkbox_text);
        agreeCheckboxText.setOnClickListener(this);
        agreeCheckbox = (ImageView) rootView.findViewById(R.id.archive_agree_checkbox);
        agreeCheckbox.setOnClickListener(this);
        banksRecycler = (RecyclerView) rootView.findViewById(R.id.bank_bind_fragment_banks_recycler);
        // The recycler is made visible and given a three-column grid only when the adapter has
        // items; otherwise it keeps the visibility set in the layout.
        bankAdapter = new BankSuperAdapter();
        if (bankAdapter.getAdapterItemCount() > 0) {
            banksRecycler.setVisibility(View.VISIBLE);
            banksRecycler.setLayoutManager(new FullyGridLayoutManager(activity, 3));
            banksRecycler.setAdapter(bankAdapter);
        }
        // Done or Next on the card field hides the keyboard and runs checkCardNumber, while other
        // actions only hide it; returning true consumes every action, so the default IME handling
        // does not run.
        cardNumberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ActivityUtils.hideSoftInput(activity);
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    checkCardNumber();
                }
                return true;
            }
        });
    }

    /**
     * Reads the supported banks, the launch source and the area data. When province records exist,
     * it loads the first province's cities and restores any saved card. Otherwise areas load on a
     * new thread, and message 120 in onMessage calls loadData again on success or finishes the
     * activity on failure.
     */
    private void loadData() {
        supportAdapter = new BankSupportAdapter(activity);
        if (supportAdapter.getAdapterItemCount() > 0) {
            bankList = supportAdapter.getBankList();
        }

        if (activity.getIntent() != null) {
            fromSource = activity.getIntent().getIntExtra("from", -1);
        }

        // The query arguments are strings, so level 1 is passed as "1".
        provinceList = AreaRecord.find(AreaRecord.class,
                "datalevel = ?", String.valueOf(1));

        if (provinceList != null && provinceList.size() != 0) {
            // Only the cities of provinceList.get(0) are loaded, and the city picker starts from
            // this list.
            cityList = AreaRecord.find(AreaRecord.class,
                    "datalevel = ? and parentcode = ?", String.valueOf(2),
                    provinceList.get(0).areacode);
            restoreSavedCard();
        } else {
            showDialogRes(R.string.base_dialog_text_loading);
            // Area loading runs off the main thread; its Boolean result is posted to the handler
            // as 120 so the UI work happens in onMessage.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HomeDataParser.loadAreas(new ResultCallback() {
                        @Override
                        public void onResult(boolean result) {
                            sendToHandler(120, result);
                        }
                    });
                }
            }).start();
        }

        // The configured title, wrapped, becomes the agreement link text and is reused as the
        // protocol dialog's title.
        protocolTitle = wrapBookTitle(ConfigStore.getString("boc_bank_contract_protocol_title", ""));
        agreeCheckboxText.setText(protocolTitle);
    }

    /**
     * Builds the protocol page address from the configured base plus userName and bankName query
     * parameters. The name is the user's realname, or else the cardname of the first stored
     * ID-card record for the account. For example, name Li and bank ABC append
     * "?userName=Li&bankName=ABC" before the common parameters are added.
     */
    private String buildProtocolUrl() {
        String name = UserContext.getUser().realname;
        if (StringUtils.isEmpty(name)) {
            List<IDCardUserRecord> icList = IDCardUserRecord.find(IDCardUserRecord.class,
                    "accountId = ?",
                    UserContext.getUser().getAccountId());
            if (icList != null && icList.size() > 0) {
                name = icList.get(0).cardname;
            }

        }
        String url = ConfigStore.getString("boc_bank_contract_protocol_url", "");
        url += "?userName=" + name + "&bankName=" + bankName;
        return UrlUtils.appendCommonParams(url);
    }

    /**
     * 更新修改银行卡信息时间
     */
    private void updateBankChangeTime() {
        // Stamps the current time in epoch milliseconds and saves the user through UserContext;
        // only a successful modify calls this.
        UserInfo userInfo = UserContext.getUser();
        userInfo.timeChangeBankNum = System.currentTimeMillis();
        UserContext.saveUser(userInfo);
    }

    /**
     * 检查手机号码
     *
     * @return Error ?
     */
    private boolean validateMobile() {

        // Returns true on error, the reverse of a usual validity check, so callers stop when it is
        // true; only a value passing StringUtils.isMobile is copied into mobile.
        String mobileText = mobileEdit.getText().toString().trim();
        if (StringUtils.isEmpty(mobileText)) {
            super.showToast(getString(R.string.bank_bind_mobile_hint_tips));
            mobileEdit.requestFocus();
            return true;
        }

        if (!StringUtils.isMobile(mobileText)) {
            super.showToast(getString(R.string.register_activity_mobile_error));
            mobileEdit.requestFocus();
            return true;
        }

        mobile = mobileText;
        return false;
    }

    /**
     * The popup and its listener are built once with the bankList of that moment; later calls only
     * preselect the current bankCode and show the popup at the bottom.
     */
    private void showBankPicker() {

        if (bankPicker == null) {
            bankPicker = new BankPickerPopup(activity, bankList);
            bankPicker.setListener(new BankPickerPopup.OnBankSelectedListener() {
                @Override
                public void onBankSelected(String bankCode, String bankName) {
                    // The selection sets code, name and label together, so submitBinding sends a
                    // matching code and name.
                    AddBankMyFragment.this.bankCode = bankCode;
                    AddBankMyFragment.this.bankName = bankName;
                    bankNameView.setText(bankName);
                }
            });
        }

        bankPicker.selectBank(bankCode);
        bankPicker.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Built once with the first province's cities. A selection always sets province and sets city
     * to the chosen code, or to an empty string when only a province was picked. The label then
     * reads "Province City" or just the province name.
     */
    private void showCityPicker() {
        if (cityPicker == null) {
            cityPicker = new CityPickerPopup(activity, provinceList, cityList);
            cityPicker.setTitle(getString(R.string.bank_bind_dialog_city_title));
            cityPicker.setListener(new CityPickerPopup.OnAreaSelectedListener() {
                @Override
                public void onAreaSelected(String provinceCode, String provinceName, String cityCode, String cityName) {

                    province = provinceCode;

                    if (!StringUtils.isEmpty(cityName)) {
                        String cityValue = provinceName + " " + cityName;
                        cityView.setText(cityValue);
                        city = cityCode;
                    } else {

                        city = "";
                        cityView.setText(provinceName);
                    }
                }
            });
        }
        // Reopening preselects the current province and city codes, which restoreSavedCard may
        // have filled.
        cityPicker.showWithSelection(province, city);
        cityPicker.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * The dialog is created once, but its address is rebuilt on each open so the current bankName
     * and user name are used; it is sized with the factors 0.8 and 0.6, and its listener is
     * replaced each time.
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
            public void onCancel() {
            }

            @Override
            public void onKnow() {

                recordAction("AE00236");

            }
        });
        protocolDialog.show();
    }

    /**
     * Creates the SMS dialog once and re-arms it on every call: it sets the phone to the current
     * mobile, clears the error and replaces both listeners. Submitting a code calls submitBinding
     * with that code, and the get-code button calls it with an empty code.
     */
    private void showSmsDialog() {
        if (smsCodeDialog == null) {
            smsCodeDialog = new SmsCodeDialog2(activity, "1");
        }

        smsCodeDialog.setPhone(mobile);
        setSmsDialogState(false, "");

        smsCodeDialog.setGetCodeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsCodeDialog.clearInput();
                setSmsDialogState(false, "");
                // An empty code makes submitBinding either show this dialog again while a
                // countdown runs for the number, or send the request without a code.
                submitBinding("");

                recordAction("AE00239");
            }
        });

        smsCodeDialog.setListener(new SmsCodeDialog2.SmsCodeListener() {
            @Override
            public void onClose() {

                recordAction("AE00238");
            }

            @Override
            public void onSubmit(String code) {

                submitBinding(code);

                recordAction("AE00240");
            }
        });
        smsCodeDialog.show();
    }

    /**
     * Clears the error before dismissing so a reopened dialog starts clean; does nothing when the
     * dialog is not showing.
     */
    private void dismissSmsDialog() {
        if (smsCodeDialog != null && smsCodeDialog.isShowing()) {
            setSmsDialogState(false, "");
            smsCodeDialog.dismiss();
        }
    }

    /**
     * Loads the account's first saved bank record and, when there is one, fills every field, label
     * and state value from it, so an unchanged submit resends the same card. Without a record only
     * the add title is set.
     */
    void restoreSavedCard() {
        List<BankUserRrecord> bList = BankUserRrecord.find(BankUserRrecord.class, "accountId = ?", UserContext.getUser().getAccountId());
        if (bList != null && bList.size() > 0) {
            bankUserRecord = bList.get(0);
        }
        if (bankUserRecord == null) {
            m_title.setText(R.string.bank_bind_bank_my_title);
        } else {
            m_title.setText(R.string.bank_bind_bank_my_modify_title);
            // Setting cardNumber to the saved number makes checkCardNumber open the picker instead
            // of querying while the number is unchanged.
            cardNumber = bankUserRecord.bankNumber;
            bankName = bankUserRecord.bankName;
            cardNumberEdit.setText(bankUserRecord.bankNumber);
            bankNameView.setText(bankUserRecord.bankName);
            bankCode = bankUserRecord.bankCode;
            province = bankUserRecord.openProvince;
            city = bankUserRecord.openCity;
            // Falls back to the account's own mobile when the record holds no phone.
            mobile = StringUtils.isNotEmpty(bankUserRecord.phone) ? bankUserRecord.phone : UserContext.getUser().getMobile();
            mobileEdit.setText(mobile);
            String provinceName = LocalDataHelper.getAreaName(bankUserRecord.openProvince);
            String cityName = LocalDataHelper.getAreaName(bankUserRecord.openCity);
            StringBuilder value = new StringBuilder(provinceName).append(" ").append(cityName);
            // The city label is set only when the joined province and city names are not blank
            // after trimming.
            if (!StringUtils.isEmpty(value.toString().trim())) {
                cityView.setText(value.toString());
            }
            cardNumberEdit.clearFocus();
            mobileEdit.clearFocus();
            ActivityUtils.hideSoftInput(activity);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // In this branch a retcode of 200 counts as success; any other retcode decides how the SMS
        // dialog reacts.
        if (msg.what == 805306374) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;

            if (200 != result.retcode) {

                // This reply's msg is kept as platFlowNo for the next submission. A fresh code is
                // requested only when no countdown is running for this number.
                if (1220015 == result.retcode) {
                    showSmsDialog();
                    platFlowNo = result.msg;
                    if (smsCodeDialog != null && CountdownUtils.isExpired(mobile.concat("sms_bind_card_phone_code"))) {
                        smsCodeDialog.sendCode();
                    }
                } else if (1000007 == result.retcode) {

                    showSmsDialog();
                } else if (1920004 == result.retcode || 1920005 == result.retcode) {

                    showSmsDialog();
                    setSmsDialogState(true, result.msg);
                } else {

                    // Any other failure shows its msg as a toast and closes the dialog.
                    showToast(result.msg);
                    dismissSmsDialog();
                }
            } else {
                String uid = UserContext.getUser().getAccountId();
                // Builds the local record from the submitted values; bankUserRecord decides update
                // versus save, and only an update stamps the change time.
                BankUserRrecord record = new BankUserRrecord(uid, bankCode, cardNumber, bankName, bankType, province, city, mobile);
                if (bankUserRecord != null) {
                    showToastResource(R.string.bank_modify_success);
                    updateBankChangeTime();
                    record.update();
                } else {
                    showToastResource(R.string.bank_bind_success);
                    record.save();
                }
                // Resetting the countdown means the next empty-code submit for this number sends
                // the request again.
                CountdownUtils.resetExpireTime(mobile.concat("sms_bind_card_phone_code"));

                // The value passed to sendHomeUpdateBroadcast depends on fromSource, which comes from the
                // launching intent's "from" extra.
                if (fromSource == 2) {
                    UiUtils.sendHomeUpdateBroadcast(activity, 8);
                } else {
                    UiUtils.sendHomeUpdateBroadcast(activity, 3);
                }
                // bindSuccess must be true before finishWithResult runs so that the success path
                // is taken.
                bindSuccess = true;
                AppSettings.getInstance().put("IS_ADD_MY_BANK_FINISH", true);
                finishWithResult();
            }
        } else if (msg.what == 805306375) {
            showToastResource(R.string.base_network_error);
        } else if (msg.what == 805306372) {
            // This branch reads bankcode and cardType from the nested data item, defaulting to an
            // empty code and type 1 when the item is absent.
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode) {
                showToast(result.msg);
            } else {
                ResultItem data = (ResultItem) result.data.get("data");

                String bankcodereturn = "";
                int cardType = 1;
                if (data != null) {
                    bankcodereturn = data.getString("bankcode");
                    cardType = data.getInt("cardType");
                }

                // cardType 2 clears the label with the card-class tip, and a code missing from the
                // supported list clears it with the unsupported tip. Otherwise the name comes from
                // the adapter, for example a supported code fills both the label and bankCode.
                if (cardType == 2) {
                    showToastResource(R.string.bank_card_info_bank_class_tips);
                    bankNameView.setText("");
                    bankNameView.setHint(R.string.bank_bind_card_bank_hint);
                } else if (!supportAdapter.containsBankCode(bankcodereturn)) {
                    showToastResource(R.string.bank_card_info_bank_code_tips);
                    bankNameView.setText("");
                    bankNameView.setHint(R.string.bank_bind_card_bank_hint_tip);
                } else {
                    bankName = supportAdapter.findBankName(bankcodereturn);
                    bankNameView.setText(supportAdapter.findBankName(bankcodereturn));
                    bankCode = bankcodereturn;
                }
            }
        } else if (msg.what == 805306373) {
            // This message only opens the bank picker.
            showBankPicker();
        } else if (120 == msg.what) {
            // On success loadData runs again and now finds provinces and restores the saved card;
            // on failure the activity is closed.
            if ((Boolean) msg.obj) {
                dismissDialog();
                loadData();
            } else {
                showToast("初始化省市区数据失败，请退出应用重试");
                activity.finish();
            }
        } else if (268435570 == msg.what) {
            // On success the SMS dialog sends a code; the next branch only shows a server error.
            // Both dismiss the progress dialog first.
            dismissDialog();
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode) {
                showToast(result.msg);
            } else {
                if (smsCodeDialog != null) {
                    smsCodeDialog.sendCode();
                }
            }
        } else if (268435571 == msg.what) {
            dismissDialog();
            showToastResource(R.string.base_server_error_tip);
        }
    }

    /**
     * With fromSource 2, success opens VerifyActivity, passing 10, then finishes, and anything
     * else just finishes. Other sources always return RESULT_OK with an isSuccess extra carrying
     * bindSuccess, so callers must read that extra rather than the result code.
     */
    void finishWithResult() {
        ActivityUtils.hideSoftInput(activity);
        if (fromSource == 2) {
            if (bindSuccess) {
                FragmentFactory.openActivity(activity, VerifyActivity.class, 10);
                activity.finish();
            } else {
                activity.finish();
            }

        } else {
            Intent intent = new Intent();
            if (bindSuccess) {
                intent.putExtra("isSuccess", true);
            } else {
                intent.putExtra("isSuccess", false);
            }
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public void onBack() {
        // Back also goes through finishWithResult, so a back press reports isSuccess false unless
        // a bind has already succeeded.
        finishWithResult();
    }


    @Override
    protected void initViews() {
        // bankBindPresenter must be set here before onClick, checkCardNumber or submitBinding use
        // it.
        bankBindPresenter = ServiceRegistry.get(BankService.class);
        cardInfoPresenter = ServiceRegistry.get(ProfileApi.class);
    }

    @Override
    public void startStats() {
        // Uses the title text, which restoreSavedCard sets to the new or modify title.
        StatisFacade.onPageStart(this, getContext(), m_title.getText().toString());
    }

    /**
     * 校验银行卡
     */
    void checkCardNumber() {
        String cardNum = cardNumberEdit.getText().toString().trim();
        if (StringUtils.isEmpty(cardNum)) {
            showToastResource(R.string.bank_bind_card_number_hint);
            cardNumberEdit.requestFocus();
            return;
        }

        // A number different from the last one is remembered and queried, while a repeat opens the
        // bank picker instead. For example, entering "6222 0200" twice queries "62220200" once and
        // then shows the picker.
        cardNum = cardNum.replaceAll(" ", "");
        if (!cardNum.equals(cardNumber)) {
            cardNumber = cardNum;
            bankBindPresenter.queryBankInfo(cardNumber);
        } else {
            showBankPicker();
        }

    }

    void showCameraPermissionDialog() {
        // Built once; its OK button opens the app's system details screen, and onResume dismisses
        // the dialog once the camera permission has been granted there.
        if (cameraPermissionDialog == null) {
            cameraPermissionDialog = new AffirmCancelDialog(activity);
            cameraPermissionDialog.setMessageText(getString(R.string.permission_camera_dialog));
            cameraPermissionDialog.setOkButton(getString(R.string.base_set), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = UiUtils.getAppDetailsIntent(activity);
                    startActivity(intent);
                }
            });
        }
        cameraPermissionDialog.show();
    }

    void startOcrScan() {
        // Starts the OCR engine with its time key; each listed failure status shows its own toast.
        TStatus tStatus = ocrApi.TR_StartUP(activity, ocrApi.TR_GetEngineTimeKey());
        if (tStatus == TStatus.TR_TIME_OUT) {
            showToast("OCR 引擎过期");
        } else if (tStatus == TStatus.TR_FAIL) {
            showToast("OCR 引擎初始化失败");
        } else if (tStatus == TStatus.TR_BUILD_ERR) {
            showToast("OCR 引擎绑定失败");
        }
        // engineType and extraParam are static fields of CaptureActivity, so they are set before
        // the scanner starts.
        CaptureActivity.engineType = TengineID.TIDBANK;
        CaptureActivity.extraParam = "";
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("engine", ocrApi);
        startActivityForResult(intent, CaptureActivity.REQUEST_CODE_SCAN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        // The scanner reports success with REQUEST_CODE_SCAN as both the request and the result
        // code.
        if (resultCode == CaptureActivity.REQUEST_CODE_SCAN && requestCode == CaptureActivity.REQUEST_CODE_SCAN) {
            Intent intent = new Intent(activity, BankORCResultActivity.class);
            intent.putExtra("EXTRA_KEY_RESULT", (CardInfo) data.getSerializableExtra("cardinfo"));
            startActivityForResult(intent, 110);
            return;
        }

        // Manual-input results are ignored, leaving the field for the user to type.
        if (resultCode == TRCardScan.RESULT_MANUAL_INPUT) {
            return;
        }
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            final String number = data.getStringExtra("bankNumber").replaceAll(" ", "");
            cardNumberEdit.setText(number);
            UiUtils.moveCursorToEnd(cardNumberEdit);
            // When the bankClass extra equals the literal here, the bank label is cleared with the
            // card-class tip and no query runs. Otherwise the number is remembered and queried 300
            // ms later through the handler.
            if ("贷记卡".equals(data.getStringExtra("bankClass"))) {
                showToastResource(R.string.bank_card_info_bank_class_tips);
                bankNameView.setText("");
                bankNameView.setHint(R.string.bank_bind_card_bank_hint_tip);
            } else {
                // Remembering the number first means a later checkCardNumber on the same number
                // goes straight to the picker.
                cardNumber = number;
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bankBindPresenter.queryBankInfo(number);
                    }
                }, 300);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id; each branch records its tracking code after doing its action.
        switch (v.getId()) {
            case R.id.header_back:
                onBack();

                recordAction("AE00043");
                break;

            case R.id.header_faq:

                Bundle bundle = new Bundle();
                bundle.putString("title", activity.getString(R.string.h5_help_detail));
                bundle.putString("url", ConfigStore.getString("faq_credit_bank_url"));
                UiUtils.startActivitySafely(activity, WebActivity.class, bundle, false);
                recordAction("AE00217");
                break;

            case R.id.iv_bank_binding_fragment_open_camera:
                ActivityUtils.hideSoftInput(activity);
                int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
                // Without camera permission the request uses code 6, which
                // onRequestPermissionsResult handles by starting the scan on grant.
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CAMERA},
                            6);
                } else {
                    startOcrScan();
                }
                recordAction("AE00044");
                break;

            case R.id.bank_bind_fragment_picker_bank:
                ActivityUtils.hideSoftInput(activity);
                cardNumberEdit.clearFocus();
                mobileEdit.clearFocus();
                // The bank label does not open the picker directly; checkCardNumber chooses
                // between a lookup and the picker and needs a non-empty card number.
                checkCardNumber();
                recordAction("AE00045");
                break;

            case R.id.bank_bind_fragment_picker_city:
                ActivityUtils.hideSoftInput(activity);
                cardNumberEdit.clearFocus();
                mobileEdit.clearFocus();
                showCityPicker();
                recordAction("AE00046");
                break;

            case R.id.ll_archive_agree_checkbox:
            case R.id.archive_agree_checkbox:
                // The row and the image share one toggle, and its selected state is what
                // submitBinding checks.
                if (agreeCheckbox.isSelected()) {
                    agreeCheckbox.setSelected(false);
                } else {
                    agreeCheckbox.setSelected(true);
                }

                recordAction("AE00234");
                break;
            case R.id.archive_agree_checkbox_text:
                cardNumberEdit.clearFocus();
                showProtocolDialog();
                recordAction("AE00235");
                break;

            case R.id.bank_bind_fragment_save:
                cardNumberEdit.clearFocus();
                mobileEdit.clearFocus();

                // Save submits with no code; while a countdown runs for the validated mobile this
                // only reopens the SMS dialog.
                submitBinding("");

                recordAction("AE00047");
                break;

            case R.id.tv_why_fail:
                bundle = new Bundle();
                bundle.putString("title", activity.getString(R.string.h5_help_detail));
                bundle.putString("url", ConfigStore.getString("faq_bankcard_fail_url"));
                UiUtils.startActivitySafely(activity, WebActivity.class, bundle, false);

                recordAction("AE00048");
                break;

            case R.id.tv_support_bank:
                if (supportBankDialog != null && supportBankDialog.isShowing()) { //避免重复弹出银行支持dialog
                    supportBankDialog.dismiss();
                }
                // The support dialog is created once and reused with supportAdapter.
                if (supportBankDialog == null) {
                    supportBankDialog = new BankSupportDialog(activity, supportAdapter);
                }
                supportBankDialog.show();

                recordAction("AE00237");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept. findViews must run before loadData, because
        // loadData writes into those views.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_add_bank_my, null);
            findViews();
            loadData();
        } else {
            // On re-creation the kept view is first detached from its old parent, since a view can
            // have only one parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Drops the popup references and closes the SMS dialog if it is showing, clearing its
        // error.
        super.onDestroy();
        if (bankPicker != null) {
            bankPicker = null;
        }
        if (cityPicker != null) {
            cityPicker = null;
        }

        if (tempDialog != null) {
            tempDialog = null;
        }
        dismissSmsDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 6 is handled here. A permanent denial shows the settings dialog, a
        // plain denial asks again at once, and a grant starts the scan. An empty result array,
        // which Android returns for an interrupted request, is ignored.
        if (requestCode == 6) {
            if (grantResults.length != 0) {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    boolean isPermanentlyDenied = PermissionUtils.isPermanentlyDenied(activity, permissions[0]);
                    if (isPermanentlyDenied) {
                        showCameraPermissionDialog();
                    } else {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.CAMERA},
                                6);
                    }
                } else {
                    startOcrScan();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from settings with the camera granted closes the permission dialog; the scan
        // does not start until the camera is tapped again.
        if (cameraPermissionDialog != null && cameraPermissionDialog.isShowing()) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                cameraPermissionDialog.dismiss();
            }
        }
    }
}
