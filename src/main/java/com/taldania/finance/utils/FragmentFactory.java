/*
 * Turns integer screen codes into fragment instances, and launches host activities that carry such
 * a code. createFragment covers secondary screens. createHomeFragment picks the main-screen
 * fragment for a home status code, and some of its choices depend on flags read from ConfigStore
 * and AppSettings at call time. Both return null for unknown codes, so callers must check the
 * result. The open helpers put the code under the extra key FRAGMNET_TYPE, spelled exactly that
 * way, so the side that reads it must use the same spelling.
 */
package com.taldania.finance.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.taldania.finance.activity.fragment.AddBankFragment;
import com.taldania.finance.activity.fragment.AddBankMyFragment;
import com.taldania.finance.activity.fragment.AddCreditBankFragment;
import com.taldania.finance.activity.fragment.BasicFragment;
import com.taldania.finance.activity.fragment.BasicInfoFragment;
import com.taldania.finance.activity.fragment.ContactFragment;
import com.taldania.finance.activity.fragment.ForgetPasswordFragment;
import com.taldania.finance.activity.fragment.IdentityAuthFragment;
import com.taldania.finance.activity.fragment.IdentityOverdueFragment;
import com.taldania.finance.activity.fragment.MessageListFragment;
import com.taldania.finance.activity.fragment.ModifyDrawingsPasswordFragment;
import com.taldania.finance.activity.fragment.ModifyMobileFragment;
import com.taldania.finance.activity.fragment.MoreFeedBackFragment;
import com.taldania.finance.activity.fragment.MoreInfoFragment;
import com.taldania.finance.activity.fragment.MyBankListFragment;
import com.taldania.finance.activity.fragment.OperatorFragment;
import com.taldania.finance.activity.fragment.OrderListFragment;
import com.taldania.finance.activity.fragment.ProgressFragment;
import com.taldania.finance.activity.fragment.SafeSetFragment;
import com.taldania.finance.activity.fragment.TemplateFragment;
import com.taldania.finance.activity.fragment.VideoFragment;
import com.taldania.finance.activity.fragment.VideoRecordFragment;
import com.taldania.finance.activity.fragment.home.AutoRepaymentFragment;
import com.taldania.finance.activity.fragment.home.BaseHomeFragment;
import com.taldania.finance.activity.fragment.home.ComputerAuditFragment;
import com.taldania.finance.activity.fragment.home.DrawingsMyFragment;
import com.taldania.finance.activity.fragment.home.DrawingsPasswordFragment;
import com.taldania.finance.activity.fragment.home.DrawingsProgressFragment;
import com.taldania.finance.activity.fragment.home.ErrorFragment;
import com.taldania.finance.activity.fragment.home.NewHomeFragment;
import com.taldania.finance.activity.fragment.home.NewOverdueFragment;
import com.taldania.finance.activity.fragment.home.NewRepaymentFragment;
import com.taldania.finance.activity.fragment.home.NoLimitFragment;
import com.taldania.finance.activity.fragment.home.OverdueFragment;
import com.taldania.finance.activity.fragment.home.QuestionTimeoutFragment;
import com.taldania.finance.activity.fragment.home.RecoverAllLimitFragment;
import com.taldania.finance.activity.fragment.home.RepaymentFragment;
import com.taldania.finance.activity.fragment.home.RepaymentIngFragment;
import com.taldania.finance.activity.fragment.home.ServiceChargeRepaymentIngFragment;
import com.taldania.finance.activity.fragment.home.ServiceFeeFinishedFragment;
import com.taldania.finance.activity.fragment.home.UnapprovedFragment;
import com.taldania.finance.activity.fragment.home.UnderReviewFragment;
import com.taldania.finance.activity.fragment.home.WithDrawFailFragment;
import com.taldania.finance.activity.fragment.tab.HomeWebFragment;
import com.taldania.finance.activity.fragment.tab.LimitFragmentTemp;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.user.UserContext;

public class FragmentFactory {

    /**
     * 根据不同的类型创建不同的fragment.
     */
    public static Fragment createFragment(int fragmentType) {
        // Declared as BasicFragment, so every type built in this switch must extend it; the home
        // switch below uses BaseHomeFragment instead.
        BasicFragment fragment = null;
        // Codes are sparse: 1, 3, 8 and 24 have no case, and 101 sits outside the 2 to 27 range,
        // so a new screen needs its own explicit case rather than an assumed sequence.
        switch (fragmentType) {
            case 2:
                fragment = new MessageListFragment();
                break;
            case 4:
                fragment = new ForgetPasswordFragment();
                break;
            case 5:
                fragment = new ModifyMobileFragment();
                break;
            case 6:
                fragment = new SafeSetFragment();
                break;
            case 7:
                fragment = new OrderListFragment();
                break;
            case 9:
                fragment = new AddBankFragment();
                break;
            case 10:
                fragment = new MyBankListFragment();
                break;
            case 11:
                fragment = new AddCreditBankFragment();
                break;
            case 12:
                fragment = new IdentityAuthFragment();
                break;
            case 13:
                fragment = new BasicInfoFragment();
                break;
            case 14:
                fragment = new TemplateFragment();
                break;
            case 15:
                fragment = new ContactFragment();
                break;
            case 16:
                fragment = new VideoFragment();
                break;
            case 17:
                fragment = new VideoRecordFragment();
                break;
            case 18:
                fragment = new MoreInfoFragment();
                break;
            case 19:
                fragment = new MoreFeedBackFragment();
                break;
            case 20:
                fragment = new ModifyDrawingsPasswordFragment();
                break;
            case 21:
                fragment = new DrawingsPasswordFragment();
                break;


            case 22:
                fragment = new ProgressFragment();
                break;
            case 23:
                fragment = new DrawingsMyFragment();
                break;

            case 101:
                fragment = new AddBankMyFragment();
                break;


            case 25:
                fragment = new OperatorFragment();
                break;

            case 26:
                fragment = new LimitFragmentTemp();
                break;

            case 27:
                fragment = new IdentityOverdueFragment();
                break;


            // Any unlisted code, such as 1 or 24, yields null.
            default:
                return null;
        }
        return fragment;
    }

    /**
     * 创建主界面fragment
     */
    public static BaseHomeFragment createHomeFragment(int homeType) {
        // Every call builds a fresh instance and nothing is cached, so a changed flag takes effect
        // on the next call.
        BaseHomeFragment fragment = null;
        switch (homeType) {
            case 1:
                // The auditing flag, which defaults to 0 when absent, overrides everything else
                // for code 1 and always gives NewHomeFragment.
                if (ConfigStore.getInt("app_is_auditing", 0) == 1) {
                    fragment = new NewHomeFragment();
                    break;
                }
                // All three conditions must hold: the user is logged out, the switch equals 1, and
                // the promotion URL is non-empty.
                if (!UserContext.isLoggedIn() && ConfigStore.getInt("boc_switch_key") == 1 && StringUtils.isNotEmpty(ConfigStore.getString("boc_generalize_url"))) {
                    // The URL is written to AppSettings under homeUrl before the web fragment is
                    // constructed, so the value is already in place when the fragment exists.
                    AppSettings.getInstance().put("homeUrl", ConfigStore.getString("boc_generalize_url"));
                    fragment = new HomeWebFragment();
                } else {
                    // Logged-in users, or a missing switch or URL, fall back to the native home.
                    fragment = new NewHomeFragment();
                }
                break;
            case 2:
                fragment = new NewHomeFragment();
                break;
            case 3:
                // When the AppSettings flag is true, code 3 shows the review screen; otherwise it
                // shows the computer audit screen. Code 41 below always forces the computer audit
                // screen.
                fragment = AppSettings.getInstance().getBoolean("is_show_computer_audit_fragment") ?
                        new UnderReviewFragment() : new ComputerAuditFragment();
                break;
            case 41:
                fragment = new ComputerAuditFragment();
                break;
            case 4:
                fragment = new UnderReviewFragment();
                break;
            case 5:
                fragment = new UnapprovedFragment();
                break;
            case 6:
                // Withdraw failure is checked first, so when both ConfigStore flags are true the
                // failure screen wins; with neither flag set the normal home is shown. Code 91
                // repeats this exact chain.
                fragment = ConfigStore.getBoolean("is_show_withdraw_fail", false)
                        ? new WithDrawFailFragment() :
                        ConfigStore.getBoolean("is_show_deductsuccess", false) ?
                                new ServiceFeeFinishedFragment() : new NewHomeFragment();
                break;
            case 8:
                fragment = new DrawingsMyFragment();
                break;
            case 9:
                fragment = new DrawingsProgressFragment();
                break;
            case 10:
                // With the flag true, code 10 shows drawings progress like code 9; otherwise it
                // shows repayment like code 12.
                fragment = ConfigStore.getBoolean("is_show_apply_drawings_fragment", false)
                        ? new DrawingsProgressFragment() : new RepaymentFragment();
                break;


            case 12://还款
                fragment = new RepaymentFragment();
                break;
            case 13:
                fragment = new OverdueFragment();
                break;
            case 14:
                fragment = new ErrorFragment();
                break;
            case 20:
                fragment = new QuestionTimeoutFragment();
                break;
            case 11:
                fragment = new RepaymentIngFragment();
                break;
            case 18:
                fragment = new ServiceChargeRepaymentIngFragment();
                break;
            // Codes 17 and 19 both map to RecoverAllLimitFragment.
            case 17:
                fragment = new RecoverAllLimitFragment();
                break;
            case 19:
                fragment = new RecoverAllLimitFragment();
                break;
            case 16:
                fragment = new NoLimitFragment();
                break;
            // Unlike code 1, this builds HomeWebFragment without writing homeUrl first, so
            // whatever value AppSettings already holds stays in place.
            case 26:
                fragment = new HomeWebFragment();
                break;
            case 27:
                fragment = new NewRepaymentFragment();
                break;
            case 28:
                fragment = new AutoRepaymentFragment();
                break;
            case 91:
                fragment = ConfigStore.getBoolean("is_show_withdraw_fail", false)
                        ? new WithDrawFailFragment() :
                        ConfigStore.getBoolean("is_show_deductsuccess", false) ?
                                new ServiceFeeFinishedFragment() : new NewHomeFragment();
                break;
            case 29:
                fragment = new NewOverdueFragment();
                break;
            // Unlisted status codes, such as 7 or 15, return null.
            default:
                return null;
        }
        return fragment;
    }

    /**
     * Starts cls with the code as an int extra; the fragment itself is not created here.
     */
    public static void openActivity(Activity activity, Class cls, int fragmentType) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("FRAGMNET_TYPE", fragmentType);
        activity.startActivity(intent);
    }

    /**
     * Same as openActivity, but the result comes back to the activity's onActivityResult tagged
     * with requestCode.
     */
    public static void openActivityForResult(Activity activity, Class cls, int fragmentType, int requestCode) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("FRAGMNET_TYPE", fragmentType);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openActivityWithBundle(Context context, Class cls, int fragmentType, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("FRAGMNET_TYPE", fragmentType);
        // The bundle's extras are merged after the type, so a bundle holding its own FRAGMNET_TYPE
        // entry replaces the code passed in.
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

}
