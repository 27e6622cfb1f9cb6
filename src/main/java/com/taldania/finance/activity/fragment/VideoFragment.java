/*
 * Runs the video-recording step of a multi-step account flow: it records a clip, shows its
 * thumbnail, uploads it and then submits the resulting media id. onCreateView inflates the layout
 * once, binds the views and restores any saved video record for the current account. The take
 * button goes through the camera and audio permission checks and then to the recorder activity,
 * whose result sets videoPath. submit either resubmits a known mediaId or uploads the file.
 * onMessage then handles the upload, progress and submit replies, and a successful submit saves a
 * MediaRecord and closes the activity.
 */
package com.taldania.finance.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.user.AppState;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.activity.ArchivesActivity;
import com.taldania.finance.activity.VerifyActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.sms.ProfileApi;
import com.taldania.finance.media.MediaSubmitter;
import com.taldania.finance.dao.MediaRecord;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.helper.PermissionUtils;
import com.taldania.finance.helper.ErrorInfoCache;
import com.taldania.finance.model.ErrorDetailInfo;
import com.taldania.finance.model.ErrorInfo;
import com.taldania.finance.platform.util.FileUtil;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.api.base.DownloadProgress;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.platform.net.http.download.ImageLoader;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.LoadRoundImage;
import com.taldania.finance.view.OpenAccountFlagLinearLayout;
import com.taldania.finance.view.AffirmDialog;
import com.taldania.finance.view.AffirmCancelDialog;
import com.taldania.finance.view.VideoUploadDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends BasicFragment implements OnClickListener {

    private Activity activity;
    private View rootView;
    private OpenAccountFlagLinearLayout openFlagView;
    private View bgView, maskView;
    private LoadRoundImage thumbView;
    private ImageView tagView;
    private TextView takeText, failedText;
    private AffirmCancelDialog settingsDialog;

    /**
     * videoPath holds either a local recording or, after an upload, the server's "turl". videoUrl
     * and thumbUrl are filled only from a saved record, and mediaId is the id passed to
     * submitMedia.
     */
    private String mediaId, videoPath, videoUrl, thumbUrl;
    /**
     * True once the uploader has accepted the current videoPath and mediaId matches it. It is
     * cleared on each new recording so that submit uploads the new file instead of resubmitting an
     * old id.
     */
    private boolean uploaded = false;
    /**
     * Set by a successful submit reply and cleared by a failed one. Together with uploaded it lets
     * submit retry only the submit call after an upload has succeeded.
     */
    private boolean submitSuccess = false;

    /**
     * Filled in restoreSavedVideo and reused by the submit-success branch of onMessage, which
     * clears it and saves the new record.
     */
    private List<MediaRecord> records;
    private MediaSubmitter videoSubmitter;
    private ProfileApi mediaUploader;
    private VideoUploadDialog progressDialog;
    private boolean complete;

    /**
     * Looks up both services from the registry. submit and onMessage call them without null
     * checks.
     */
    @Override
    protected void initViews() {
        videoSubmitter = ServiceRegistry.get(MediaSubmitter.class);
        mediaUploader = ServiceRegistry.get(ProfileApi.class);
    }

    /**
     * Needs rootView to be inflated. takeText starts unselected and failedText hidden, and
     * showRecordedState and showError change them later.
     */
    private void bindViews() {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.video_fragment_title);
        openFlagView = (OpenAccountFlagLinearLayout) rootView.findViewById(R.id.open_flag_view);

        rootView.findViewById(R.id.header_faq).setOnClickListener(this);
        rootView.findViewById(R.id.header_faq).setVisibility(View.VISIBLE);

        thumbView = (LoadRoundImage) rootView.findViewById(R.id.iv_video_fragment);
        bgView = rootView.findViewById(R.id.view_video_fragment_bg);
        maskView = rootView.findViewById(R.id.view_video_mask_laye_bg);
        tagView = (ImageView) rootView.findViewById(R.id.iv_video_fragment_tag);
        takeText = (TextView) rootView.findViewById(R.id.tv_video_fragment_take);
        takeText.setOnClickListener(this);
        takeText.setSelected(false);
        failedText = (TextView) rootView.findViewById(R.id.tv_video_fragment_failed);
        failedText.setVisibility(View.GONE);

        rootView.findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and cached. On later calls it is detached from its old
        // parent, because Android refuses to add a view that already has a parent.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_video_data, null);
            bindViews();
            // Runs after bindViews because it writes to openFlagView and thumbView.
            restoreSavedVideo();
        } else {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                onBack();
                // Each case records an action code after it handles the click.
                recordAction("AE00097");
                break;
            case R.id.header_faq:
                Bundle bundle = new Bundle();
                bundle.putString("title", activity.getString(R.string.h5_help_detail));
                bundle.putString("url", ConfigStore.getString("faq_credit_media_url"));
                UiUtils.startActivitySafely(activity, WebActivity.class, bundle, false);
                recordAction("AE00220");
                break;
            case R.id.tv_video_fragment_take:
                // 打开拍摄页面
                if (PermissionUtils.requestMissingPermissions(activity, new String[]{
                        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
                }, 33333)) {
                    // The recorder opens at once only when the request call returns true.
                    // Otherwise the answer comes back to onRequestPermissionsResult under the same
                    // code, 33333.
                    openRecorder();
                }
                recordAction("AE00098");
                break;
            case R.id.tv_submit:
                submit();
                recordAction("AE00099");
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 33333: {
                // An empty result array, which Android gives for an interrupted request, does
                // nothing.
                if (grantResults.length != 0) {
                    boolean camera_ok = true;
                    boolean audio_ok = true;
                    // Entries are read in the order they were requested: index 0 is the camera and
                    // index 1 is audio. A permanent denial shows the settings tip and stops. Any
                    // other denial only clears the matching flag.
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        if (PermissionUtils.isPermanentlyDenied(activity, permissions[0])) {
                            showPermissionTip(permissions[0]);
                            return;
                        } else {
                            camera_ok = false;
                        }
                    }
                    if (grantResults.length > 1) {
                        if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
                            if (PermissionUtils.isPermanentlyDenied(activity, permissions[1])) {
                                showPermissionTip(permissions[1]);
                                return;
                            } else {
                                audio_ok = false;
                            }
                        }
                    }
                    // Any denial that is not permanent asks again. For example, if the camera is
                    // granted and audio is denied once, audio_ok is false and both permissions are
                    // requested again.
                    if (!camera_ok || !audio_ok) {
                        PermissionUtils.requestMissingPermissions(activity, new String[]{
                                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
                        }, 33333);
                    } else {
                        // 打开拍摄页面
                        openRecorder();
                    }
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Any permission other than CAMERA is described with the audio text in the settings prompt.
     */
    void showPermissionTip(String permission) {
        showSettingsDialog(String.format(getString(R.string.permission_dialog),
                permission.equals(Manifest.permission.CAMERA) ? getString(R.string.permission_camera) :
                        getString(R.string.permission_audio)));
    }

    /**
     * Fragment type 17 selects the recorder screen, and request code 4096 routes its result to
     * onActivityResult.
     */
    void openRecorder() {
        Intent intent = new Intent(activity, ArchivesActivity.class);
        intent.putExtra("FRAGMNET_TYPE", 17);
        startActivityForResult(intent, 4096);//打开拍摄页面
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 4096 is handled. opType picks the case, and unknown
        // values are ignored.
        if (requestCode == 4096 && resultCode == Activity.RESULT_OK) {
            int type = data.getIntExtra("opType", -1);
            if (type == 1) {//视频成功
                // A new recording replaces videoPath and resets uploaded, so the next submit
                // uploads this file.
                videoPath = data.getStringExtra("videoPath");
                uploaded = false;
                // If no frame can be read, the previous thumbnail stays in place.
                if (extractThumbnail() != null) {
                    if (extractThumbnail() != null) {
                        thumbView.setImageBitmap(extractThumbnail());
                    } else {
                        thumbView.setImageResource(R.drawable.bg_img_loadig_fail);
                    }
                }
                // Shows the normal recorded tag, not the not-pass tag, and hides any earlier error
                // text.
                showRecordedState(false);
                showError(false, null);
            } else if (type == 2) {
                // Starts recording again through VerifyActivity with the same request code, so its
                // result also returns here.
                Intent intent = new Intent(activity, VerifyActivity.class);
                intent.putExtra("isRecord", true);
                intent.putExtra("FRAGMNET_TYPE", 17);
                startActivityForResult(intent, 4096);
            } else if (type == 3) {//拒绝了权限弹出引导
                showSettingsDialog(getString(R.string.permission_camera_dialog));
            } else if (type == 4) {
                // 其他错误提示
                final AffirmDialog dialog = new AffirmDialog(activity);
                dialog.setMessageText("录制过程中，出现错误，请重新录制！");
                dialog.setOkButton(getString(R.string.base_ok), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    public void onBack() {
        // If step 4 is still unfinished, the user is asked to confirm before leaving.
        if (!openFlagView.isFinished(4)) {
            showExitConfirm();
        } else {
            finishWithResult();
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // Submit reply: a retcode of 200 saves the record and closes the screen, and any other
        // code shows the server message.
        if (msg.what == 1879048193) {
            dismissDialog();
            dismissProgress();
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode == 200) {
                showToastResource(R.string.video_fragment_video_success);
                submitSuccess = true;
                // With no local or uploaded path, the submission used the saved record, so that
                // record's video URL and thumbnail URL are kept. Otherwise both the path and the
                // thumbnail fields take videoPath.
                String mPath = videoPath;
                String mUrl = videoPath;
                if (StringUtils.isEmpty(videoPath)) {
                    mPath = videoUrl;
                    mUrl = thumbUrl;
                }
                MediaRecord record = new MediaRecord(UserContext.getUser().getAccountId(),
                        mediaId, 2, mPath);
                record.mediathumurl = mUrl;
                // Keeps one saved record per account: all existing rows for the account are
                // deleted before the new one is saved.
                if (records.size() > 0) {
                    records.clear();
                    MediaRecord.deleteAll(MediaRecord.class, "accountId = ?",
                            UserContext.getUser().getAccountId());
                }
                records.add(record);
                MediaRecord.saveInTx(records);
                int counts = ConfigStore.getInt("home_status");
                // A "from" value of 1 always reopens the archives screen with type 14. A value of
                // 3, the modify flag, or home_status 5 sends the home update broadcast, and then
                // reopens the archives unless "from" is 2.
                if (openFlagView.getFrom() == 1) {
                    FragmentFactory.openActivity(activity, ArchivesActivity.class, 14);
                } else if (openFlagView.getFrom() == 3 || AppSettings.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON") || counts == 5) {
                    UiUtils.sendHomeUpdateBroadcast(activity, 5);
                    if (openFlagView.getFrom() != 2) {
                        FragmentFactory.openActivity(activity, ArchivesActivity.class, 14);
                    }
                }
                // Deletes the video directory on a background thread before the activity finishes.
                clearCache();
                activity.finish();
            } else {
                showToast(result.msg);
            }
        } else if (msg.what == 1879048194) {
            submitSuccess = false;
            showToastResource(R.string.base_server_error_tip);
            dismissDialog();
            dismissProgress();
        } else if (msg.what == 268435464) {
            dismissProgress();
            showDialogRes(R.string.base_dialog_text_submit);
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode == 200) {
                ResultItem item = result.data;
                if (item != null) {
                    ResultItem data = (ResultItem) item.get("data");
                    mediaId = data.getString("id");
                    videoPath = data.getString("turl");
                    videoSubmitter.submitMedia(mediaId, "");
                    uploaded = true;
                }
            } else {
                uploaded = false;
                showToast(result.msg);
                dismissDialog();
                dismissProgress();
            }
        } else if (msg.what == 268435465) {
            showToastResource(R.string.base_server_error_tip);
            dismissDialog();
            dismissProgress();
        } else if (msg.what == 268435466) {
            // Progress callbacks carry the byte counts that updateProgress turns into a
            // percentage.
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            Logger.debug(tag, "--> progressInfo.completeSize-->" + result.progress.completeSize);
            updateProgress(result.progress);
        } else if (msg.what == 1000007) {
            dismissProgress();
            dismissDialog();
        }
    }

    /**
     * Set false when an upload starts; the finishing step of updateProgress runs once per upload.
     */
    void setComplete(boolean complete) {
        this.complete = complete;
    }

    /**
     * The total is read as a double to avoid integer division. For example, 512 of 2048 bytes
     * gives 25. Values of 100 or more are clamped to 100, and the finishing step runs only the
     * first time 100 is reached while complete is false.
     */
    void updateProgress(DownloadProgress progressInfo) {
        if (progressInfo != null) {
            long complete = progressInfo.completeSize;
            double total = progressInfo.totalSize;
            int percent = (int) ((complete / total) * 100);
            if (percent >= 100) {
                progressDialog.setProgress(100);
            } else {
                progressDialog.setProgress(percent);
            }
            //上传完成
            if (percent >= 100 && !this.complete) {
                setComplete(true);
                // After 200 ms the progress dialog is swapped for the submit dialog, which stays
                // up until the submit reply dismisses it.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        showDialogRes(R.string.base_dialog_text_submit);
                    }
                }, 200);
            }
        }
    }

    /**
     * Passing false hides the text and ignores tip.
     */
    void showError(boolean blShow, String tip) {
        if (blShow) {
            failedText.setVisibility(View.VISIBLE);
            failedText.setText(tip);
        } else {
            failedText.setVisibility(View.GONE);
        }
    }

    /**
     * Switches from the empty placeholder to the thumbnail with its mask and tag. isNoPass picks
     * the not-pass tag, and the take button is relabelled for re-recording.
     */
    void showRecordedState(boolean isNoPass) {
        thumbView.setVisibility(View.VISIBLE);
        bgView.setVisibility(View.GONE);
        maskView.setVisibility(View.VISIBLE);
        tagView.setVisibility(View.VISIBLE);
        if (isNoPass) {
            tagView.setBackgroundResource(R.mipmap.bg_video_not_pass);
        } else {
            tagView.setBackgroundResource(R.mipmap.bg_video_record);
        }
        takeText.setText(R.string.video_fragment_re_recording);
        takeText.setTextColor(getResources().getColor(R.color.white));
        takeText.setSelected(true);
    }

    /**
     * The intent's "from" defaults to 2. statusList is applied only when it has exactly five
     * entries, with step 4 marked as current.
     */
    void restoreSavedVideo() {
        if (activity.getIntent() != null) {
            int type = activity.getIntent().getIntExtra("from", 2);
            openFlagView.setFrom(type);
            ArrayList<Integer> statusList = activity.getIntent().getIntegerArrayListExtra("statusList");
            if (statusList != null && statusList.size() == 5) {
                openFlagView.setStatusList(statusList, 4);
            }
        }

        records = MediaRecord.find(MediaRecord.class, "accountId = ?",
                UserContext.getUser().getAccountId());
        if (records.size() > 0) {
            // Each saved record of media type 2 overwrites the fields, so the last one found wins.
            // Without a thumbnail URL, the record's URL is treated as a local path and the frame
            // is read from it.
            for (MediaRecord record : records) {
                if (record.mediatype == 2) {
                    mediaId = record.mediaid;
                    videoUrl = record.mediaurl;
                    thumbUrl = record.mediathumurl;
                    if (!StringUtils.isEmpty(thumbUrl)) {
                        ImageLoader.getInstance().loadImage(activity, thumbUrl, thumbView,
                                R.drawable.bg_img_loadig, R.drawable.bg_img_loadig_fail);
                    } else {
                        videoPath = record.mediaurl;
                        thumbView.setImageBitmap(extractThumbnail());
                    }
                    refreshRecordStatus();
                }
            }
        } else {
            // With no saved record, the thumbnail and tag stay hidden until a recording exists.
            thumbView.setVisibility(View.GONE);
            tagView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the cached error info for step 4. A non-empty first detail shows the not-pass tag and
     * its text, and status 2 alone shows only the tag. Every other case, including no cache entry,
     * shows the normal recorded state.
     */
    void refreshRecordStatus() {
        ErrorInfo errorInfo = ErrorInfoCache.getInstance().getErrorInfo(4);
        if (errorInfo != null) {
            if (errorInfo.errorDetails != null && errorInfo.errorDetails.size() > 0) {
                ErrorDetailInfo detailInfo = errorInfo.errorDetails.get(0);
                if (!StringUtils.isEmpty(detailInfo.desc)) {
                    showRecordedState(true);
                    showError(true, detailInfo.desc);
                    return;
                }
            }
            if (errorInfo.status == 2) {
                showRecordedState(true);
                return;
            }
        }
        showRecordedState(false);
    }

    /**
     * Reads a representative frame from videoPath. Any exception, such as an empty or unreadable
     * path, leaves the result null.
     */
    private Bitmap extractThumbnail() {
        Bitmap thumb = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            thumb = retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thumb;
    }

    void clearCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.deleteFile(new File(AppState.Paths.videoDir));
            }
        }).start();
    }

    /**
     * The dialog is built once and reused, and only its message changes per call. OK opens the
     * app's system details page, and onResume dismisses the dialog once both permissions are
     * granted.
     */
    void showSettingsDialog(String tip) {
        if (settingsDialog == null) {
            settingsDialog = new AffirmCancelDialog(activity);
            settingsDialog.setOkButton(getString(R.string.base_set), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = UiUtils.getAppDetailsIntent(activity);
                    startActivity(intent);
                }
            });
        }
        settingsDialog.setMessageText(tip);
        settingsDialog.show();
    }

    /**
     * The cancel button, labelled back, leaves through finishWithResult. The OK button, labelled
     * stay, only dismisses the dialog.
     */
    void showExitConfirm() {
        final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
        dialog.setMessageText(getString(R.string.identity_auto_dialog_message));
        dialog.setCancelButton(getString(R.string.identity_auto_dialog_back), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                finishWithResult();
            }
        });
        dialog.setOkButton(getString(R.string.identity_auto_dialog_stay_on), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    void finishWithResult() {
        // A "from" value of 1 or 3 reopens the archives screen with type 14 before the cache is
        // cleared and the activity closes.
        if (openFlagView.getFrom() == 1 || openFlagView.getFrom() == 3) {
            FragmentFactory.openActivity(activity, ArchivesActivity.class, 14);
        }
        clearCache();
        activity.finish();
    }

    void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The branch order matters. First come the missing-video and not-modifiable checks. Then a
     * saved video with no new recording, or a restored path equal to videoUrl, is submitted
     * directly by mediaId. Then a finished upload whose submit failed retries only the submit, and
     * otherwise the file is uploaded. When uploaded and submitSuccess are both true, nothing
     * happens.
     */
    private void submit() {
        if (StringUtils.isEmpty(videoPath) && StringUtils.isEmpty(videoUrl)) {
            showToastResource(R.string.video_fragment_video_null);
        } else if (openFlagView.getStatus(4) == 3
                && StringUtils.isEmpty(videoPath) && !AppSettings.getInstance().
                getBoolean("IS_MODIFY_FOR_NO_REASON")) {
            showToastResource(R.string.base_not_modify_tips);
        } else if (StringUtils.isEmpty(videoPath) && !StringUtils.isEmpty(videoUrl)) {
            showDialogRes(R.string.base_dialog_text_submit);
            videoSubmitter.submitMedia(mediaId, "");
        } else if (!StringUtils.isEmpty(videoPath)
                && !StringUtils.isEmpty(videoUrl) && videoPath.equals(videoUrl)) {
            showDialogRes(R.string.base_dialog_text_submit);
            videoSubmitter.submitMedia(mediaId, "");
        } else if (uploaded && !submitSuccess) {
            // Retries without the submit dialog. Only the submit reply in onMessage closes the
            // other dialogs.
            videoSubmitter.submitMedia(mediaId, "");
        } else if (!uploaded) {
            setComplete(false);
            if (progressDialog == null) {
                // The progress dialog is created on the first upload and reused for later ones.
                progressDialog = new VideoUploadDialog(activity);
            }
            progressDialog.show();
            List<File> files = new ArrayList<>();
            files.add(new File(videoPath));
            // Progress, success and failure replies for this upload arrive through onMessage.
            mediaUploader.uploadFiles(files, 1, 4);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When returning from the settings page with the permission prompt still open, it is
        // closed once both camera and audio are granted.
        if (settingsDialog != null && settingsDialog.isShowing()) {
            int p1 = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            int p2 = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
            if (p1 == PackageManager.PERMISSION_GRANTED
                    && p2 == PackageManager.PERMISSION_GRANTED) {
                settingsDialog.dismiss();
            }
        }
    }
}
