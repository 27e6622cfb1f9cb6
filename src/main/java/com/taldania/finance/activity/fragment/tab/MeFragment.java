/*
 * Runs the account ("me") tab. It shows the avatar, greeting, income and invite summary and a set
 * of menu entries, and it lets a logged-in user replace the avatar through the camera or a picked
 * image, a crop step and an upload. On every resume, refreshUserViews first draws cached values
 * from UserContext and asks AccountView for fresh data. Replies to that request and to the
 * ProfileApi upload come back as Message codes in onMessage, which writes the results into
 * UserContext, ConfigStore and the views. The avatar flow is avatar click, photo dialog, camera
 * permission, openCamera, onActivityResult, startCrop, crop result, uploadAvatar, then onMessage.
 */
package com.taldania.finance.activity.fragment.tab;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.LoginActivity;
import com.taldania.finance.activity.OrderActivity;
import com.taldania.finance.activity.SecurityActivity;
import com.taldania.finance.activity.VerifyActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.activity.fragment.home.BaseHomeFragment;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.account.AccountView;
import com.taldania.finance.sms.ProfileApi;
import com.taldania.finance.dao.RecommendRecord;
import com.taldania.finance.helper.PermissionUtils;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.platform.net.http.download.ImageLoader;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.CollectionUtils;
import com.taldania.finance.platform.util.FileUtil;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.user.AppState;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.CameraUtils;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.AffirmCancelDialog;
import com.taldania.finance.view.PersonPictureDialog;
import com.yalantis.ucrop.UCrop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One onClick handles every clickable entry, because findViews registers this fragment as the
 * listener for each of them. The handler picks the branch by view id.
 */
public class MeFragment extends BaseHomeFragment implements View.OnClickListener {

    /**
     * Taken from getActivity() the first time the view is built. It is the Context for inflation,
     * dialogs, strings, image loading and launches.
     */
    private Activity activity;
    /**
     * Uploads the cropped avatar. It is looked up in initViews, so uploadAvatar depends on
     * initViews having run.
     */
    private ProfileApi uploadManager;
    /**
     * Loads user info and records the new head image id. Like uploadManager, it is looked up in
     * initViews.
     */
    private AccountView userService;
    private View rootView;
    /**
     * 头像
     */
    private CircleImageView avatarView;
    /**
     * 登录
     */
    private TextView loginText;
    /**
     * 问候语
     */
    private TextView helloText;
    /**
     * 个人资料
     */
    private TextView userNameText;
    /**
     * 我已赚
     */
    private TextView incomeText;
    /**
     * 邀请好友
     */
    private TextView inviteFriendsText;
    /**
     * File URI made in openCamera and passed to the camera as EXTRA_OUTPUT. onActivityResult falls
     * back to it when the camera returns no data URI.
     */
    private Uri cameraUri;
    /**
     * Built lazily. It is set back to null after its settings button is tapped, so the next denial
     * builds a new dialog.
     */
    private AffirmCancelDialog permissionDialog;
    /**
     * 拍照或从相册选取头像
     */
    private PersonPictureDialog photoPickDialog;
    /**
     * card菜单
     */
    private View cardView;
    /**
     * 在线客服
     */
    private View onlineServiceView;
    /**
     * 红点
     */
    private ImageView redDotView, aboutDotView;
    /**
     * 红包
     */
    private View redbagView;
    /**
     * 推荐菜单
     */
    private View recommendView;
    /**
     * First stored recommendation, chosen in loadRecommend. The recommend click handler reads its
     * title and link.
     */
    private RecommendRecord recommendRecord;
    private ImageView recommendIconView, recommendNewView;
    private TextView recommendTitleText, recommendDesText;
    /**
     * Hidden and shown together with cardView, so the divider never stays visible without its
     * entry.
     */
    private View bankDividerView;  //银行卡分割线



    /**
     * Both services come from ServiceRegistry. They must be set before refreshUserViews or
     * uploadAvatar runs.
     */
    @Override
    protected void initViews() {
        uploadManager = ServiceRegistry.get(ProfileApi.class);
        userService = ServiceRegistry.get(AccountView.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated only once and kept across view recreation. Each later call reuses
        // the same view tree and listeners.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_me, null);
            findViews();
        } else {
            // A reused view may still be attached to its old container. Android refuses to add a
            // child that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // This code carries a finished avatar upload. Only a result with retcode 200 and a
        // non-null data object updates the avatar; otherwise the data is left alone.
        if (msg.what == 268435464) {

            DynaCommonResult jsonObj = (DynaCommonResult) msg.obj;
            if (jsonObj.retcode == 200) {

                ResultItem jObject = jsonObj.data;
                if (jObject != null) {

                    // The id and URLs sit one level down, inside the "data" entry of the result's
                    // data object.
                    ResultItem jobdata = (ResultItem) jObject.get("data");
                    String id = jobdata.getString("id");
                    String url = jobdata.getString("url");
                    String turl = jobdata.getString("turl");
                    // url becomes the user's headimgUrl, while turl goes to ConfigStore under
                    // "user_icon_url". AccountView is then told the new image id.
                    this.updateHeadImage(id, url, turl);
                    ConfigStore.put("user_icon_url", turl);
                    this.userService.updateHeadImage(id);
                }
            }
            // uploadAvatar turned auto-dismiss off, so the progress dialog and the photo dialog
            // must be closed here on success, and below on failure.
            dismissDialog();
            dismissPopup();
        } else if (msg.what == 268435465) {

            // The failure code shows the generic server error toast and closes the same two
            // dialogs.
            this.showToastResource(R.string.base_server_error_tip);
            dismissDialog();
            dismissPopup();
        } else if (msg.what == 268435466) {

            // Progress messages only log the completed size. They do not update any view.
            DynaCommonResult jsonObj = (DynaCommonResult) msg.obj;
            Logger.debug(tag, "--> progressInfo.completeSize-->"
                                           + jsonObj.progress.completeSize);
        } else if (msg.what == 536870923) {
            // This pair of codes only shows toasts: success when retcode is 200, and the next code
            // for failure.
            DynaCommonResult jsonObj = (DynaCommonResult) msg.obj;
            if (jsonObj.retcode == 200) {
                showToastResource(R.string.my_change_photo_success);
            }
        } else if (msg.what == 536870924) {
            showToastResource(R.string.my_change_photo_error);
        } else if (msg.what == 536870939) {
            // Fresh user info from loadUserInfo, issued in refreshUserViews, arrives here and
            // replaces the cached values shown on resume.
            DynaCommonResult jsonObj = (DynaCommonResult) msg.obj;
            if (jsonObj.retcode == 200) {
                Logger.debug(tag, "获取用户信息成功");
                bindUserInfo(jsonObj);
            }
        }
    }

    /**
     * Shown only when the camera permission is permanently denied. Its OK button leads to the
     * app's system details screen, where the permission can be turned on.
     */
    void showCameraPermissionDialog() {
        if (isAdded()) {
            if (permissionDialog == null) {
                // The listener is attached only when the dialog is built, so repeated calls reuse
                // one dialog until it is cleared.
                permissionDialog = new AffirmCancelDialog(activity);
                permissionDialog.setMessageText(activity.getString(R.string.permission_camera_dialog));
                permissionDialog.setOkButton(activity.getString(R.string.base_set), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionDialog.dismiss();
                        permissionDialog = null;
                        Intent intentSet = UiUtils.getAppDetailsIntent(activity);
                        startActivity(intentSet);
                    }
                });
            }
            permissionDialog.show();
        }
    }

    /**
     * Fills the summary from the values passed in. Both refreshUserViews (cached user) and
     * bindUserInfo (server reply) call it, and the isAdded guard skips it when the fragment is
     * detached.
     */
    private void updateSummary(double totalIncome, int invitedCount, String realName, String mobile) {
        if (isAdded()) {
            incomeText.setText((StringUtils.formatAmount(totalIncome)));
            // The format string takes the invite count as its only argument. The logged-out branch
            // of refreshUserViews formats it with 0.
            String inviteFriendsStr = String.format(activity.getString(R.string.my_invite_friends_value), invitedCount);
            inviteFriendsText.setText(inviteFriendsStr);
            String helloStr = activity.getString(R.string.my_say_hi_lable);
            // The mobile line is the same in both cases. Only the greeting changes: it is the
            // plain label when the real name is empty, and the label plus the masked real name
            // otherwise.
            if (StringUtils.isEmpty(realName)) {
                helloText.setText((helloStr));
                userNameText.setText(UiUtils.maskString(mobile, 2));
            } else {
                helloText.setText((helloStr + UiUtils.maskString(realName, 1)));
                userNameText.setText(UiUtils.maskString(mobile, 2));
            }
        }
    }

    /**
     * This only ever turns the entry and its dot on. They are hidden in findViews and in the
     * logged-out branch of refreshUserViews. The URL is stored on the user only when isShow is 1,
     * and the click handler later reads it from there.
     */
    private void updateRedbag(int isShow, int total, String url) {
        if (isShow == 1) {
            redbagView.setVisibility(View.VISIBLE);
            // With isShow 1 and total 0, the entry becomes visible but the dot keeps whatever
            // visibility it already had.
            if (total > 0) {
                redbagView.findViewById(R.id.iv_red_bag_dot).setVisibility(View.VISIBLE);
            }
            UserContext.getUser().redbagUrl = url;
        }
    }

    /**
     * Each crop writes to a new cache file named by the current millisecond time, with the result
     * limited to 480 by 480. Because it starts from the activity, the crop result goes to the
     * activity's onActivityResult.
     */
    private void startCrop(Uri uri) {
        if (isAdded()) {
            UCrop.of(uri, Uri.fromFile(new File(activity.getCacheDir(), System.currentTimeMillis() + ".jpg")))
                    .withMaxResultSize(480, 480)
                    .start(activity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is an image picked by the user, taken from the result's data URI. Only
        // RESULT_OK is acted on.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                startCrop(data.getData());
            }
        } else if (requestCode == 2) {
            // camera result: fall back to the output uri passed to the camera
            Uri uri = this.cameraUri;
            if (data != null && data.getData() != null) {
                uri = data.getData();
            }

            // Nothing is cropped unless a file exists at the URI path. A capture that produced no
            // file therefore stops here.
            if (uri != null && FileUtil.exists(uri.getPath())) {
                startCrop(uri);
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                Uri imageFile = UCrop.getOutput(data);
                uploadAvatar(imageFile);
            } else if (resultCode == UCrop.RESULT_ERROR) {
                Logger.debug(tag, "-->图片取消裁剪");
            }
        }
    }

    /**
     * Saves the new id and URL on the cached user and persists it, so refreshUserViews loads the
     * new avatar on later resumes. It then loads the avatar right away unless the URL is blank.
     */
    private void updateHeadImage(String id, String url, String turl) {
        if (isAdded()) {
            UserContext.getUser().headimgId = id;
            UserContext.getUser().headimgUrl = url;
            UserContext.saveUser(UserContext.getUser());
            if (!CollectionUtils.isBlank(UserContext.getUser().headimgUrl)) {
                ImageLoader.getInstance().loadImage(activity, UserContext.getUser().headimgUrl, avatarView);
            }
        }
    }

    /**
     * Applies the fresh user-info reply. The four flags and the red-bag values are kept on the
     * user, while income, invite count, real name and mobile are only displayed.
     */
    private void bindUserInfo(DynaCommonResult jsonObj) {
        if (isAdded()) {
            ResultItem data = (ResultItem) jsonObj.data.get("data");
            double totalIncome = data.getDouble("totalincome");
            int invitedCount = data.getInt("invitedcount");
            String realname = data.getString("realname");
            String mobile = data.getString("mobile");
            int messageCount = data.getInt("messagecount");
            int passwordflag = data.getInt("passwordflag");
            int changephoneFlag = data.getInt("changephoneflag");
            String zmxyAuthUrl = data.getString("zmxyAuthUrl");
            // Defaults used when the reply has no redbagInfo. With isShow 0, updateRedbag changes
            // nothing.
            int redbagIsShow = 0;
            int redbagTotal = 0;
            String redbagUrl = null;
            // A non-empty string reading of redbagInfo is used as the test for whether the nested
            // object is present.
            if (StringUtils.isNotEmpty(data.getString("redbagInfo"))) {
                ResultItem redbag = (ResultItem) data.get("redbagInfo");
                redbagIsShow = redbag.getInt("isShow");
                redbagTotal = redbag.getInt("total");
                redbagUrl = redbag.getString("url");
            }
            this.updateRedbag(redbagIsShow, redbagTotal, redbagUrl);
            if (UserContext.getUser() != null) {
                UserContext.getUser().zmxyAuthUrl = zmxyAuthUrl;
                UserContext.getUser().changephoneflag = changephoneFlag;
                UserContext.getUser().passwordflag = passwordflag;
                UserContext.getUser().messagecount = messageCount;
                // The summary is rewritten only while incomeText is visible.
                if (incomeText.getVisibility() == View.VISIBLE) {
                    updateSummary(totalIncome, invitedCount, realname, mobile);
                }
            } else {
                // With no cached user, the whole screen is re-rendered from the current login
                // state instead.
                refreshUserViews();
            }
        }
    }

    /**
     * Sends the single cropped file. A progress dialog is shown with auto-dismiss off, and it
     * stays open until onMessage handles the upload success or failure code.
     */
    private void uploadAvatar(Uri imagePath) {
        File file = new File(imagePath.getPath());
        List<File> files = new ArrayList<>();
        files.add(file);
        showDialogRes(R.string.base_dialog_text_upload);
        setAutoDismiss(false);
        uploadManager.uploadFiles(files, 1, 4);
    }

    /**
     * Binds every view once per inflation and registers the click targets. The red-bag entry and
     * the income parent layout start hidden.
     */
    private void findViews() {
        avatarView = (CircleImageView) rootView.findViewById(R.id.iv_me_icon);
        avatarView.setOnClickListener(this);
        loginText = (TextView) rootView.findViewById(R.id.tv_me_login);
        loginText.setOnClickListener(this);
        helloText = (TextView) rootView.findViewById(R.id.tv_my_hello);
        userNameText = (TextView) rootView.findViewById(R.id.tv_my_user_name);
        incomeText = (TextView) rootView.findViewById(R.id.tv_my_income);
        inviteFriendsText = (TextView) rootView.findViewById(R.id.tv_my_invite_friends);
        bankDividerView = rootView.findViewById(R.id.view_bank_devider);
        cardView = rootView.findViewById(R.id.me_fragment_card);
        cardView.setOnClickListener(this);
        rootView.findViewById(R.id.me_fragment_bill).setOnClickListener(this);
        rootView.findViewById(R.id.me_fragment_help).setOnClickListener(this);
        onlineServiceView = rootView.findViewById(R.id.me_fragment_online_service);
        onlineServiceView.setOnClickListener(this);
        rootView.findViewById(R.id.me_fragment_safe).setOnClickListener(this);
        rootView.findViewById(R.id.me_fragment_about).setOnClickListener(this);
        rootView.findViewById(R.id.my_income_click).setOnClickListener(this);
        rootView.findViewById(R.id.my_invite_click).setOnClickListener(this);
        recommendView = rootView.findViewById(R.id.me_fragment_recommend);
        recommendIconView = (ImageView) recommendView.findViewById(R.id.iv_recommend_icon);
        recommendNewView = (ImageView) recommendView.findViewById(R.id.iv_recommend_new);
        recommendTitleText = (TextView) recommendView.findViewById(R.id.tv_recommend_title);
        recommendDesText = (TextView) recommendView.findViewById(R.id.tv_recommend_des);
        recommendView.setOnClickListener(this);
        redbagView = rootView.findViewById(R.id.me_fragment_redbag);
        redbagView.setOnClickListener(this);
        redbagView.setVisibility(View.GONE);
        rootView.findViewById(R.id.my_income_parent_layout).setVisibility(View.GONE);
        redDotView = (ImageView) rootView.findViewById(R.id.iv_red_dot);
        aboutDotView = (ImageView) rootView.findViewById(R.id.iv_about_dot);
    }

    /**
     * The entry is hidden first and shown only when a stored record exists with a non-empty link.
     * For example, an empty table keeps it hidden, and recommendRecord keeps any earlier value.
     */
    private void loadRecommend() {
        recommendView.setVisibility(View.GONE);
        List<RecommendRecord> recommendRecords = RecommendRecord.listAll(RecommendRecord.class);
        if (CollectionUtils.isNotEmpty(recommendRecords)) {
            // Only the first stored record is used, even if more are stored.
            recommendRecord = recommendRecords.get(0);
            if (recommendRecord != null && !TextUtils.isEmpty(recommendRecord.link)) {
                recommendView.setVisibility(View.VISIBLE);
                recommendTitleText.setText(recommendRecord.title);
                recommendDesText.setText(recommendRecord.des);
                ImageLoader.getInstance().loadImage(activity, recommendRecord.icon, recommendIconView, R.drawable.bg_img_loading_s, R.drawable.bg_img_loading_s);
                ImageLoader.getInstance().loadImage(activity, recommendRecord.linknew, recommendNewView, R.drawable.bg_img_loading_s, R.drawable.bg_img_loading_s);
                // The "new" badge is shown only when linknew is non-empty, although its image load
                // is requested either way.
                recommendNewView.setVisibility(!TextUtils.isEmpty(recommendRecord.linknew) ? View.VISIBLE : View.GONE);
            }
        }
    }

    // the card entry is hidden for these home statuses
    private void updateCardVisibility() {
        // For example, home_status 3 or 41 hides the card entry and its divider, while 0 or 6
        // shows both.
        switch (ConfigStore.getInt("home_status")) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 41:
                cardView.setVisibility(View.GONE);
                bankDividerView.setVisibility(View.GONE);
                break;
            default:
                cardView.setVisibility(View.VISIBLE);
                bankDividerView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * loginType 2 is passed only while the "key_register_success" flag is false. Otherwise
     * LoginActivity gets an empty bundle.
     */
    private void gotoLogin() {
        Bundle bundle = new Bundle();
        if (!ConfigStore.getBoolean("key_register_success")) {
            bundle.putInt("loginType", 2);
        }
        UiUtils.startActivitySafely(activity, LoginActivity.class, bundle, false);
    }

    private void dismissPopup() {
        if (photoPickDialog != null) {
            photoPickDialog.dismiss();
        }
    }

    /**
     * The dialog is built once and reused. This method sets only the take-picture action.
     */
    private void showPhotoPopup() {
        if (photoPickDialog == null) {
            photoPickDialog = new PersonPictureDialog(activity);
            photoPickDialog.setTakePictureListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 6 links this permission prompt to onRequestPermissionsResult.
                    // If the permission is already granted, the camera opens directly.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 6);
                    } else {
                        openCamera();
                    }
                }
            });
        }
        photoPickDialog.show();
    }

    private void openCamera() {
        Intent imageCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is launched only if some app can handle the capture intent; otherwise the
        // user gets a toast. Request code 2 matches the camera branch of onActivityResult.
        if (imageCapture.resolveActivity(activity.getPackageManager()) != null) {
            cameraUri = Uri.fromFile(CameraUtils.createSecondaryImageFile());
            imageCapture.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            activity.startActivityForResult(imageCapture, 2);
        } else {
            showToast("没有找到相机");
        }
    }

    /**
     * Most branches log an action code through recordAction. Account-only entries (card, bill,
     * security, avatar, income, invite, red bag) send a logged-out user to gotoLogin instead.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_me_login) {
            gotoLogin();
            recordAction("AE00014");
        } else if (id == R.id.me_fragment_card) {
            recordAction("AE00016");
            if (UserContext.isLoggedIn()) {
                FragmentFactory.openActivity(activity, VerifyActivity.class, 10);
            } else {
                gotoLogin();
            }
        } else if (id == R.id.me_fragment_bill) {
            recordAction("AE00017");
            if (UserContext.isLoggedIn()) {
                FragmentFactory.openActivity(activity, OrderActivity.class, 7);
            } else {
                gotoLogin();
            }
        } else if (id == R.id.me_fragment_help) {
            recordAction("AE00019");
            Bundle bundle = new Bundle();
            bundle.putString("title", activity.getString(R.string.h5_help_center_title));
            bundle.putString("url", ConfigStore.getString("helper_center_url"));
            UiUtils.startActivitySafely(activity, WebActivity.class, bundle, false);
        } else if (id == R.id.me_fragment_recommend) {
            // Does nothing until loadRecommend has picked a record. The click is logged only after
            // the launch.
            if (recommendRecord != null) {
                Bundle bundle = new Bundle();
                bundle.putString("title", recommendRecord.title);
                bundle.putString("url", recommendRecord.link);
                UiUtils.startActivitySafely(activity, WebActivity.class, bundle, false);
                recordAction("AE00226");
            }
        } else if (id == R.id.me_fragment_safe) {
            recordAction("AE00021");
            if (UserContext.isLoggedIn()) {
                FragmentFactory.openActivity(activity, SecurityActivity.class, 6);
            } else {
                gotoLogin();
            }
        } else if (id == R.id.me_fragment_about) {
            recordAction("AE00022");
            // The about entry opens regardless of login state.
            FragmentFactory.openActivity(activity, VerifyActivity.class, 18);
        } else if (id == R.id.iv_me_icon) {
            recordAction("AE00015");
            if (UserContext.isLoggedIn()) {
                showPhotoPopup();
            } else {
                gotoLogin();
            }
        } else if (id == R.id.my_income_click) {
            recordAction("AE00018");
            if (UserContext.isLoggedIn()) {
                Bundle bundle = new Bundle();
                bundle.putString("url", ConfigStore.getString("myincome_url"));
                bundle.putString("title", activity.getString(R.string.my_in_come_lable));
                bundle.putString("tag", "income");
                bundle.putString("refresh", "true");
                UiUtils.startActivitySafely(activity, WebActivity.class, bundle, false);
            } else {
                gotoLogin();
            }
        } else if (id == R.id.my_invite_click) {
            if (UserContext.isLoggedIn()) {
                Bundle bundle = new Bundle();
                bundle.putString("url", ConfigStore.getString("get_money_url"));
                bundle.putString("title", activity.getString(R.string.tab_mh_head_lable));
                bundle.putString("tag", "mychest");
                UiUtils.startActivitySafely(activity, WebActivity.class, bundle, false);
            } else {
                gotoLogin();
            }
        } else if (id == R.id.me_fragment_online_service) {
            recordAction("AE00020");
            // Resetting AppState.unreadServiceCount clears the online-service red dot on the next refresh,
            // since refreshUserViews shows it only when state is above 0.
            AppState.unreadServiceCount = 0;
            Bundle bundle = new Bundle();
            bundle.putString("title", activity.getString(R.string.h5_help_online_service_title));
            bundle.putString("url", ConfigStore.getString("service_on_line_url"));
            UiUtils.startActivitySafely(activity, WebActivity.class, bundle, false);
        } else if (id == R.id.me_fragment_redbag) {
            if (UserContext.isLoggedIn()) {
                Bundle bundle = new Bundle();
                bundle.putString("title", activity.getString(R.string.h5_my_red_bag));
                bundle.putString("tag", "redBagDetails");
                // Uses the URL that updateRedbag stored on the user when isShow was 1.
                bundle.putString("url", UserContext.getUser().redbagUrl);
                UiUtils.startActivitySafely(activity, WebActivity.class, bundle, false);
            } else {
                gotoLogin();
            }
        }
    }

    /**
     * Re-renders the whole screen from the login state and runs on every
     * resume. When logged in, it shows cached user values right away and requests fresh info,
     * which arrives in onMessage. When logged out, it resets every field to placeholders and hides
     * the account-only entries. The recommend entry is reloaded in both cases.
     */
    public void refreshUserViews() {
        if (isAdded()) {
            if (UserContext.isLoggedIn()) {
                // Fresh info is requested before the cached values are drawn. The reply overwrites
                // them later in onMessage through bindUserInfo.
                userService.loadUserInfo();
                loginText.setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_my_user_name).setVisibility(View.VISIBLE);
                if (!StringUtils.isEmpty(UserContext.getUser().headimgUrl)) {
                    ImageLoader.getInstance().loadImage(activity, UserContext.getUser().headimgUrl, avatarView);
                } else {
                    avatarView.setImageResource(R.mipmap.ic_me_avatar_yel);
                }
                // The summary is skipped while the activity is finishing.
                if (!ActivityUtils.isFinishing(activity)) {
                    updateSummary(UserContext.getUser().totalincome, UserContext.getUser().invitedcount, UserContext.getUser().realname, UserContext.getUser().getMobile());
                }
                if (AppState.unreadServiceCount>0){ redDotView.setVisibility(View.VISIBLE);
                }else { redDotView.setVisibility(View.INVISIBLE);}
                rootView.findViewById(R.id.me_fragment_online_service).setVisibility(View.VISIBLE);
                // Cached red-bag values are reapplied. Since updateRedbag only shows the entry, a
                // red bag that is already visible stays visible.
                updateRedbag(UserContext.getUser().redbagIsShow, UserContext.getUser().redbagTotal, UserContext.getUser().redbagUrl);
                // The card entry's visibility here depends on home_status, whereas the logged-out
                // branch always hides it.
                updateCardVisibility();
            } else {
                // Logged-out placeholders: white avatar, login prompt, app name, zero income and
                // an invite text built with count 0.
                avatarView.setImageResource(R.mipmap.ic_me_avatar_whi);
                loginText.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_my_user_name).setVisibility(View.GONE);
                onlineServiceView.setVisibility(View.GONE);
                userNameText.setText((R.string.app_name));
                incomeText.setText(("0.00元"));
                String inviteFriendsStr = String.format(activity.getString(R.string.my_invite_friends_value), 0);
                inviteFriendsText.setText(inviteFriendsStr);
                redDotView.setVisibility(View.GONE);
                redbagView.setVisibility(View.GONE);
                cardView.setVisibility(View.GONE);
                bankDividerView.setVisibility(View.GONE);
            }
            // Runs in both login states, so the recommend entry always reflects the stored
            // records.
            loadRecommend();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array, which happens when the request is interrupted, is ignored.
        // Other request codes go to the superclass.
        if (requestCode == 6) {
            if (grantResults.length != 0) {
                // On a plain denial the prompt is asked again at once. A permanent denial switches
                // to the settings dialog, and a grant opens the camera.
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (PermissionUtils.isPermanentlyDenied(activity, permissions[0])) {
                        showCameraPermissionDialog();
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 6);
                    }
                } else {
                    openCamera();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * The screen is re-rendered on every resume, so changes such as logging in or out or a new
     * avatar appear when the tab comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshUserViews();
    }
}
