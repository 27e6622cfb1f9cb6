/*
 * Drives the withdrawal screen: it shows the amount from the launching intent, the bank card tail
 * and the fee rate, lets the user pick a purpose, request an SMS code and tick an agreement, then
 * submits a loan request. Submission runs as a chain: submit validates the inputs,
 * showUserTipDialog shows the fee estimate, and checkCashPassword either opens the password dialog
 * to set a password or asks the server to verify the SMS code. The successful reply to that check
 * opens the password dialog, and a six-digit entry there calls applyLoan. Server replies arrive in
 * onMessage, keyed by msg.what. The fields smsCode, purposeCode, retrySubmit and needAgree carry
 * state between these steps. A per-day error count stored locally blocks SMS requests and
 * submissions once it reaches 5.
 */
package com.taldania.finance.activity.fragment.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.SecurityActivity;
import com.taldania.finance.activity.VerifyActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.user.DefaultSettings;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.dao.CashPurposeRecord;
import com.taldania.finance.dao.DrawingsErrorRecord;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.helper.Callback;
import com.taldania.finance.helper.PermissionUtils;
import com.taldania.finance.account.LoanView;
import com.taldania.finance.sms.ProfileApi;
import com.taldania.finance.model.HomeStatusInfo;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.DateUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.utils.CountdownUtils;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.utils.SmsCountDownTimer;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.AffirmCancelDialog;
import com.taldania.finance.view.AffirmDialog;
import com.taldania.finance.view.ClearEditText;
import com.taldania.finance.view.PurposePickerPopup;
import com.taldania.finance.view.SetPasswordDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的提款
 */
public class DrawingsMyFragment extends BaseHomeFragment implements OnClickListener {

    /**
     * Set in initParams from the launching intent's double extra "borrowMoney", truncated toward
     * zero, e.g. 1999.9 becomes 1999; stays 0 when the intent has no such extra.
     */
    private int borrowMoney = 0;// 我的借款金额
    private TextView tvAccount; // 银行卡
    private TextView tvPurpose;// 用途
    private ClearEditText etSmsCode;
    private TextView tvGetSmsCode;

    private View rootView;
    private Activity activity;
    private LoanView loanView;
    private ProfileApi profileApi;

    private SmsCountDownTimer smsTimer;
    private TextView tvWhyFail;
    private SetPasswordDialog passwordDialog;

    private ArrayList<CashPurposeRecord> purposeRecords;
    private PurposePickerPopup purposePopup;

    /**
     * Null until the purpose popup reports a selection; it is passed as-is to applyLoan and used
     * to preselect the popup's row.
     */
    private String purposeCode;// 提款用途
    /**
     * Trimmed SMS code captured by submit; checkCashPassword sends this field for verification, so
     * submit must run before it.
     */
    private String smsCode;// 验证码

    private TextView cbAgree;// 同意委托协议
    /**
     * True when the server's iscostagree flag is false, and then submit refuses to go on until
     * cbAgree is selected. Stays false when no card number is present, since setupContent sets it
     * only inside that branch.
     */
    private boolean needAgree;// 是否需要同意

    private TextView tvServiceTip;// 手续费提示
    private TextView tvDrawingsAmount;
    private TextView tvBankCard;

    /**
     * True only for a resubmission from the wrong-password dialog, which makes submit skip the fee
     * tip dialog and go straight to checkCashPassword; each tap on the submit button resets it to
     * false.
     */
    private boolean retrySubmit = false;

    /**
     * profileApi sends and verifies SMS codes and loanView submits the loan; both come from the
     * service registry.
     */
    @Override
    protected void initViews() {
        // 服务
        profileApi = ServiceRegistry.get(ProfileApi.class);
        loanView = ServiceRegistry.get(LoanView.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls so the form keeps its input when the fragment's
        // view is recreated; initialization runs only on the first call.
        if (rootView == null) {
            activity = getActivity();

            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_drawings_my, null);

            // 初始化参数
            initParams();

            // 绑定事件
            bindViews();

            // 填装数据
            setupContent();
        } else {
            // 移除parent原有view，避免parent由变化时引发异常
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // A View can have only one parent, and adding one that is still attached throws
            // IllegalStateException, so the cached view is detached from its old container first.
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initParams() {
        // homeStatusInfo is a base-class field; when it is unset, the value handed over under
        // "HOME_STATUS_INFO" is read and then removed, so it is consumed only once.
        if (homeStatusInfo == null) {
            homeStatusInfo = (HomeStatusInfo) AppSettings.getInstance().get("HOME_STATUS_INFO");
            AppSettings.getInstance().remove("HOME_STATUS_INFO");
        }

        // Without status info the screen closes; onCreateView still runs bindViews and
        // setupContent afterwards, which is why setupContent checks for null itself.
        if (homeStatusInfo == null) {
            showDialog("参数丢失");
            activity.finish();
        } else {
            Intent intent = activity.getIntent();
            if (intent != null) {
                borrowMoney = (int) intent.getDoubleExtra("borrowMoney", 0);
            }

            // Copies every stored purpose record into a fresh list that the popup is built from; a
            // null or empty result leaves the list empty.
            purposeRecords = new ArrayList<CashPurposeRecord>();
            List<CashPurposeRecord> list = CashPurposeRecord.listAll(CashPurposeRecord.class);
            if (list != null && list.size() > 0) {
                for (CashPurposeRecord record : list) {
                    purposeRecords.add(record);
                }
            }
        }
    }

    private void bindViews() {
        // 标题渲染
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.drawings_my_child_title);

        // 初始化控件
        tvDrawingsAmount = (TextView) rootView.findViewById(R.id.tv_drawings_money); // 我的提款
        // 同意委托协议
        cbAgree = (TextView) rootView.findViewById(R.id.archive_agree_checkbox);
        cbAgree.setOnClickListener(this);
        // 委托扣款协议
        rootView.findViewById(R.id.archive_standard_cargo_protocol).setOnClickListener(this);
        // 用途
        tvPurpose = (TextView) rootView.findViewById(R.id.tv_drawings_my_user);
        tvPurpose.setOnClickListener(this);
        // 验证码
        etSmsCode = (ClearEditText) rootView.findViewById(R.id.et_sms_code);
        // 获取验证码
        tvGetSmsCode = (TextView) rootView.findViewById(R.id.tv_get_sms_code);
        tvGetSmsCode.setOnClickListener(this);
        // 银行卡号
        tvAccount = (TextView) rootView.findViewById(R.id.tv_drawings_account);
        tvAccount.setOnClickListener(this);
        // 失败原因
        tvWhyFail = (TextView) rootView.findViewById(R.id.tv_why_fail);
        tvWhyFail.setOnClickListener(this);
        // 提交
        rootView.findViewById(R.id.tv_drawings_submit).setOnClickListener(this);
        // 提款手续费
        rootView.findViewById(R.id.iv_commission).setOnClickListener(this);
        tvBankCard = (TextView) rootView.findViewById(R.id.tv_drawings_bank_card);
        // 提款手续费提示
        tvServiceTip = (TextView) rootView.findViewById(R.id.tv_service_tip);
    }

    @Override
    public void onClick(View v) {
        // Each branch handles one clickable view and then logs a fixed action code with
        // recordAction.
        int viewId = v.getId();
        if (viewId == R.id.header_back) {
            onBack();
            recordAction("AE00143");
        } else if (viewId == R.id.tv_drawings_my_user) { // 用途选择
            ActivityUtils.hideSoftInput(activity);
            showPurposePicker();
            recordAction("AE00144");
        } else if (viewId == R.id.tv_get_sms_code) {
            // 隐藏键盘
            ActivityUtils.hideSoftInput(activity);

            // Same daily limit as checkCashPassword: at 5 or more recorded errors today, no new
            // code is requested.
            int errorCount = getTodayErrorCount();
            if (errorCount >= 5) {
                // 今天错误次数达5次以上，不能再提款
                showMaxErrorDialog();
            } else {
                String purpose = tvPurpose.getText().toString();
                // The purpose TextView keeps its placeholder text until a purpose is picked, so a
                // match with that string means nothing was chosen.
                if (getString(R.string.drawings_my_money_use_tips).equals(purpose)) {
                    showToastResource(R.string.drawings_my_money_use_null);
                    return;
                }

                // 检查短信读取权限
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_SMS}, 3);
                } else {
                    requestSmsCode();
                    PermissionUtils.startDeviceService(activity, 1);
                }
            }
            recordAction("AE00145");
        } else if (viewId == R.id.tv_drawings_submit) { // 提交
            // A tap on the button always counts as a fresh submission, so the fee tip dialog is
            // shown again.
            retrySubmit = false;
            submit();
            recordAction("AE00146");
        } else if (viewId == R.id.iv_commission) { // 计算提款费用
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.h5_rate_calculate_title));
            bundle.putString("url", ConfigStore.getString("rate_calculate_url"));
            UiUtils.startActivitySafely(activity, WebActivity.class, bundle, false);
            recordAction("AE00147");
        } else if (viewId == R.id.archive_agree_checkbox) {// 同意委托协议
            // The TextView's selected state serves as the checkbox value that submit reads.
            if (cbAgree.isSelected()) {
                cbAgree.setSelected(false);
            } else {
                cbAgree.setSelected(true);
            }
            recordAction("AE00148");
        } else if (viewId == R.id.archive_standard_cargo_protocol) { // 委托扣款协议
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("title", activity.getString(R.string.more_protocol_lable));
            intent.putExtra("url", ConfigStore.getString("standard_relief_url"));
            startActivity(intent);
            recordAction("AE00149");
        } else if (viewId == R.id.tv_drawings_account) { // 银行卡
            FragmentFactory.openActivity(activity, VerifyActivity.class, 10);
            recordAction("AE00150");
        } else if (viewId == R.id.tv_why_fail) { // 失败原因
            // 跳转到常见问题H5
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("title", activity.getString(R.string.h5_help_detail));
            intent.putExtra("url", ConfigStore.getString("faq_loan_fail_url"));
            startActivity(intent);
            recordAction("AE00151");
        }
    }

    private void showPurposePicker() {
        // The popup is built once from purposeRecords; its listener stores the chosen code and
        // replaces the placeholder text, which is what the purpose checks in onClick and submit
        // look for.
        if (purposePopup == null) {
            purposePopup = new PurposePickerPopup(activity, purposeRecords);
            purposePopup.setOnPurposeSelectedListener(new PurposePickerPopup.OnPurposeSelectedListener() {
                @Override
                public void onPurposeSelected(String code, String purpose) {
                    purposeCode = code;
                    tvPurpose.setText(purpose);
                    tvPurpose.setTextColor(getResources().getColor(R.color.black_general_title));
                }
            });
        }

        // Preselects the current code on every show so a reopened picker reflects the last choice;
        // before any choice the code is null.
        purposePopup.selectByCode(purposeCode);
        purposePopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 设置页面显示内容
     */
    void setupContent() {
        // 提款手续费% 默认为DefaultSettings里的值
        String drawingsRate = StringUtils.formatRate(DefaultSettings.feeRate);
        // The default rate from DefaultSettings is formatted by StringUtils.formatRate and
        // inserted into the tip template.
        String feeTip = String.format(getString(R.string.drawings_commission_tip), drawingsRate);
        tvServiceTip.setText(feeTip);
        // 我的提款
        tvDrawingsAmount.setText(StringUtils.formatMoney(borrowMoney));
        if (homeStatusInfo == null) {
            return;
        }
        // 银行卡号
        String cardNumber = homeStatusInfo.withDrawal.bankkNumber;
        String bankName = homeStatusInfo.withDrawal.bankName;
        if (!StringUtils.isEmpty(cardNumber)) {
            // 银行卡号 尾号
            String lastFour = StringUtils.substringFrom(cardNumber, cardNumber.length() - 4);
            tvBankCard.setVisibility(View.GONE);
            tvAccount.setText(bankName + "（尾号:" + lastFour + "）");
            // 提款协议
            needAgree = homeStatusInfo.withDrawal.iscostagree;
            // The flag is inverted: iscostagree true hides the agreement layout and requires no
            // tick.
            needAgree = !needAgree;
            if (needAgree) {
                rootView.findViewById(R.id.archive_agree_protocol_layout).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.archive_agree_protocol_layout).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);

        // 动态密码返回
        if (msg.what == 268435462) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            // On retcode 200 a fresh expiry is saved under "sms_apply_withdrawal_password" before
            // the countdown starts, so onResume can restart the same countdown from that key.
            if (200 != result.retcode) {
                showToast(result.msg);
            } else {
                // 验证码倒计时
                CountdownUtils.saveDefaultExpireTime("sms_apply_withdrawal_password");
                smsTimer = CountdownUtils.startSingleCountdown(tvGetSmsCode, "sms_apply_withdrawal_password");
                smsTimer.start();
                showToast(UiUtils.getDynamicCodeSuccessText(activity, UserContext.getUser().getMobile()));
            }
        } else if (msg.what == 268435463) {
            showToastResource(R.string.base_server_error_tip);
        } else if (msg.what == 1048577) { // 借款
            // Known error codes get dedicated dialogs; any other non-200 code is shown as a toast
            // with the server's message.
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode) {
                // 错误码
                if (result.retcode == 1120002) {
                    // 密码错误
                    showErrorDialog(result.msg);
                } else if (result.retcode == 1120006) {
                    // 额度改变
                    showAmountChangedDialog();
                } else if (result.retcode == 1120007) {
                    // 开户提示
                    showOpenAccountDialog();
                } else if (result.retcode == 1120008) {
                    // 显示错误次数达最大值
                    showMaxErrorDialog();
                } else {
                    showToast(result.msg);
                }
            } else {
                // 隐藏键盘
                ActivityUtils.hideSoftInput(activity);
                // 清除验证码倒计时
                CountdownUtils.resetExpireTime("sms_apply_withdrawal_password");
                ConfigStore.put("is_show_apply_drawings_fragment", false);
                // 通知首页刷新
                UiUtils.sendHomeUpdateBroadcast(activity, 3);
                activity.finish();
            }
        } else if (msg.what == 1048578) {
            showToastResource(R.string.base_server_error_tip);
        } else if (msg.what == 268435475) { // 短信
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            // On success the password dialog opens with true, the value used when a cash password
            // is already set; checkCashPassword passes false when none is set.
            if (200 != result.retcode) {
                showToast(result.msg);
            } else {
                // 显示密码窗口
                showPasswordDialog(true);
            }
        } else if (msg.what == 268435476) {
            showToastResource(R.string.base_server_error_tip);
        }
    }

    /**
     * 显示密码窗口
     */
    void showPasswordDialog(boolean anim) {
        // The dialog is created once and reused; the amount is set only at creation, which holds
        // because borrowMoney is not changed after initParams.
        if (passwordDialog == null) {
            passwordDialog = new SetPasswordDialog(activity);
            passwordDialog.setAmount(borrowMoney);
            passwordDialog.setConfirmListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Opens SecurityActivity with request code 21; if cashpass_flag is 1 when this
                    // screen resumes, onResume dismisses this dialog.
                    FragmentFactory.openActivity(activity, SecurityActivity.class, 21);
                }
            });
            passwordDialog.setListener(new SetPasswordDialog.OnPasswordCompleteListener() {
                @Override
                public void onPasswordComplete(String password) {
                    // Only a numeric entry of exactly six characters submits; anything else leaves
                    // the dialog open. The SMS code is reread from the field, and the loan is
                    // applied with fixed extra arguments "2", "1" and "0".
                    if (StringUtils.isNumeric(password) && password.length() == 6) {
                        String smsCode = etSmsCode.getText().toString();
                        passwordDialog.dismiss();
                        // 提交
                        showDialogRes(R.string.base_dialog_text_submit);
                        loanView.applyLoan(0, borrowMoney, password, purposeCode, smsCode, "2", "1", "0");
                    }
                }
            });
        }
        // Each show sets the mode again and clears earlier input, so a retry starts empty.
        passwordDialog.switchMode(anim);
        passwordDialog.clearPassword();
        passwordDialog.show();
    }

    /**
     * 显示提款提示
     */
    void showUserTipDialog() {
        final AffirmDialog dialog = new AffirmDialog(activity);
        // Fee estimate is borrowMoney times feeRate, truncated to int, e.g. 5000 at a rate of 0.01
        // gives 50.
        String tips = String.format(getString(R.string.drawings_dialog_user_tips), String.valueOf((int) (borrowMoney * DefaultSettings.feeRate)));
        dialog.setMessageText(tips);
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setCloseLeftVisible(true);
        dialog.setCancelable(true);
        dialog.setOkButton(getString(R.string.drawings_dialog_btn1), new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // 检查密码可用情况
                checkCashPassword();
            }
        });
        dialog.show();
    }

    /**
     * 检查密码可用情况
     */
    void checkCashPassword() {
        // "cashpass_flag" 0, also the default, means no cash password; DrawingsPasswordFragment
        // writes 1 after it saves one.
        int isSet = ConfigStore.getInt("cashpass_flag", 0);
        if (isSet == 0) {
            // 没有设置提款密码，则弹出设置密码的窗口
            showPasswordDialog(false);
        } else {
            // 隐藏键盘
            ActivityUtils.hideSoftInput(activity);

            int errorCount = getTodayErrorCount();
            if (errorCount >= 5) {
                // 今天错误次数达5次以上，不能再提款
                showMaxErrorDialog();
            } else {
                showDialogRes(R.string.base_dialog_text_request);
                // Verifies the smsCode field captured by submit; the reply arrives in onMessage
                // and, on success, opens the password dialog.
                profileApi.verifySmsCode(0, UserContext.getUser().getMobile(), 9, smsCode);
            }
        }
    }

    @Override
    public void onBack() {
        ActivityUtils.hideSoftInput(activity);
        activity.finish();
    }

    /**
     * 错误提示
     */
    void showErrorDialog(String result) {
        // 提示：忘记密码，重试
        final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
        dialog.setTitleVisible(false);
        dialog.setMessageWithColor(result, R.color.black_general_label);
        dialog.setCancelButton(getString(R.string.drawings_my_forget_drawings_password_dialog_btn), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 去密码找回页面
                FragmentFactory.openActivity(activity, SecurityActivity.class, 20);
            }
        });
        dialog.setOkButton(getString(R.string.drawings_my_forget_drawings_password_dialog_retry), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The retry validates the inputs again but skips the fee tip.
                retrySubmit = true;
                submit();
            }
        });
        dialog.show();
    }

    /**
     * 提交借款
     */
    void submit() {
        String purpose = tvPurpose.getText().toString();

        // Validation order is purpose, then SMS code present, then at least 6 characters, then the
        // agreement; the first failure shows a toast and stops.
        if (getString(R.string.drawings_my_money_use_tips).equals(purpose)) {
            showToastResource(R.string.drawings_my_money_use_null);
        } else {
            smsCode = etSmsCode.getText().toString().trim();
            if (StringUtils.isEmpty(smsCode)) {
                showToastResource(R.string.drawings_my_sms_code_null);
                etSmsCode.requestFocus();
            } else if (smsCode.length() < 6) {
                showToastResource(R.string.drawings_my_sms_code_error);
                etSmsCode.requestFocus();
            } else if (needAgree && !cbAgree.isSelected()) {
                // 需要同意提款协议
                showToastResource(R.string.drawings_accept_the_agreement_tip);
            } else {
                if (retrySubmit) {
                    checkCashPassword();
                } else {
                    showUserTipDialog();
                }
            }
        }
    }

    /**
     * 发送验证码
     */
    void requestSmsCode() {
        String mobile = UserContext.getUser().getMobile();
        showDialogRes(R.string.base_dialog_text_request);
        profileApi.sendPhoneCode(0, mobile, 9);
    }

    /**
     * 获取该用户一天的错误次数
     */
    int getTodayErrorCount() {
        // Looks up the record for the current account whose day is today's yyyyMMdd form after
        // Integer.parseInt and String.valueOf. The first match's count is returned, or 0 when
        // there is none.
        List<DrawingsErrorRecord> records = DrawingsErrorRecord.find(DrawingsErrorRecord.class, "accountId = ? and day = ?", UserContext.getUser().getAccountId(), String.valueOf(Integer.parseInt(DateUtils.formatNow("yyyyMMdd"))));
        if (records.size() != 0) {
            DrawingsErrorRecord errorRecord = records.get(0);
            return errorRecord.errorCount;
        }

        return 0;
    }

    /**
     * 额度改变，请重新获取额度
     */
    void showAmountChangedDialog() {
        final AffirmDialog dialog = new AffirmDialog(activity);
        dialog.setMessageText("提款失败，系统检查您的额度已发生变化，请重试。");
        dialog.setMessageGravity(Gravity.LEFT);
        // It can't be dismissed by back or an outside touch, so the only way out is the button,
        // which refreshes the home screen and closes this one.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOkButton("获取额度", new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // 通知首页刷新
                UiUtils.sendHomeUpdateBroadcast(activity, 3);
                activity.finish();
            }
        });
        dialog.show();
    }

    /**
     * 显示错误次数达上限
     */
    void showMaxErrorDialog() {
        final AffirmDialog dialog = new AffirmDialog(activity);
        dialog.setMessageText(getString(R.string.drawings_dialog_max_error_count));
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setCancelable(true);
        dialog.setOkButton(getString(R.string.drawings_dialog_btn), new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示去开户
     */
    void showOpenAccountDialog() {
        // 需要清除本地档案
        UiUtils.clearUserRecords();

        final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
        dialog.setMessageText("提款失败，你已经太久没有使用示例金融了，请重新提交开户申请。");
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setCancelButton("立即开户", new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // 首页更改到开户显示页
                UiUtils.sendHomeUpdateBroadcast(activity, 7);
                activity.finish();
            }
        });
        dialog.setOkButton("取消", new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 权限申请结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as for an interrupted request, is ignored.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 3:
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // When denied permanently, a dialog is shown and the code is sent once it is
                    // done; any other denial sends the code right away. The device service starts
                    // only on a grant.
                    if (PermissionUtils.isPermanentlyDenied(activity, permissions[0])) {
                        // 永久拒绝授予权限，显示提示对话框
                        UiUtils.showPermissionDialog(activity, new Callback() {
                            @Override
                            public void onDone() {
                                requestSmsCode();
                            }
                        });
                    } else {
                        requestSmsCode();
                    }
                } else {
                    requestSmsCode();
                    PermissionUtils.startDeviceService(activity, 1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The previous timer is stopped and a new one is started from the stored expiry, so the
        // countdown keeps going after the user returns to this screen.
        if (smsTimer != null) {
            smsTimer.cancel();
            smsTimer = null;
        }

        etSmsCode.clearFocus();
        smsTimer = CountdownUtils.startSingleCountdown(tvGetSmsCode, "sms_apply_withdrawal_password");

        // 设置密码成功后，将密码设置窗口关闭
        int isSet = ConfigStore.getInt("cashpass_flag", 0);
        // When a password has been set while this screen was away, an open set-password dialog is
        // closed.
        if (isSet == 1 && passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
    }
}
