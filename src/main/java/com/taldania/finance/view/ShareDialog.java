/*
 * Shows a bottom dialog that shares one link, title, text and image to WeChat Moments, QZone,
 * WeChat or QQ through ShareSDK's OnekeyShare, or copies the link. The constructor builds the
 * dialog and, if the image is not already cached, starts downloading it to a path derived from its
 * URL. Each target button starts the share, closes the dialog and records a tracking event. The
 * dialog is also the share callback. After a successful share it can offer a confirm dialog that
 * opens a fresh ShareDialog with the same arguments. imagePath is changed by the download
 * callback, so a share started before the download finishes uses whatever path is set at that
 * moment.
 */
package com.taldania.finance.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.taldania.finance.R;
import com.taldania.finance.user.AppState.Paths;
import com.taldania.finance.platform.net.base.HttpResponse;
import com.taldania.finance.platform.net.base.ProtocolType;
import com.taldania.finance.platform.net.base.ResponseListener;
import com.taldania.finance.platform.net.http.download.DownloadTask;
import com.taldania.finance.platform.util.FileUtil;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.util.ToastUtils;
import com.evsania.statissdk.tracking.StatisFacade;

import java.io.File;
import java.util.HashMap;

public class ShareDialog extends Dialog implements View.OnClickListener, PlatformActionListener {

    /**
     * Both the share UI and the toasts need an Activity, so the context given to the constructor
     * must be one, or the cast throws ClassCastException.
     */
    private Activity activity;
    private String shareText;
    private String shareTitle;
    private String shareUrl;
    private String imagePath;
    private String imageUrl;
    /**
     * When true, each successful share is followed by the invite prompt, which can reopen this
     * dialog with the same settings.
     */
    private boolean showInviteAfterShare;

    public ShareDialog(Context context, String shareText, String shareTitle, String shareUrl, String imageUrl, boolean showInviteAfterShare) {
        super(context, R.style.SystemDialog);
        this.activity = (Activity) context;
        // The cache file is named after the imageUrl. Once it exists it is reused and never
        // downloaded again for that same imageUrl.
        this.imagePath = Paths.imageCacheDir + "share_" + Integer.toHexString(imageUrl == null ? 0 : imageUrl.hashCode()) + ".jpg";
        this.shareText = shareText;
        this.shareTitle = shareTitle;
        this.shareUrl = shareUrl;
        this.imageUrl = imageUrl;
        this.showInviteAfterShare = showInviteAfterShare;
        initView();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated against the activity with no parent, so the layout's root parameters are
        // replaced by the window attributes set below.
        setContentView(LayoutInflater.from(activity).inflate(R.layout.share_dialog_layout, null));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.dialog_enter_exit_style);
        bindClicks();
        // Runs last, so the image download starts as soon as the dialog is built, before the user
        // picks a target.
        prepareShareImage();
    }

    /**
     * Turns a ShareSDK platform key into that platform's name, so OnekeyShare opens straight to
     * it.
     */
    private void shareToPlatform(String plat) {
        String platform = ShareSDK.getPlatform(plat).getName();
        showOneKeyShare(platform);
    }

    private void bindClicks() {
        findViewById(R.id.share_to_friends).setOnClickListener(this);
        findViewById(R.id.share_to_qzone).setOnClickListener(this);
        findViewById(R.id.share_to_wechat).setOnClickListener(this);
        findViewById(R.id.share_to_qq).setOnClickListener(this);
        findViewById(R.id.share_to_copy).setOnClickListener(this);
        findViewById(R.id.share_cancle).setOnClickListener(this);
    }

    private void showOneKeyShare(String platform) {
        OnekeyShare oks = new OnekeyShare();
        // With no platform set, OnekeyShare would offer its own platform list instead of sharing
        // directly.
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.disableSSOWhenAuthorize();
        oks.setTitleUrl(shareUrl);
        oks.setImageUrl(imageUrl);
        // Both the remote URL and the local path are passed. The path is either the cached file,
        // or the URL itself after a failed download.
        oks.setImagePath(imagePath);
        oks.setUrl(shareUrl);
        oks.setSite(activity.getString(R.string.app_name));
        oks.setSiteUrl(shareUrl);
        oks.setTitle(shareTitle);
        oks.setText(shareText);
        // Routes the outcome to onComplete, onError or onCancel below.
        oks.setCallback(this);
        oks.show(activity);
    }

    private void copyLink() {
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(
                Context.CLIPBOARD_SERVICE);
        cmb.setText(shareUrl);
        String copyCotnent = cmb.getText().toString();
        // The success toast appears only if reading the clipboard back gives the exact link.
        if (copyCotnent.equals(shareUrl)) {
            ToastUtils.show(activity, activity.getString(R.string.share_copy_success));
        }
    }

    private void showInviteDialog() {
        final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
        dialog.setTitleText(activity.getString(R.string.ssdk_oks_share_completed));
        dialog.setMessageText((activity.getString(R.string.share_continue_message)));
        dialog.setOkButton((activity.getString(R.string.share_continue_invite)), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The new dialog gets the same flag, so the share-and-invite loop can repeat as
                // long as the user keeps accepting.
                new ShareDialog(activity, shareText, shareTitle, shareUrl, imageUrl, showInviteAfterShare).show();
            }
        });
        dialog.show();
    }

    private void prepareShareImage() {
        // The download is skipped when a file for this URL's hash already exists or there is no
        // URL. A null URL hashes to 0, so all such dialogs share one path.
        if (new File(imagePath).exists() || !StringUtils.isNotEmpty(imageUrl)) {
            return;
        }
        // The cache folder is created on first use, so the download has a place to write.
        if (!FileUtil.exists(Paths.imageCacheDir)) {
            FileUtil.createDir(Paths.imageCacheDir);
        }
        downloadShareImage();
    }

    private void downloadShareImage() {
        DownloadTask download = new DownloadTask(imageUrl, imagePath, new ResponseListener() {
            @Override
            public void onResponse(ProtocolType.ResponseEvent state, HttpResponse response) {
                // Only final events matter. Success keeps the cached file.
                if (ProtocolType.ResponseEvent.isFinish(state)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == state) {
                        Logger.debug("ShareDialog", "分享图片下载成功");
                    } else if (ProtocolType.ResponseEvent.ERROR == state || ProtocolType.ResponseEvent.CANCEL == state) {
                        // A partial file is removed so the exists check in prepareShareImage does
                        // not later treat it as a finished cache.
                        File file = new File(imagePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        // Fall back to the remote image when the download fails
                        imagePath = imageUrl;
                    }
                }
            }
        });
        // Runs asynchronously, so the dialog can be used while the image is still loading.
        download.execute();
    }

    /**
     * ShareSDK callback when the user backs out of sharing; it only shows a toast.
     */
    @Override
    public void onCancel(Platform arg0, int arg1) {
        ToastUtils.show(activity, activity.getString(R.string.ssdk_oks_share_canceled));
    }

    /**
     * Every branch closes the dialog, and each target sends its own tracking event code after the
     * share or copy has started.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_to_friends:
                shareToPlatform(WechatMoments.NAME);
                dismiss();
                StatisFacade.trackEvent("AE00207");
                break;
            case R.id.share_to_qzone:
                shareToPlatform(QZone.NAME);
                dismiss();
                StatisFacade.trackEvent("AE00208");
                break;
            case R.id.share_to_wechat:
                shareToPlatform(Wechat.NAME);
                dismiss();
                StatisFacade.trackEvent("AE00209");
                break;
            case R.id.share_to_qq:
                shareToPlatform(QQ.NAME);
                dismiss();
                StatisFacade.trackEvent("AE00210");
                break;
            case R.id.share_to_copy:
                copyLink();
                dismiss();
                StatisFacade.trackEvent("AE00211");
                break;
            case R.id.share_cancle:
                dismiss();
                StatisFacade.trackEvent("AE00206");
                break;
        }
    }

    @Override
    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
        ToastUtils.show(activity, activity.getString(R.string.ssdk_oks_share_completed));
        // The invite prompt appears only after a completed share, not on error or cancel.
        if (showInviteAfterShare) {
            showInviteDialog();
        }
    }

    /**
     * A failed share only shows a toast, and nothing is retried.
     */
    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {
        ToastUtils.show(activity, activity.getString(R.string.ssdk_oks_share_failed));
    }
}
