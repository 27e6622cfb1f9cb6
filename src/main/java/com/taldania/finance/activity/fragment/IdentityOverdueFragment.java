/*
 * Drives a screen for renewing expired ID card verification. The user captures the front and back
 * of the card, the images are uploaded, and the recognized name and number are then submitted. A
 * stored record for the current account prefills the form and marks both sides for retaking. With
 * no stored record, the data is fetched from the server first. Results from the upload,
 * recognition, fetch and submit calls all come back through onMessage. Image paths travel through
 * AppSettings keys, and photos are redrawn from those keys rather than from the fields.
 * submitPending chains the uploads back into submitInfo until both image ids exist.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.user.AppState;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.api.idcard.data.IDCardResult;
import com.taldania.finance.dao.IDCardUserRecord;
import com.taldania.finance.helper.InvalidCharWatcher;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.helper.PermissionUtils;
import com.taldania.finance.model.CardInfo;
import com.taldania.finance.model.IDCardInfo;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.CollectionUtils;
import com.taldania.finance.platform.util.FileUtil;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.platform.net.http.download.ImageLoader;
import com.taldania.finance.sms.ProfileApi;
import com.taldania.finance.presenter.card.CardView;
import com.taldania.finance.utils.HomeDataParser;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.ClearEditText;
import com.taldania.finance.view.LoadRoundImage;
import com.taldania.finance.view.IdCardFailDialog;
import com.taldania.finance.view.AffirmCancelDialog;
import com.oliveapp.liveness.sample.idcard_captor.SampleIdcardCaptorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 自动过期认证
 */
public class IdentityOverdueFragment extends BasicFragment implements View.OnClickListener, View.OnFocusChangeListener {
    private View rootView;
    private ImageView idFrontBg;
    private ImageView idBackBg;
    private ImageView idFrontDemo;
    private ImageView idBackDemo;
    private LoadRoundImage frontPhoto;
    private LoadRoundImage backPhoto;
    private View frontMask;
    private View backMask;
    private ImageView frontTag;
    private ImageView backTag;
    private TextView frontTakeButton;
    private TextView backTakeButton;
    private EditText nameEdit;
    private ClearEditText idNumberEdit;
    private Activity activity;
    /**
     * Service from ServiceRegistry that starts card recognition (through showMessage) and the
     * final card submission. Its replies arrive in onMessage.
     */
    private CardView presenter;
    /**
     * Service from ServiceRegistry that uploads card images and fetches stored card data. Its
     * replies arrive in onMessage.
     */
    private ProfileApi uploader;
    /**
     * Name from the stored record. It stays empty when no record was loaded, which turns off the
     * name-mismatch check in submitInfo.
     */
    private String originalName = "";
    private String originalCardNumber = "";
    /**
     * Server-side image ids. submitInfo uploads a side whenever its id is empty, so an empty value
     * means that side still needs uploading.
     */
    private String frontImageId;
    private String backImageId;
    private int recognizeStep = 1;
    /**
     * Side being captured: 1 for front, 2 for back, -1 before any tap. onRequestPermissionsResult
     * reads it to resume the right capture once permission is granted.
     */
    private int captureSide = -1;
    private int pendingStep = -1;
    private boolean inputLocked = false;
    private boolean facesFinished = false;

    /**
     * Image ids as loaded from the stored record, kept apart from the working ids that uploads and
     * capture results overwrite.
     */
    private String originalFrontImageId = "";
    private String originalBackImageId = "";

    /**
     * Either a remote URL or a local file path. refreshFrontImage and refreshBackImage reload
     * these from AppSettings, and uploadIdImage builds a File from them.
     */
    private String frontFilePath;
    private String backFilePath;

    /**
     * Set when submitInfo stops to upload an image. The upload result handler clears it and calls
     * submitInfo again, so every missing image is uploaded before submitCardInfo runs.
     */
    private boolean submitPending = false;

    /**
     * Millisecond timestamp taken when the view is first built. It is sent as the start time along
     * with the submit-time end time.
     */
    private String startTime;
    private String userName;
    private String cardNumber;

    /**
     * Created once and reused. onResume dismisses it when camera permission has since been
     * granted.
     */
    private AffirmCancelDialog permissionDialog;
    /**
     * Stored card record for the current account, or null when none was found.
     */
    private IDCardUserRecord userRecord;

    /**
     * Passes the given image id to the presenter's recognizeIdCard. The recognized name and number
     * come back as the recognition message handled in onMessage.
     */
    private void showMessage(String msg) {
        presenter.recognizeIdCard(msg);
    }

    /**
     * Uploads one side as a single-file list with type 1 for front and 2 for back. The matching
     * result message in onMessage then stores the new id and path. The side's path must be
     * non-null, since File rejects a null path.
     */
    private void uploadIdImage(boolean isFront) {
        File imageFile;
        int imageType;
        if (isFront) {
            imageFile = new File(frontFilePath);
            imageType = 1;
        } else {
            imageFile = new File(backFilePath);
            imageType = 2;
        }
        List<File> files = new ArrayList<File>();
        files.add(imageFile);
        uploader.uploadFiles(files, 0, imageType);
    }

    /**
     * Binds every view and click listener that later code touches. It must run before loadRecord,
     * which writes into these views.
     */
    private void bindViews() {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        TextView title = (TextView) rootView.findViewById(R.id.header_title);
        title.setText(R.string.identity_auto_title);
        idFrontBg = (ImageView) rootView.findViewById(R.id.iv_bg_id_front);
        idBackBg = (ImageView) rootView.findViewById(R.id.iv_bg_id_back);
        idFrontDemo = (ImageView) rootView.findViewById(R.id.iv_bg_id_front_demo);
        idBackDemo = (ImageView) rootView.findViewById(R.id.iv_bg_id_back_demo);

        frontPhoto = (LoadRoundImage) rootView.findViewById(R.id.real_name_fragment_id_front);
        backPhoto = (LoadRoundImage) rootView.findViewById(R.id.real_name_fragment_id_back);
        frontMask = rootView.findViewById(R.id.view_frone_mask_laye_bg);
        backMask = rootView.findViewById(R.id.view_back_mask_laye_bg);
        frontTag = (ImageView) rootView.findViewById(R.id.real_name_fragment_id_front_tag);
        backTag = (ImageView) rootView.findViewById(R.id.real_name_fragment_id_back_tag);
        frontTakeButton = (TextView) rootView.findViewById(R.id.real_name_fragment_id_front_take);
        backTakeButton = (TextView) rootView.findViewById(R.id.real_name_fragment_id_back_take);
        frontTakeButton.setOnClickListener(this);
        backTakeButton.setOnClickListener(this);

        nameEdit = (EditText) rootView.findViewById(R.id.real_name_fragment_name);
        // Watches the name field with a limit of 15, the same upper bound that submitInfo
        // enforces.
        nameEdit.addTextChangedListener(new InvalidCharWatcher(nameEdit, 15));
        idNumberEdit = (ClearEditText) rootView.findViewById(R.id.real_name_fragment_id);
        rootView.findViewById(R.id.real_name_fragment_save).setOnClickListener(this);
    }

    /**
     * Redraws both sides from the paths saved in AppSettings. Whatever is saved there overwrites
     * frontFilePath and backFilePath.
     */
    private void refreshPhotos() {
        refreshFrontImage();
        refreshBackImage();
    }

    /**
     * Fills the form from the first stored card record for the current account. With no record it
     * asks the server instead, and the fetch result in onMessage saves the data and calls this
     * method again.
     */
    private void loadRecord() {
        Intent intent = activity.getIntent();
        if (intent != null) {
            //查询数据库
            List<IDCardUserRecord> userRecords = IDCardUserRecord.find(IDCardUserRecord.class,
                    "accountId = ?", UserContext.getUser().getAccountId());

            // Only the first matching record is used, even when several exist for the account.
            if (userRecords.size() != 0) {
                userRecord = userRecords.get(0);
                nameEdit.setText(userRecord.cardname);
                idNumberEdit.setText(userRecord.cardno);
                originalName = userRecord.cardname;
                originalCardNumber = userRecord.cardno;

                frontImageId = userRecord.posimageid;
                backImageId = userRecord.oppimageid;
                originalFrontImageId = frontImageId;
                originalBackImageId = backImageId;
                frontFilePath = userRecord.posimagethumurl;
                backFilePath = userRecord.oppimagethumurl;
                // Saves the record's thumbnail paths so that refreshPhotos, which reads only from
                // AppSettings, can show them.
                AppSettings.getInstance().put(
                        "ID_CARD_FRONT_FILE_PATH", frontFilePath);
                AppSettings.getInstance().put(
                        "ID_CARD_BACK_FILE_PATH", backFilePath);
                // The order matters. refreshPhotos sets each tag to -1 for a present image,
                // setEditableState styles the buttons, and showOverdueState then resets the tags
                // to 6 and 7 and the button text. A loaded record therefore always needs both
                // sides retaken before submitInfo lets it through.
                refreshPhotos();
                setEditableState(userRecord.isModify, userRecord.isModifyImages);
                showOverdueState();
            } else {
                // The fetch result arrives in onMessage, which dismisses this request dialog.
                uploader.fetchIdCardInfo();
                showDialogRes(R.string.base_dialog_text_request);
                // Clears any stale paths so that refreshPhotos hides both photos until the fetched
                // data is saved.
                AppSettings.getInstance().remove("ID_CARD_FRONT_FILE_PATH");
                AppSettings.getInstance().remove("ID_CARD_BACK_FILE_PATH");
                refreshPhotos();
            }
        } else {
            // With no launching intent, both photos stay hidden and no data is loaded.
            hideFrontImage();
            hideBackImage();
        }

    }

    /**
     * Marks both sides as expired. submitInfo refuses to submit while the front tag is 6 or the
     * back tag is 7, and showFrontState or showBackState with false replaces them with -1 after a
     * new capture.
     */
    private void showOverdueState(){
        //过期显示重新拍摄按钮
        frontTag.setBackgroundResource(R.mipmap.bg_video_overdue);
        backTag.setBackgroundResource(R.mipmap.bg_video_overdue);

        frontTag.setVisibility(View.VISIBLE);
        backTag.setVisibility(View.VISIBLE);
        frontTakeButton.setText(R.string.idcard_take_text);
        backTakeButton.setText(R.string.idcard_take_text);
        frontTakeButton.setVisibility(View.VISIBLE);
        backTakeButton.setVisibility(View.VISIBLE);
        idFrontDemo.setVisibility(View.VISIBLE);
        idBackDemo.setVisibility(View.VISIBLE);
        // 6、7：需要重新拍摄
        frontTag.setTag(6);
        backTag.setTag(7);
    }

    /**
     * Validates the images, name and number, then makes sure both images have server ids before
     * submitting. Any failed check shows a toast and returns without a network call.
     */
    private void submitInfo() {
        // 图片
        if (StringUtils.isEmpty(frontFilePath)) {
            showToastResource(R.string.idcard_front_tip);
            return;
        }

        if (StringUtils.isEmpty(backFilePath)) {
            showToastResource(R.string.idcard_back_text_null_hint);
            return;
        }

        // 姓名
        userName = nameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(userName)) {
            showToastResource(R.string.idcard_idcard_name_text_null_hint);
            nameEdit.requestFocus();
            return;
        }

        // Length counts characters after trimming. For example, a two-character name passes and a
        // sixteen-character name is rejected.
        if (userName.length() < 2 || userName.length() > 15) {
            showToastResource(R.string.idcard_idcard_name_text_error_2);
            nameEdit.requestFocus();
            return;
        }

        // 卡号
        cardNumber = idNumberEdit.getText().toString().trim().replace(" ", "");
        if (StringUtils.isEmpty(cardNumber)) {
            showToastResource(R.string.idcard_idcard_no_text_null_hint);
            idNumberEdit.requestFocus();
            return;
        }

        // A tag of 6 or 7 means that side still shows the expired or failed state, so submission
        // waits for a retake.
        Object frontTagObj = frontTag.getTag();
        if (frontTagObj != null && frontTagObj instanceof Integer) {
            if ((Integer) frontTagObj == 6) {
                showToastResource(R.string.identity_auto_take_error_tips);
                return;
            }
        }

        Object backTagObj = backTag.getTag();
        if (backTagObj != null && backTagObj instanceof Integer) {
            if ((Integer) backTagObj == 7) {
                showToastResource(R.string.identity_auto_take_error_tips);
                return;
            }
        }

        // 检查姓名是否匹配
        if (StringUtils.isNotEmpty(originalName)
                && !originalName.equals(userName)) {
            showConfirmDialog(originalName);
            return;
        }

        // This progress dialog stays up across the chained uploads and is dismissed by the result
        // handlers or by markVerificationDone.
        showDialogRes(R.string.base_dialog_text_submit);
        setAutoDismiss(false);

        // 先上传图片
        if (StringUtils.isEmpty(frontImageId)) {
            submitPending = true;
            uploadIdImage(true);
            return;
        }

        if (StringUtils.isEmpty(backImageId)) {
            submitPending = true;
            uploadIdImage(false);
            return;
        }

        // Reached only when both image ids are non-empty and every check above has passed.
        submitCardInfo();

    }

    /**
     * Hands the activity to UiUtils.returnToMainActivity. It runs only after a successful
     * submission.
     */
    private void hideSoftInput() {
        UiUtils.returnToMainActivity(activity);
    }

    /**
     * Shows the stored name for comparison. Its button only closes the dialog, so submission stays
     * blocked while the typed name differs from the stored one.
     */
    private void showConfirmDialog(String name) {
        final IdCardFailDialog dialog = new IdCardFailDialog(activity);
        dialog.showOverdueMessage(name);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOkButton(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                recordAction("AE00253");//记录点击行为–姓名错乱重新编辑
            }
        });

        dialog.show();
    }

    /**
     * Handles replies from the upload, recognition, fetch and submit calls. Each branch either
     * ends the progress dialog or hands on to the next step.
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);

        // On success this deletes the account's local card record, sets the completion flags,
        // deletes temporary capture files in the background and leaves the screen. On failure it
        // shows the server message.
        if (msg.what == 805306369) {
            // 提交身份信息结果
            DynaCommonResult ret = (DynaCommonResult) msg.obj;
            if (ret.retcode == 200) {
                //清除实名信息
                IDCardUserRecord.deleteAll(IDCardUserRecord.class, "accountId = ?", UserContext.getUser().getAccountId());
                markVerificationDone();
                cleanUp();
                hideSoftInput();
            } else {
                dismissDialog();
                showToast(ret.msg);
            }
        } else if (msg.what == 805306370) {
            dismissDialog();
            showToastResource(R.string.base_not_connect_notwork);
        } else if (msg.what == 268435537) {
            // 正面图片上传结果
            DynaCommonResult ret = (DynaCommonResult) msg.obj;
            if (ret.retcode == 200) {
                if (ret.data != null) {
                    // The upload reply nests the image id and its URL under "data". The URL
                    // replaces the local path, so later redraws load the uploaded copy.
                    ResultItem map = (ResultItem) ret.data.get("data");
                    String imageid = map.getString("id");
                    String filePath = map.getString("turl");
                    Logger.info(tag, "-->\u6b63\u9762\u4e0a\u4f20\u6210\u529f\uff0c\u5f00\u59cbface ++ \u83b7\u53d6...\uff0c\u56fe\u7247ID = " + imageid);
                    frontImageId = imageid;
                    frontFilePath = filePath;
                    AppSettings.getInstance().put(
                            "ID_CARD_FRONT_FILE_PATH",
                            filePath);
                    // A standalone front upload, as after a capture in onResume, triggers
                    // recognition to prefill the name and number. An upload made during submitInfo
                    // skips this and continues the submission instead.
                    if (!submitPending) {//提交时不需要重复获取
                        //上传正面照片后，自动获取返回信息
                        showMessage(frontImageId);
                    }

                    if (submitPending) {
                        submitPending = false;
                        submitInfo();
                    }
                }
            } else {
                showToast(ret.msg);
                dismissDialog();
            }
        } else if (msg.what == 268435538) {
            // 反面图片上传结果
            DynaCommonResult ret = (DynaCommonResult) msg.obj;
            if (ret.retcode == 200) {
                if (ret.data != null) {
                    ResultItem map = (ResultItem) ret.data.get("data");
                    String imageid = map.getString("id");
                    String turl = map.getString("turl");
                    Logger.info(tag, "-->\u53cd\u9762\u4e0a\u4f20\u6210\u529f\uff0c\u5f00\u59cbface ++ \u83b7\u53d6...\uff0c\u56fe\u7247ID = " + imageid);
                    backImageId = imageid;
                    backFilePath = turl;
                    AppSettings.getInstance().put(
                            "ID_CARD_BACK_FILE_PATH",
                            turl);
                    // The back side has no recognition step, so a standalone back upload just ends
                    // the progress dialog.
                    if (submitPending) {
                        submitPending = false;
                        submitInfo();
                    } else {
                        dismissDialog();
                    }
                }
            } else {
                showToast(ret.msg);
                dismissDialog();
            }
        } else if (msg.what == 268435465) {
            showToastResource(R.string.base_server_error_tip);
            dismissDialog();
        } else if (msg.what == 805306371) {
            // 身份证识别结果
            IDCardResult ret = (IDCardResult) msg.obj;
            IDCardInfo info = null;
            if (ret != null && ret.idCardInfo != null) {
                info = ret.idCardInfo;
            }
            // fillIdCardInfo ignores a null result, so a failed recognition leaves the fields
            // unchanged.
            fillIdCardInfo(info);
            // Focuses the name field with the cursor at the end so the recognized name can be
            // corrected straight away.
            if (info != null && StringUtils.isNotEmpty(info.cardName)) {
                nameEdit.requestFocus();
                nameEdit.setTag(true);
                UiUtils.moveCursorToEnd(nameEdit);
            }
        } else if (msg.what == 805306377) {
        } else if (msg.what == 268435495) {
            dismissDialog();
            DynaCommonResult ret = (DynaCommonResult) msg.obj;

            // On success the fetched data is saved locally and loadRecord runs again, which now
            // finds the saved record and prefills the form.
            if (ret.retcode == 200) {
                //存储信息
                HomeDataParser.saveIdCard(ret);
                loadRecord();
            } else {
                dismissDialog();
                showToast(ret.msg);
            }
        } else if (msg.what == 268435496) {
        }
    }

    /**
     * Starts deleting temporary capture files in the background before closing the activity.
     */
    @Override
    public void onBack() {
        deleteTempFiles();
        ActivityUtils.hideSoftInput(activity);
        activity.finish();
    }

    /**
     * 填充表单数据
     */
    void fillIdCardInfo(IDCardInfo info) {
        // Replaces both fields with the recognized values, including empty ones. It also sets
        // recognizeStep to 2.
        if (info == null) {
            return;
        } else {
            nameEdit.setText(info.cardName);
            idNumberEdit.setText(info.cardNo);
            recognizeStep = 2;
        }
    }

    /**
     * Overwrites each id only when the given value is non-empty, so passing null keeps that side's
     * current id.
     */
    void updateImageIds(String frontImageId, String backImageId,
                                IDCardInfo info) {
        if (!StringUtils.isEmpty(frontImageId)) {
            this.frontImageId = frontImageId;
        }
        if (!StringUtils.isEmpty(backImageId)) {
            this.backImageId = backImageId;
        }
    }

    /**
     * 设置可编辑状态
     *
     * @param editable  姓名和身份证号是否人脸通过
     * @param hasImages 图片是否失效
     */
    void setEditableState(boolean editable, boolean hasImages) {
        // When the images are still valid, both buttons are shown as done and selected in grey.
        // The button text set here is later replaced if showOverdueState runs after this method.
        if (!hasImages) {//未失效
            facesFinished = true;
            frontTakeButton.setText(R.string.identity_auto_shoot_face_finish);
            frontTakeButton.setTextColor(getResources().getColor(R.color.color_gray));
            frontTakeButton.setSelected(true);
            backTakeButton.setText(R.string.identity_auto_shoot_face_finish);
            backTakeButton.setTextColor(getResources().getColor(R.color.color_gray));
            backTakeButton.setSelected(true);
            frontTag.setBackgroundResource(R.mipmap.bg_video_auth);
            backTag.setBackgroundResource(R.mipmap.bg_video_auth);
        }
        // Both capture buttons stay enabled either way, so the user can always retake a side.
        frontTakeButton.setEnabled(true);
        backTakeButton.setEnabled(true);
        // When editing is not allowed, both fields are greyed and disabled and inputLocked is set.
        if (!editable) {
            inputLocked = true;
            nameEdit.setTextColor(getResources().getColor(R.color.gray_general_title));
            idNumberEdit.setTextColor(getResources().getColor(R.color.gray_general_title));
        } else {
            nameEdit.setTextColor(getResources().getColor(R.color.black_general_title));
            idNumberEdit.setTextColor(getResources().getColor(R.color.black_general_title));
        }
        nameEdit.setEnabled(editable);
        idNumberEdit.setEnabled(editable);
    }

    /**
     * Shows the captured front photo with a tag image. true marks it as failed with tag 6, which
     * blocks submitInfo and startBackCapture. false marks it as submitted with tag -1.
     */
    void showFrontState(boolean fail) {
        frontPhoto.setVisibility(View.VISIBLE);
        frontTag.setVisibility(View.VISIBLE);
        if (fail) {
            frontTag.setBackgroundResource(R.mipmap.bg_video_not_pass);
            frontTag.setTag(6);
        } else {
            frontTag.setBackgroundResource(R.mipmap.bg_video_submited);
            frontTag.setTag(-1);
        }
        frontTakeButton.setText(R.string.idcard_retake_text);
        frontTakeButton.setSelected(false);
        frontTakeButton.setTextColor(getResources().getColor(R.color.white));
        idFrontBg.setVisibility(View.GONE);
        idFrontDemo.setVisibility(View.GONE);
        frontMask.setVisibility(View.VISIBLE);

    }

    /**
     * Same as showFrontState for the back side, except a failure sets tag 7, which blocks only
     * submitInfo.
     */
    void showBackState(boolean fail) {
        backPhoto.setVisibility(View.VISIBLE);
        backTag.setVisibility(View.VISIBLE);
        if (fail) {
            backTag.setBackgroundResource(R.mipmap.bg_video_not_pass);
            backTag.setTag(7);
        } else {
            backTag.setBackgroundResource(R.mipmap.bg_video_submited);
            backTag.setTag(-1);
        }
        backTakeButton.setText(R.string.idcard_retake_text);
        backTakeButton.setSelected(false);
        backTakeButton.setTextColor(getResources().getColor(R.color.white));
        idBackBg.setVisibility(View.GONE);
        idBackDemo.setVisibility(View.GONE);
        backMask.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the front path from AppSettings. Remote paths go to loadImage and local ones to
     * loadLocal, with showFrontState(false) after either. An empty path hides the front photo.
     */
    void refreshFrontImage() {
        frontFilePath = AppSettings.getInstance().getString("ID_CARD_FRONT_FILE_PATH");
        if (!CollectionUtils
                .isEmpty(frontFilePath)) {
            if (frontFilePath.indexOf("http") != -1) {
                ImageLoader.getInstance().loadImage(activity,
                        frontFilePath, frontPhoto,
                        R.drawable.bg_img_loading_s,
                        R.drawable.bg_img_loading_s);
            } else {
                ImageLoader.getInstance().loadLocal(activity,
                        frontFilePath, frontPhoto,
                        R.drawable.bg_img_loading_s,
                        R.drawable.bg_img_loading_s);
            }
            showFrontState(false);
        } else {
            hideFrontImage();
        }
    }

    /**
     * Mirror of refreshFrontImage for the back side, reading the back path key.
     */
    void refreshBackImage() {
        backFilePath = AppSettings.getInstance().getString("ID_CARD_BACK_FILE_PATH");
        if (!CollectionUtils
                .isEmpty(backFilePath)) {
            if (backFilePath.indexOf("http") != -1) {
                ImageLoader.getInstance().loadImage(activity,
                        backFilePath, backPhoto,
                        R.drawable.bg_img_loading_s,
                        R.drawable.bg_img_loading_s);
            } else {
                ImageLoader.getInstance().loadLocal(activity,
                        backFilePath, backPhoto,
                        R.drawable.bg_img_loading_s,
                        R.drawable.bg_img_loading_s);
            }
            showBackState(false);
        } else {
            hideBackImage();
        }
    }

    /**
     * Returns the front area to its not-yet-taken look. The tag value is left as it was.
     */
    void hideFrontImage() {
        frontPhoto.setVisibility(View.GONE);
        frontTag.setVisibility(View.GONE);
        frontTakeButton.setText(R.string.idcard_take_text);
        frontTakeButton.setSelected(false);
        idFrontDemo.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the back area to its not-yet-taken look. The tag value is left as it was.
     */
    void hideBackImage() {
        backPhoto.setVisibility(View.GONE);
        backTag.setVisibility(View.GONE);
        backTakeButton.setText(R.string.idcard_take_text);
        backTakeButton.setSelected(false);
        idBackDemo.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the submission from the values validated in submitInfo and the screen's start time
     * and current time. The result comes back in onMessage's submit branch.
     */
    void submitCardInfo() {
        String endTime = String.valueOf(System.currentTimeMillis());
        CardInfo cardInfo = new CardInfo(
                userName,
                cardNumber,
                frontImageId,
                backImageId, 1);
        cardInfo.starttime = startTime;
        cardInfo.endtime = endTime;
        cardInfo.bindCardType = 1;
        presenter.submitCardInfo(cardInfo, "0");
    }

    /**
     * Front capture needs no precondition beyond camera permission.
     */
    void startFrontCapture() {
        captureSide = 1;
        launchCaptureActivity();
    }

    /**
     * readyCheckNeeded also requires a front image id. onResume passes false because it starts the
     * back capture while the front upload is still in progress.
     */
    void startBackCapture(boolean readyCheckNeeded) {
        captureSide = 2;
        if (readyCheckNeeded && StringUtils.isEmpty(frontImageId)) {
            showToastResource(R.string.idcard_take_back_tips);
            return;
        }
        // A front tag of 6 means the front is still expired or failed, so the back cannot be
        // captured before the front is retaken.
        Object frontTagObj = frontTag.getTag();
        if (frontTagObj != null && frontTagObj instanceof Integer) {
            if ((Integer) frontTagObj == 6) {
                showToastResource(R.string.idcard_take_back_tips);
                return;
            }
        }
        launchCaptureActivity();
    }

    /**
     * Opens the capture screen with a card_type value that depends on captureSide, so captureSide
     * must be set first. Its outcome reaches this screen through the flags and paths checked in
     * onResume.
     */
    void launchCaptureActivity() {
        Intent intent = new Intent(activity, SampleIdcardCaptorActivity.class);
        if (captureSide == 1) {
            // 正面
            intent.putExtra("card_type", 272);
        } else {
            // 反面
            intent.putExtra("card_type", 273);
        }
        intent.putExtra("capture_mode", 0);
        startActivity(intent);
    }

    /**
     * Gets both services from the registry. onMessage and the other handlers use them without null
     * checks.
     */
    @Override
    protected void initViews() {
        uploader = ServiceRegistry.get(ProfileApi.class);
        presenter = ServiceRegistry.get(CardView.class);
    }

    /**
     * Builds the dialog lazily and reuses it. Its button opens the app's system details screen so
     * the user can grant camera access there.
     */
    void showCameraPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = new AffirmCancelDialog(activity);
            permissionDialog.setMessageText(getString(R.string.permission_camera_dialog));
            permissionDialog.setOkButton(getString(R.string.base_set), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = UiUtils.getAppDetailsIntent(activity);
                    startActivity(intent);
                }
            });
        }
        permissionDialog.show();
    }

    /**
     * Deletes the card and liveness directories on a background thread to keep file deletion off
     * the UI thread. The caller does not wait for it to finish.
     */
    void deleteTempFiles() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                FileUtil.deleteFile(new File(AppState.Paths.idcardDir));
                FileUtil.deleteFile(new File(AppState.Paths.livingDir));
            }
        }).start();
    }

    /**
     * Currently just deletes the temporary capture files.
     */
    void cleanUp() {
        deleteTempFiles();
    }

    /**
     * Sets both completion flags, ends the progress dialog and forgets the saved image paths so
     * that a later visit starts without stale photos.
     */
    void markVerificationDone() {
        AppSettings.getInstance().put("IS_LIVE_BODY_FINISH", true);
        AppSettings.getInstance().put("IS_ID_CARD_FINISH", true);
        dismissDialog();
        clearSavedPaths();
    }

    void clearSavedPaths() {
        AppSettings.getInstance().remove("ID_CARD_FRONT_FILE_PATH");
        AppSettings.getInstance().remove("ID_CARD_BACK_FILE_PATH");
    }

    /**
     * Handles results from the capture screens. A cameraStatus of false in any branch opens the
     * permission dialog instead. Every successful branch redraws the photos and updates the ids.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IDCardInfo idCardInfo = null;
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                // cameraStatus defaults to true, so only an explicit false counts as a camera
                // failure.
                if (!data.getBooleanExtra("cameraStatus", true)) {
                    showCameraPermissionDialog();
                    return;
                }
                // isCancel true carries only a front id. Otherwise both ids are read. Either way
                // the card info may prefill the form.
                if (data.getBooleanExtra("isCancel", false)) {
                    frontImageId = data.getStringExtra("idcardId");
                    idCardInfo = (IDCardInfo) data.getSerializableExtra("idCardInfo");
                } else {
                    frontImageId = data.getStringExtra("posimageid");
                    backImageId = data.getStringExtra("oppimageid");
                    idCardInfo = (IDCardInfo) data.getSerializableExtra("idCardInfo");
                }
                refreshPhotos();
                if (idCardInfo != null) {
                    fillIdCardInfo(idCardInfo);
                }
                updateImageIds(frontImageId, backImageId, idCardInfo);
            }
        } else if (requestCode == 1) {
            // Result of retaking the front side. It replaces only the front id and may refill the
            // fields from the recognized info.
            if (resultCode == Activity.RESULT_OK) {
                if (!data.getBooleanExtra("cameraStatus", true)) {
                    showCameraPermissionDialog();
                    return;
                }
                idCardInfo = (IDCardInfo) data.getSerializableExtra("idCardInfo");
                String idcardId = data.getStringExtra("idcardId");
                Logger.info(tag, "--> \u91cd\u62cd\u6b63\u9762\u6587\u4ef6ID=" + idcardId);
                frontImageId = idcardId;
                refreshPhotos();
                if (idCardInfo != null) {
                    fillIdCardInfo(idCardInfo);
                }
                updateImageIds(frontImageId, null, idCardInfo);
            }
        } else if (requestCode == 2) {
            // Result of retaking the back side. It replaces only the back id, and there is no card
            // info to fill.
            if (resultCode == Activity.RESULT_OK) {
                if (!data.getBooleanExtra("cameraStatus", true)) {
                    showCameraPermissionDialog();
                    return;
                }
                String idcardId = data.getStringExtra("idcardId");
                Logger.info(tag, "--> \u91cd\u62cd\u53cd\u9762\u6587\u4ef6ID=" + idcardId);
                backImageId = idcardId;
                refreshPhotos();
                updateImageIds(null, backImageId, null);
            }
        }
    }

    /**
     * Each case records a tracking event after its action.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.header_back:
                onBack();
                //命名埋点
                recordAction("AE00249");//点击返回按钮
                break;
            case R.id.iv_bg_id_front_demo:
            case R.id.real_name_fragment_id_front_take:
                // captureSide is set before the permission request so that
                // onRequestPermissionsResult can resume the front capture after a grant.
                captureSide = 1;

                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
                    // Request code 6 is the one handled in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(
                            activity, new String[]{Manifest.permission.CAMERA},
                            6
                    );
                } else {
                    startFrontCapture();
                }
                //命名埋点
                recordAction("AE00251");//点击认证信息中正面状态的拍摄按钮
                break;
            case R.id.iv_bg_id_back_demo:
            case R.id.real_name_fragment_id_back_take:
                // Same permission path as the front. On grant it goes through
                // startBackCapture(true), which requires the front to be done first.
                captureSide = 2;

                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            activity, new String[]{Manifest.permission.CAMERA},
                            6
                    );
                } else {
                    startBackCapture(true);
                }
                //命名埋点
                recordAction("AE00252");//点击认证信息中反面状态的拍摄按钮
                break;
            // submitInfo may stop on validation or wait for uploads. The event is recorded either
            // way.
            case R.id.real_name_fragment_save:
                //命名埋点
                submitInfo();
                recordAction("AE00250");//点击自动过期认证页的提交按钮

                break;
            default:
                break;
        }
    }

    /**
     * Inflates the layout only once and reuses it. Binding, loading and the start time therefore
     * happen once for this fragment instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent leaves the layout to the container the fragment is attached
        // to.
        if (rootView == null) {
            //记录开始时间
            startTime = String.valueOf(System.currentTimeMillis());
            activity = this.getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_identity_overdue, null);
            bindViews();
            loadRecord();
        } else {
            // A reused view must be removed from its old parent before it is returned, because
            // Android rejects adding a view that already has a parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Handles focus changes for the name field. Other views are ignored.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int nId = v.getId();
        switch (nId) {
            case R.id.real_name_fragment_name:
                if (!hasFocus) {
                    nameEdit.getText().toString().trim();
                }
                Logger.debug("dev", "onFocusChange" + hasFocus + ">>>>>>" + v.getId());
                break;
            default:
                break;
        }
    }

    /**
     * Handles the camera request made in onClick. Other request codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 6) {
            // An empty result means the request was interrupted, so nothing happens.
            if (grantResults.length == 0) {
                return;
            } else {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // A permanent denial leads to the settings dialog. An ordinary denial asks
                    // again straight away.
                    if (PermissionUtils
                            .isPermanentlyDenied(
                                    activity, permissions[0])) {
                        showCameraPermissionDialog();
                    } else {
                        ActivityCompat.requestPermissions(
                                activity,
                                new String[]{Manifest.permission.CAMERA},
                                6
                        );
                    }
                } else {
                    // Resumes whichever capture was tapped. captureSide is still -1 when the
                    // request did not come from a capture tap, and then nothing starts.
                    if (captureSide == 1) {
                        startFrontCapture();
                    } else if (captureSide == 2) {
                        startBackCapture(true);
                    }
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Picks up the outcome of the capture screens through AppSettings flags. Each flag is cleared
     * before use so that it is processed only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        // After a front capture, the saved path is shown and uploaded. The back capture then
        // starts automatically unless a front path and a back id already exist.
        if (AppSettings.getInstance().getBoolean("IS_TAKE_YITU_FRONT")) {
            AppSettings.getInstance().remove("IS_TAKE_YITU_FRONT");
            refreshFrontImage();
            uploadIdImage(true);
            if (!StringUtils.isEmpty(frontFilePath)
                    && !StringUtils.isEmpty(backImageId)) {
                if (pendingStep == 8) {
                    pendingStep = 7;
                }
            } else {
                // Passes false so that the front id check is skipped while the front upload is
                // still running.
                startBackCapture(false);
            }
        }
        // After a back capture, the saved back path is shown and uploaded. The result ends the
        // dialog or continues a pending submission.
        if (AppSettings.getInstance().getBoolean("IS_TAKE_YITU_BACK")) {
            AppSettings.getInstance().remove("IS_TAKE_YITU_BACK");
            refreshBackImage();
            uploadIdImage(false);
            if (pendingStep == 8) {
                pendingStep = 6;
            }
        }
        // Closes the settings dialog once permission has been granted, for example after returning
        // from the system settings screen.
        if (permissionDialog != null && permissionDialog.isShowing()
                && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED) {
            permissionDialog.dismiss();
        }

        // Shows the camera permission dialog once while the stored flag is not true, then stores
        // true so that later resumes skip it.
        if (!AppSettings.getInstance().getBoolean("IS_CAMERA_SUCCESS")) {
            AppSettings.getInstance().put("IS_CAMERA_SUCCESS", true);
            showCameraPermissionDialog();
        }
    }

}
