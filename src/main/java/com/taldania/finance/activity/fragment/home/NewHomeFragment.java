/*
 * Builds the home screen: the borrow amount, the interest and bank-card tips, and the borrow
 * button. onCreateView first derives actionStatus from homeStatusInfo.status, where 6 or 91 give 3
 * and anything else gives 1. loadHomeConfig then fills the views from a HomeConfigInfo taken from
 * AppSettings, else from LocalDataHelper, else from HomeDataParser. The borrow button is routed by
 * actionStatus: 1 goes to login or navigation, and 3 goes to confirmLoan. confirmLoan either shows
 * a too-frequent dialog or packs the withdrawal into a ProductInfo for the confirm-loan URL.
 * onResume starts the ad and tip scrolling, and onDestroy stops the ad scrolling.
 */
package com.taldania.finance.activity.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.LoginActivity;
import com.taldania.finance.activity.MainActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.model.HomeConfigInfo;
import com.taldania.finance.model.HomeStatusInfo;
import com.taldania.finance.model.PeriodInfo;
import com.taldania.finance.model.ProductInfo;
import com.taldania.finance.platform.util.CollectionUtils;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.sms.ProfileApi;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.BankCardUtils;
import com.taldania.finance.utils.HomeDataParser;
import com.taldania.finance.utils.LocalDataHelper;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.utils.UrlUtils;
import com.taldania.finance.view.AdvertisementRelativeLayoutAlone;
import com.taldania.finance.view.AffirmDialog;
import com.taldania.finance.view.RollingRelativeLayout;

import java.util.List;

/**
 * 新首页
 */
public class NewHomeFragment extends BaseHomeFragment implements OnClickListener {

    private Activity activity;
    /**
     * Cached layout. Non-null means bindViews, updateActionStatus and loadHomeConfig have already
     * run once.
     */
    private View rootView;

    private TextView borrowAmountText;
    private TextView interestTipsText;
    private TextView bankCardTipsText;
    private TextView goBorrowButton;
    private TextView topTipText;
    private TextView notWithdrawRemarkText;

    private View interestTipsLayout;
    private RollingRelativeLayout rollingView;

    private AdvertisementRelativeLayoutAlone adView;

    /**
     * Obtained in initViews, and used only when idcard_invalid_flag equals 1.
     */
    private ProfileApi idcardManager;

    /**
     * Shares its PeriodInfo objects with homeConfig, so the isSelected flags set in loadHomeConfig
     * are what getSelectedPeriod reads.
     */
    private List<PeriodInfo> periodInfoList;
    private HomeConfigInfo homeConfig;

    /**
     * Stays 0 unless actionStatus is 3 and the withdrawal credit line is at most 1000. It feeds
     * UiUtils.setSelectedTab and product.price.
     */
    private int selectedCreditLine = 0;// 被选中的最高额度
    private int displayAmount = 0;
    /**
     * updateActionStatus sets this only to 1 or 3. onBorrowClick and the loadHomeConfig switch
     * handle only those two values.
     */
    private int actionStatus = 1;// 动作状态

    /**
     * Shows the integer with a ¥ prefix and no grouping, so 800 becomes "¥800".
     */
    private void showAmount(int creditline) {
        borrowAmountText.setText("¥" + creditline);
    }

    private void bindViews() {
        borrowAmountText = (TextView) rootView.findViewById(R.id.tv_borrow_amount);
        interestTipsText = (TextView) rootView.findViewById(R.id.tv_interest_tips);
        bankCardTipsText = (TextView) rootView.findViewById(R.id.tv_bank_card_tips);
        goBorrowButton = (TextView) rootView.findViewById(R.id.tv_go_borrow);
        topTipText = (TextView) rootView.findViewById(R.id.tv_top_tip);
        notWithdrawRemarkText = (TextView) rootView.findViewById(R.id.tv_not_withdraw_remark);
        interestTipsLayout = rootView.findViewById(R.id.ll_interest_tips);
        rootView.findViewById(R.id.tv_go_calculator).setOnClickListener(this);
        rootView.findViewById(R.id.tv_go_borrow).setOnClickListener(this);

        adView = (AdvertisementRelativeLayoutAlone) rootView
                .findViewById(R.id.ad_rl_home);
        rollingView = (RollingRelativeLayout) rootView.findViewById(R.id.rolling_view);
        rollingView.applyMargin();
    }

    /**
     * Case 2 and the default both give 1, so only statuses 6 and 91 select the withdrawal mode 3.
     * A null homeStatusInfo also gives 1.
     */
    private void updateActionStatus() {
        if (homeStatusInfo != null) {
            switch (homeStatusInfo.status) {
                case 2:
                    actionStatus = 1;
                    break;
                case 6:
                case 91:
                    actionStatus = 3;
                    break;
                default:
                    actionStatus = 1;
                    break;
            }
        } else {
            actionStatus = 1;
        }

        Logger.debug("NewHomeFragment", "mActionStatus = " + actionStatus);
    }

    /**
     * The remark and button text are reset first so that a reused configuration starts clean. If
     * all three sources return null, nothing else runs: the amount is not shown, markFirstStart is
     * skipped and no id-card fetch happens.
     */
    private void loadHomeConfig() {
        notWithdrawRemarkText.setVisibility(View.GONE);
        goBorrowButton.setText(R.string.home_fragment_without_login_get_money);
        homeConfig = AppSettings.getInstance().getObject("home_config_info", HomeConfigInfo.class);
        if (homeConfig == null) {
            //从数据库读取
            Logger.info("NewHomeFragment", "load homeConfigInfo from database.");
            homeConfig = LocalDataHelper.loadHomeConfig();

            if (homeConfig == null) {
                Logger.info("NewHomeFragment", "load homeConfigInfo from assets.");
                homeConfig = HomeDataParser.loadHomeConfig();
            }
        }
        Logger.verbose("NewHomeFragment", "mHomeConfigInfo = " + homeConfig);
        if (homeConfig != null) {
            List<PeriodInfo> periods = homeConfig.periodInfoList;
            if (CollectionUtils.isNotEmpty(periods)) {
                for (PeriodInfo info : periods) {
                    // Marks each period whose number equals defaultPeriod. With numbers 7, 14 and
                    // 30 and a default of 14, only 14 is selected. If the default matches none of
                    // them, getSelectedPeriod returns 0.
                    info.isSelected = info.number == homeConfig.defaultPeriod;
                }
            }

            String btnTxt = ConfigStore.getString("home_button_txt");
            String notLoginBtnTxt = ConfigStore.getString("home_not_login_button_txt");
            // The logged-in text is used only for a logged-in user when it is non-empty. Otherwise
            // the not-logged-in text is used if it is non-empty, and failing both, the default set
            // at the top stays.
            if (StringUtils.isNotEmpty(btnTxt) && UserContext.isLoggedIn()) {
                goBorrowButton.setText(btnTxt);
            } else if (StringUtils.isNotEmpty(notLoginBtnTxt)) {
                goBorrowButton.setText(notLoginBtnTxt);
            }

            switch (actionStatus) {
                case 1:
                    if (StringUtils.isNotEmpty(homeConfig.rateTips)) {
                        interestTipsText.setText(homeConfig.rateTips);
                        interestTipsLayout.setVisibility(View.VISIBLE);
                    } else {
                        interestTipsLayout.setVisibility(View.GONE);
                    }
                    bankCardTipsText.setVisibility(View.INVISIBLE);
                    topTipText.setText(R.string.new_home_fragment_no_high_lable);

                    displayAmount = homeConfig.defalutCreditline;
                    break;

                case 3:
                    interestTipsLayout.setVisibility(View.GONE);
                    bankCardTipsText.setVisibility(View.VISIBLE);
                    topTipText.setText(R.string.new_home_fragment_can_use_lable);
                    // showSuccessPage can start a web activity while the view is still being
                    // created.
                    showBankCard();
                    showSuccessPage();
                    int creditLine = 0;
                    if (homeStatusInfo != null && homeStatusInfo.withDrawal != null) {
                        // The string "0" disables the borrow button. The remark view is shown only
                        // when the remark text is non-empty.
                        if ("0".equals(homeStatusInfo.withDrawal.isWithraw)) {
                            goBorrowButton.setEnabled(false);
                            String notWithdrawRemark = homeStatusInfo.withDrawal.notWithrawRamark;
                            if (StringUtils.isNotEmpty(notWithdrawRemark)) {
                                notWithdrawRemarkText.setVisibility(View.VISIBLE);
                                notWithdrawRemarkText.setText(notWithdrawRemark);
                            }
                        }
                        // The cast truncates the fraction. With a credit line of 1200.5, 1200 is
                        // displayed but selectedCreditLine stays 0; with 800, both values become
                        // 800.
                        creditLine = (int) homeStatusInfo.withDrawal.creditline;
                        if (creditLine <= 1000) {
                            selectedCreditLine = creditLine;
                        }
                    }
                    displayAmount = creditLine;
                    break;
            }

            showAmount(displayAmount);

            periodInfoList = homeConfig.periodInfoList;

            UiUtils.setSelectedTab(selectedCreditLine);

            markFirstStart();

            // A stored flag of 1 asks ProfileApi to fetch the id card info. Any other value,
            // including the default 0, skips it.
            int idInvalid = AppSettings.getInstance().getInt("idcard_invalid_flag", 0);
            if (idInvalid == 1) {
                idcardManager.fetchIdCardInfo();
            }
        }
    }

    //展示银行卡信息
    private void showBankCard() {
        if (homeStatusInfo != null && homeStatusInfo.withDrawal != null) {
            String bankNumber = homeStatusInfo.withDrawal.bankkNumber;
            String bankName = homeStatusInfo.withDrawal.bankName;
            if (!StringUtils.isEmpty(bankNumber)) {
                bankNumber = StringUtils.substringFrom(bankNumber, bankNumber.length() - 4);
                bankNumber = getString(R.string.drawings_bank_text) + bankName + "(尾号" + bankNumber + ")";
                bankCardTipsText.setText(bankNumber);
            }
        }
    }

    /**
     * Mode 1 sends a logged-out user to login and a logged-in user to navigate. Mode 3 goes to
     * confirmLoan. Each branch records its own action code.
     */
    private void onBorrowClick() {
        switch (actionStatus) {
            case 1:
                if (!UserContext.isLoggedIn()) {
                    goLogin();
                } else {
                    navigate(activity);
                }
                recordAction("AE00192");
                break;

            case 3:
                confirmLoan();
                recordAction("AE00193");
                break;
        }
    }

    /**
     * from is always 1. loginType 2 is added only when key_register_success has never been stored
     * in ConfigStore.
     */
    private void goLogin() {
        Bundle bundle = new Bundle();
        bundle.putInt("from", 1);

        if (!ConfigStore.contains("key_register_success")) {
            bundle.putInt("loginType", 2);
        }

        UiUtils.startActivitySafely(activity, LoginActivity.class, bundle, false);
    }

    /**
     * Returns the number of the first selected non-null period. It returns 0 for a null or empty
     * list or when no period is selected.
     */
    private int getSelectedPeriod() {
        if (CollectionUtils.isNotEmpty(periodInfoList)) {
            for (PeriodInfo info : periodInfoList) {
                if (info != null) {
                    if (info.isSelected) {
                        return info.number;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Requires a logged-in user and the showSuccess flag. The URL is apply_success_url followed by
     * "?applyamount=" and homeStatusInfo.money formatted by StringUtils.formatMoney, and it opens
     * full screen.
     */
    private void showSuccessPage() {
        if (UserContext.isLoggedIn() && homeStatusInfo != null && homeStatusInfo.withDrawal != null) {
            boolean isShowSuccessPage = homeStatusInfo.withDrawal.showSuccess;
            Logger.verbose("NewHomeFragment", "显示开户成功H5页面" + isShowSuccessPage);
            if (isShowSuccessPage) {
                Bundle bundle = new Bundle();
                String afterLoanUrl = ConfigStore.getString("apply_success_url");
                String loanAmount = StringUtils.formatMoney(homeStatusInfo.money);
                bundle.putString("url", afterLoanUrl.concat("?applyamount=").concat(loanAmount));
                bundle.putBoolean("isfull", true);
                UiUtils.startActivitySafely(getContext(), WebActivity.class, bundle, false);
            }
        }
    }

    /**
     * isDayWithdraw false shows the dialog with the server's content text. Otherwise the
     * confirm-loan page is opened. Nothing happens without withDrawal.
     */
    public void confirmLoan() {
        if (homeStatusInfo != null && homeStatusInfo.withDrawal != null) {
            if (!homeStatusInfo.withDrawal.isDayWithdraw) {// 提现次数超限
                showFrequentTipsDialog(homeStatusInfo.withDrawal.content);
            } else {
                jumpConfirmLoan();
            }
        }
    }

    @Override
    protected void onMessage(final Message msg) {
        super.onMessage(msg);
        // The first code refreshes the ads. The second closes the dialog and passes msg.obj, cast
        // to DynaCommonResult, to HomeDataParser.saveIdCard.
        if (msg.what == 6666666) {
            adView.refreshAds();
        } else if (msg.what == 268435495) {
            dismissDialog();
            HomeDataParser.saveIdCard((DynaCommonResult) msg.obj);
        }
    }

    /**
     * 进入确认借款
     */
    void jumpConfirmLoan() {
        // Needs a "home_confirm_loan_url" entry in showNextMap and does nothing without one. The
        // ProductInfo only carries values into UrlUtils.appendWithdrawParams; its price is
        // selectedCreditLine, which is 0 when the credit line was above 1000.
        if (homeStatusInfo != null && homeStatusInfo.withDrawal != null) {
            if (homeStatusInfo.showNextMap != null) {
                HomeStatusInfo.ShowNext showNext = homeStatusInfo.showNextMap.get("home_confirm_loan_url");
                if (showNext != null) {
                    String url = showNext.url;

                    ProductInfo product = new ProductInfo();
                    product.selected = homeStatusInfo.withDrawal.isDayWithdraw;
                    product.title = homeStatusInfo.withDrawal.content;
                    product.price = selectedCreditLine;
                    product.code = homeStatusInfo.withDrawal.bankLogo;
                    product.name = homeStatusInfo.withDrawal.bankName;
                    product.desc = BankCardUtils.getLastFourDigits(homeStatusInfo.withDrawal.bankkNumber);
                    product.quantity = getSelectedPeriod();

                    url = UrlUtils.appendWithdrawParams(url, product);
                    // Type 1 opens the parameterised URL in WebActivity, with
                    // drawings_my_child_title when showNext.title is empty. Any other type hands
                    // showNext.url to an ACTION_VIEW intent.
                    if (showNext.type == 1) {
                        final Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        bundle.putString("title",
                                StringUtils.isEmpty(showNext.title) ? activity.getString(R.string.drawings_my_child_title) : showNext.title);
                        UiUtils.startActivitySafely(activity, WebActivity.class, bundle, false);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(showNext.url));
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * An empty or null content falls back to the drawings_frequently_tips string.
     */
    void showFrequentTipsDialog(String content) {
        final AffirmDialog dialog = new AffirmDialog(activity);
        if (StringUtils.isNotEmpty(content)) {
            dialog.setMessageText(content);
        } else {
            dialog.setMessageText(getString(R.string.drawings_frequently_tips));
        }
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setOkButton(getString(R.string.drawings_dialog_btn),
                new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    @Override
    protected void initViews() {
        idcardManager = ServiceRegistry.get(ProfileApi.class);
    }


    /**
     * 标记首页首次启动，有升级弹框时跳过
     */
    void markFirstStart() {
        if (!AppSettings.getInstance().getBoolean("IS_SHOW_VERSION_DIALOG") &&
                !AppSettings.getInstance().getBoolean("IS_SYSTEM_UPDATE_SHOW")) {
            boolean isFirstStart = ConfigStore.getBoolean("is_first_start_home", true);
            if (actionStatus == 1 && isFirstStart) {
                ConfigStore.put("is_first_start_home", false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_go_calculator) {
            final Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.new_home_fragment_rate_label));
            bundle.putString("url", ConfigStore.getString("rate_calculate_url"));
            UiUtils.startActivitySafely(activity, WebActivity.class, bundle, false);
            recordAction("AE00194");
        } else if (id == R.id.tv_go_borrow) {
            onBorrowClick();
        }
    }

    /**
     * The order matters: bindViews must assign the views before loadHomeConfig writes them, and
     * updateActionStatus must set actionStatus before loadHomeConfig switches on it.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_new_home, null);

            bindViews();

            updateActionStatus();

            loadHomeConfig();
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
        // The null check covers a fragment destroyed before onCreateView assigned adView.
        if (adView != null) {
            adView.stopAutoScroll();
        }
    }

    /**
     * Assumes onCreateView has already set adView and rollingView, and that the host activity is a
     * MainActivity, because of the cast.
     */
    @Override
    public void onResume() {
        super.onResume();
        adView.startAutoScroll();
        rollingView.refreshTips();  //轮播数据
        ((MainActivity) activity).setTranslucentStatus(false);
    }
}
