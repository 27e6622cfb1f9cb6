/*
 * Drives the "more" menu screen: feedback, store rating, about page, loan agreement, disclaimer, a
 * WeChat follow page and a version check. onCreateView builds the view once, and findViews points
 * every entry at onClick. Most entries open WebActivity with a url from ConfigStore and a title
 * string. Feedback goes to VerifyActivity or LoginActivity depending on login state, and the
 * version entry starts a check through ProfileApi. The check result comes back through onMessage,
 * which shows an up-to-date notice, an upgrade dialog or the server's message.
 */
package com.taldania.finance.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.LoginActivity;
import com.taldania.finance.activity.VerifyActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.sms.ProfileApi;
import com.taldania.finance.model.VersionInfo;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.utils.HomeDataParser;
import com.taldania.finance.utils.MoreCapPrefs;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.ItemEnterView;

public class MoreInfoFragment extends BasicFragment implements View.OnClickListener
{
    private View rootView;
    private Activity activity;
    /**
     * Kept as a field so the click handler can hide its red dot.
     */
    private ItemEnterView wechatItem;

    /**
     * Assigned in initViews and used only by checkVersion.
     */
    private ProfileApi infoPresenter;

    /**
     * init 布局组件 ， 添加监听
     */
    private void findViews()
    {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        TextView titleView = (TextView) rootView.findViewById(R.id.header_title);
        titleView.setText(R.string.more_title);

        rootView.findViewById(R.id.item_feed_bank).setOnClickListener(this);
        rootView.findViewById(R.id.item_go_praise).setOnClickListener(this);
        rootView.findViewById(R.id.item_about_sina_if).setOnClickListener(this);
        rootView.findViewById(R.id.item_protocol).setOnClickListener(this);

        // Login state is read only when the view is first built, because findViews runs only while
        // rootView is null.
        if (UserContext.isLoggedIn())
        {
            rootView.findViewById(R.id.item_protocol).setVisibility(View.VISIBLE);
        }
        else
        {
            rootView.findViewById(R.id.item_protocol).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.item_statement).setOnClickListener(this);
        wechatItem = (ItemEnterView) rootView.findViewById(R.id.item_follow_on_wechat);
        wechatItem.setOnClickListener(this);
        rootView.findViewById(R.id.more_item_version).setOnClickListener(this);
    }

    /**
     * 显示版本更新对话框
     */
    private void showUpgradeDialog(VersionInfo version)
    {
        // A force value of 1 opens the update dialog with its flag set to true. Any other value
        // opens the regular version-update dialog.
        if (version.force == 1)
        {
            UiUtils.showUpdateDialog(activity, version, true);
        }
        else
        {
            UiUtils.showVersionUpdateDialog(activity, version);
        }
    }

    private void checkVersion(boolean fromBtn)
    {
        // fromBtn only decides whether the checking dialog is shown; the one call in this code
        // passes true.
        if(fromBtn)
        {
            showDialogRes(R.string.base_dialog_text_check_version);
        }
        infoPresenter.checkVersion(1);
    }
    @Override
    protected void onMessage(Message msg)
    {
        super.onMessage(msg);
        // For this code with retcode 200, the version parsed from data.data decides the outcome.
        // Null means up to date. A promptRate of 0 or any value other than -1 opens the upgrade
        // dialog, so 0 and 3 both show it, while -1 shows nothing at all.
        if (msg.what == 268435567)
        {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 == result.retcode)
            {
                VersionInfo version = HomeDataParser.parseVersionInfo((ResultItem) result.data.get("data"));
                if(version == null)
                {
                    showDialog("您已是最新版本，无需升级");
                }
                else if (version.promptRate == 0)
                {
                    showUpgradeDialog(version);
                }
                else if(version.promptRate != -1 )
                {
                    showUpgradeDialog(version);
                }

            }
            else if(result.retcode == 1000013)
            {
                showDialog("您已是最新版本，无需升级");
            }
            else
            {
                showDialog(result.msg);
            }
        }
        else if (msg.what == 268435578)
        {
            // This other code shows the generic server-error tip.
            showDialogRes(R.string.base_server_error_tip);
        }
    }

    @Override
    protected void initViews()
    {
        infoPresenter = ServiceRegistry.get(ProfileApi.class);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.header_back:
                activity.finish();
                recordAction("AE00062");
                break;
            case R.id.item_go_praise:
                Uri uri = Uri.parse("market://details?id=" + ActivityUtils.getAppId(activity, "com.taldania.finance"));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                recordAction("AE00064");
                break;
            case R.id.item_feed_bank:
                // Logged-in users go to VerifyActivity with 19. Others go to LoginActivity with
                // from=4.
                if(UserContext.isLoggedIn())
                {
                    FragmentFactory.openActivity(activity,VerifyActivity.class,19);
                }
                else
                {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", 4);
                    // loginType=2 is added only when the key_register_success flag is not true.
                    if(!ConfigStore.getBoolean("key_register_success"))
                    {
                        bundle.putInt("loginType",2);
                    }
                    UiUtils.startActivitySafely(activity,LoginActivity.class,bundle,false);
                }
                recordAction("AE00063");
                break;
            case R.id.item_statement:
                Bundle bundle = new Bundle();
                bundle.putString("url", ConfigStore.getString("disclaimer_url"));
                bundle.putString("title", activity.getString(R.string.more_statement_lable));
                UiUtils.startActivitySafely(activity,WebActivity.class,bundle,false);
                recordAction("AE00067");
                break;
            case R.id.item_protocol:
                Bundle bundle2 = new Bundle();
                bundle2.putString("url",ConfigStore.getString("loan_agrennment_url"));
                bundle2.putString("title",activity.getString(R.string.more_protocol_lable));
                // The "more" tag is added only when MoreCapPrefs reports the feature on; otherwise
                // the url and title are sent alone.
                if (MoreCapPrefs.isMoreCapEnabled())
                {
                    bundle2.putString("tag", "more");
                }
                UiUtils.startActivitySafely(activity,WebActivity.class,bundle2,false);
                recordAction("AE00066");
                break;
            case R.id.item_about_sina_if:
                Bundle bundle1 = new Bundle();
                bundle1.putString("title",getString(R.string.about_evsania_title));
                // The version is sent as a query parameter with a V prefix. For example, a version
                // name of 2.1.0 gives about_url + "?version=V2.1.0".
                String versionName = "V" + ActivityUtils.getVersionName(activity);
                bundle1.putString("url",ConfigStore.getString("about_url").concat("?version=").concat(versionName));
                UiUtils.startActivitySafely(activity,WebActivity.class,bundle1,false);
                recordAction("AE00065");
                break;
            case R.id.item_follow_on_wechat:
                Bundle bundle3 = new Bundle();
                bundle3.putString("url",ConfigStore.getString("faq_follow_weixin_url"));
                bundle3.putString("title",activity.getString(R.string.more_fragment_follow_wechat));
                UiUtils.startActivitySafely(activity,WebActivity.class,bundle3,false);
                recordAction("AE00069");
                // Both the on-screen dot and the stored flag are cleared, so the dot is gone from
                // the view at once and the saved state changes too.
                wechatItem.hideRedDot();
                ConfigStore.put("IS_SHOW_WECHAT_REDDOT",false);
                break;
            case R.id.more_item_version:
                checkVersion(true);
                recordAction("AE00068");
                break;
            default:
                break;
        }
    }

    /**
     * onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Same caching as the other screens: the view is inflated once, and on later calls it is
        // detached from its previous parent before being returned.
        if (rootView == null)
        {
            activity = getActivity();
            LayoutInflater factory = activity.getLayoutInflater();
            rootView = factory.inflate(R.layout.fragment_more_info, null);
            findViews();
        }
        else
        {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        return rootView;
    }


}
