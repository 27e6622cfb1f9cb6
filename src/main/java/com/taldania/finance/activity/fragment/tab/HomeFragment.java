/*
 * The home tab lets the user pick a loan amount and then sends them on to apply. A seek bar with
 * 46 positions maps to amounts from 500 to 5000 in steps of 100, and each change shows the amount
 * and the repayment from UiUtils.withRate. The borrow button sends a logged-in user to the first
 * unfinished step of the profile in ArchivesActivity, and anyone else to login. The steps are held
 * in statusList, where 2 means finished and 0 does not. statusList is built by initStatusList or
 * fillStatusList, or replaced in onResume from AppSettings. The root view is built once and
 * reused.
 */
package com.taldania.finance.activity.fragment.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.activity.ArchivesActivity;
import com.taldania.finance.activity.HomeSildeActivity;
import com.taldania.finance.activity.LoginActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.activity.fragment.home.BaseHomeFragment;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.model.HomeStatusInfo;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.AdvertisementRelativeLayout;

import java.util.ArrayList;

public class HomeFragment extends BaseHomeFragment implements View.OnClickListener {

    // 借贷金额
    private TextView borrowAmountText;
    // 还款金额
    private TextView repaymentAmountText;
    // 借款金额的seekBar
    private SeekBar borrowAmountSeekBar;
    // 广告轮播
    private AdvertisementRelativeLayout adLayout;
    // 存放金额的list
    private ArrayList<Integer> amountList = new ArrayList<>();
    // 金额list的个数
    private int amountCount = 0;
    // 当前选中的金额
    private int selectedAmount = 0;
    // 保存跳转
    private Bundle extras = new Bundle();
    // 状态list
    private ArrayList<Integer> statusList = new ArrayList<>();
    // 是否设定默认借款金额
    private boolean useDefaultAmount = true;
    /**
     * Captured from getActivity() when the view is first built, and used to start every activity
     * this fragment launches.
     */
    private Activity activity;
    /**
     * Inflated once in onCreateView and kept across later onCreateView calls, so the fields bound
     * to it stay valid.
     */
    private View rootView;

    /**
     * Must run before initAmounts, which writes to these views. setMax(45) gives progress values 0
     * to 45, one for each of the 46 amounts initAmounts builds.
     */
    private void bindViews() {
        borrowAmountText = (TextView) rootView.findViewById(R.id.tv_borrow_amount);
        borrowAmountSeekBar = (SeekBar) rootView.findViewById(R.id.seek_borrow_amount);
        repaymentAmountText = (TextView) rootView.findViewById(R.id.tv_repayment_amount);
        rootView.findViewById(R.id.tv_go_calculator).setOnClickListener(this);
        rootView.findViewById(R.id.tv_go_borrow).setOnClickListener(this);
        borrowAmountSeekBar.setOnSeekBarChangeListener(seekBarListener);
        borrowAmountSeekBar.setMax(45);
        adLayout = (AdvertisementRelativeLayout) rootView.findViewById(R.id.ad_rl_home);
    }

    /**
     * Builds the amount table and picks the start position. 3000 is the default, at index 25. A
     * nonzero dataing.applyamount that equals a table amount overrides it, whether it comes before
     * index 25 (it clears useDefaultAmount) or after it (it overwrites). For example, applyamount
     * 4000 selects index 35. An applyamount outside the table leaves 3000 selected. The list is
     * only appended to, and this runs only when the root view is first built.
     */
    private void initAmounts() {
        int defIndex = 0;
        // 金额从500到5000，每档100
        for (int i = 0; i <= 45; i++) {
            // Index i maps to (i + 5) * 100, so i = 0 gives 500 and i = 45 gives 5000.
            int amount = (i + 5) * 100;
            if (amount == 3000 && useDefaultAmount) {
                selectedAmount = amount;
                defIndex = i;
            }
            if (homeStatusInfo != null) {
                if (homeStatusInfo.dataing != null) {
                    // applyamount is compared as a number with the int amount, and 0.0 is treated
                    // as no earlier application.
                    if (homeStatusInfo.dataing.applyamount != 0.0 && homeStatusInfo.dataing.applyamount == (amount)) {
                        selectedAmount = amount;
                        useDefaultAmount = false;
                        defIndex = i;
                    }
                }
            }
            amountList.add(amount);
        }
        // 46 entries. The seek bar listener uses this as its bound.
        amountCount = amountList.size();


        // The labels below are set directly, so the display shows the chosen amount even when
        // setProgress does not change the progress and no listener call happens.
        borrowAmountSeekBar.setProgress(defIndex);
        borrowAmountText.setText(StringUtils.formatAmount(selectedAmount));
        double repayment = UiUtils.withRate(selectedAmount);
        repaymentAmountText.setText(StringUtils.formatMoney(repayment));
        UiUtils.setSelectedTab(selectedAmount);
    }

    /**
     * Turns a seek bar position into an amount. The loop only matches i == progress, so the result
     * is amountList.get(progress) for any progress under amountCount. For example, progress 10
     * gives 1500, and the repayment is computed from that value.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            for (int i = 0; i < amountCount; i++) {
                if (progress == i) {
                    int amount = amountList.get(progress);

                    borrowAmountText.setText(StringUtils.formatAmount(amount));
                    selectedAmount = amount;

                    // seekBar.getProgress() equals progress here, so this is the same amount as
                    // above.
                    double repayment = UiUtils.withRate(amountList.get(seekBar.getProgress()));
                    repaymentAmountText.setText(StringUtils.formatMoney(repayment));
                    UiUtils.setSelectedTab(selectedAmount);
                    break;
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_go_calculator:

                // The calculator is a web page, and its URL is read from ConfigStore under
                // rate_calculate_url.
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.h5_rate_calculate_title));
                bundle.putString("url", ConfigStore.getString("rate_calculate_url"));
                UiUtils.startActivitySafely(activity, WebActivity.class, bundle, false);
                break;
            case R.id.tv_go_borrow:
                onBorrowClick();
                break;
        }
    }

    /**
     * For a logged-in user, "from" is set to 1 and statusList is chosen by server state. With no
     * status info, a fresh list is used. Status 1 uses a fresh list with the local bank flag
     * applied. Status 2 opens code 14 when every step is finished, and otherwise builds the list
     * from the server flags. Any other status does nothing. Users not logged in go to login, with
     * loginType 2 when key_register_success is not stored.
     */
    private void onBorrowClick() {
        if (UserContext.isLoggedIn()) {
            extras.putInt("from", 1);
            if (homeStatusInfo == null) {
                // The list is only rebuilt when empty, so a list loaded in onResume or built on an
                // earlier click is reused as is.
                if (statusList.size() == 0) {
                    initStatusList();
                }
                extras.putIntegerArrayList("statusList", statusList);
                navigateToArchives();
            } else {
                if (homeStatusInfo.status == 1) {
                    if (statusList.size() == 0) {
                        initStatusList();
                    }
                    if (AppSettings.getInstance().getBoolean("IS_ADD_MY_BANK_FINISH")) {
                        // Index 1 is the bank card step. The local flag marks it finished even if
                        // the saved list says otherwise.
                        statusList.set(1, 2);
                    }
                    extras.putIntegerArrayList("statusList", statusList);
                    navigateToArchives();
                } else if (homeStatusInfo.status == 2) {
                    if (isAllFinished(homeStatusInfo.dataing)) {
                        FragmentFactory.openActivity(activity, ArchivesActivity.class, 14);
                    } else {
                        if (statusList.size() == 0) {
                            // fillStatusList inserts at indices 0 to 4, so it needs an empty list.
                            fillStatusList(homeStatusInfo.dataing, statusList);
                        }
                        if (AppSettings.getInstance().getBoolean("IS_ADD_MY_BANK_FINISH")) {
                            statusList.set(1, 2);
                        }
                        extras.putIntegerArrayList("statusList", statusList);
                        navigateToArchives();
                    }
                }
            }

        } else {
            Bundle b = new Bundle();
            b.putInt("from", 1);
            // 尚未注册成功的用户使用 loginType 2
            if (!ConfigStore.contains("key_register_success")) {
                b.putInt("loginType", 2);
            }
            UiUtils.startActivitySafely(activity, LoginActivity.class, b, false);
        }
    }

    /**
     * Opens the first step whose entry is not 2, checked in the order identity, bank card,
     * address, contact, media, with request codes 12, 9, 13, 15 and 16. For example, [2,2,0,0,0]
     * opens 13. When all five are 2, code 14 opens without extras. Later entries are only read
     * once the earlier ones are 2.
     */
    private void navigateToArchives() {
        if (statusList.get(0) != 2) {
            //个人身份
            FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class, 12, extras);
        } else if (statusList.get(1) != 2) {
            //银行卡
            FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class, 9, extras);
        } else if (statusList.get(2) != 2) {
            //住家的信息
            FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class, 13, extras);
        } else if (statusList.get(3) != 2) {
            //紧急联系人
            FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class, 15, extras);
        } else if (statusList.get(4) != 2) {
            //影像上传
            FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class, 16, extras);
        } else {
            FragmentFactory.openActivity(activity, ArchivesActivity.class, 14);
        }
    }

    /**
     * Shows the slide guide on the first home start only. It is skipped while a version or system
     * update dialog flag is set. The flag is cleared before the launch, so the guide is not shown
     * again even if it is interrupted. The seek bar stays hidden until onActivityResult sees
     * request 2017.
     */
    void showSlideOnce() {
        if (AppSettings.getInstance().getBoolean("IS_SHOW_VERSION_DIALOG")
                || AppSettings.getInstance().getBoolean("IS_SYSTEM_UPDATE_SHOW")
                || !ConfigStore.getBoolean("is_first_start_home", true)) {
            return;
        }

        ConfigStore.put("is_first_start_home", false);

        borrowAmountSeekBar.setVisibility(View.INVISIBLE);
        startActivityForResult(new Intent(activity, HomeSildeActivity.class), 2017);
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            // This message only reloads the ad banner and leaves the amounts and status alone.
            case 6666666:
                // 只刷新banner
                adLayout.retryLoadAds();
                break;
        }
    }

    /**
     * Maps the five server flags to 2 (finished) or 0 in step order. The local bank flag forces
     * index 1 to true. For example, flags true, false, false, true, false with the bank flag set
     * give [2,2,0,2,0].
     */
    void fillStatusList(HomeStatusInfo.Dataing item, ArrayList<Integer> list) {
        ArrayList<Boolean> items = new ArrayList<>();
        items.add(item.isIdCardFinish);
        items.add(item.isBankFinish);
        items.add(item.isAddressFinish);
        items.add(item.isContactFinish);
        items.add(item.isMediaFinish);
        if (AppSettings.getInstance().getBoolean("IS_ADD_MY_BANK_FINISH")) {
            items.set(1, true);
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i)) {
                list.add(i, 2);
            } else {
                list.add(i, 0);
            }
        }
    }

    /**
     * Uses the same five flags and bank override as fillStatusList. Returns true only when every
     * flag is true.
     */
    boolean isAllFinished(HomeStatusInfo.Dataing item) {

        ArrayList<Boolean> items = new ArrayList<>();
        items.add(item.isIdCardFinish);
        items.add(item.isBankFinish);
        items.add(item.isAddressFinish);
        items.add(item.isContactFinish);
        items.add(item.isMediaFinish);
        if (AppSettings.getInstance().getBoolean("IS_ADD_MY_BANK_FINISH")) {
            items.set(1, true);
        }
        boolean result = true;
        for (Boolean status : items) {
            if (!status) {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2017 matches the request code used in showSlideOnce, so the seek bar reappears after the
        // guide closes.
        if (requestCode == 2017) {
            borrowAmountSeekBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On the first call the view is built in a fixed order: bind, set amounts, then possibly
        // hide the seek bar for the guide. On later calls the cached view is detached from its old
        // parent so it can be attached again.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_home, null);
            bindViews();
            initAmounts();
            showSlideOnce();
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
        if (adLayout != null) {
            adLayout.pauseAutoScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        adLayout.refreshMsgs();

        // A saved list replaces statusList. Because it is then non-empty, onBorrowClick uses it
        // without rebuilding. For example, a saved [2,0,0,0,0] leads to the bank card step (9)
        // unless the bank flag sets index 1 to 2.
        ArrayList<Integer> temp = AppSettings.getInstance().getObject("TEMPLATE_STATUS_FLAGS", ArrayList.class);

        if (temp != null) {
            statusList = temp;
        }
    }

    /**
     * Resets to five unfinished steps, with the bank step pre-marked when the local bank flag is
     * set.
     */
    void initStatusList() {
        statusList.clear();
        for (int i = 0; i < 5; i++) {
            statusList.add(i, 0);
        }
        if (AppSettings.getInstance().getBoolean("IS_ADD_MY_BANK_FINISH")) {
            statusList.set(1, 2);
        }

    }
}
