/*
 * Runs the identity step of account opening: the user photographs both sides of an ID card, enters
 * or gets back a name and ID number, records a face, and submits it all. Captures are started
 * here, and their results come back through AppSettings keys read in onResume and through
 * onActivityResult. Uploads and the final submit go through ProfileApi and CardView, whose replies
 * arrive as Message objects in onMessage. Submitting is a chain: submitIdCard first uploads a
 * missing front or back image or a new face, and each upload reply resumes the chain until
 * submitCardInfo sends the data. A successful reply is stored in IDCardUserRecord and
 * LivingBodyUserRecord rows for the account, and those rows fill the form the next time the view
 * is built.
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
import com.taldania.finance.activity.ArchivesActivity;
import com.taldania.finance.activity.LivenessModelActivity;
import com.taldania.finance.activity.SecurityActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.api.idcard.data.IDCardResult;
import com.taldania.finance.dao.IDCardUserRecord;
import com.taldania.finance.dao.LivingBodyUserRecord;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.helper.InvalidCharWatcher;
import com.taldania.finance.helper.PermissionUtils;
import com.taldania.finance.helper.ErrorInfoCache;
import com.taldania.finance.model.CardInfo;
import com.taldania.finance.model.ErrorDetailInfo;
import com.taldania.finance.model.ErrorInfo;
import com.taldania.finance.model.IDCardInfo;
import com.taldania.finance.model.BinaryResult;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.CollectionUtils;
import com.taldania.finance.platform.util.FileUtil;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.platform.net.http.download.ImageLoader;
import com.taldania.finance.sms.ProfileApi;
import com.taldania.finance.presenter.card.CardView;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.utils.ScreenUtils;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.LoadRoundImage;
import com.taldania.finance.view.OpenAccountFlagLinearLayout;
import com.taldania.finance.view.AffirmDialog;
import com.taldania.finance.view.AffirmCancelDialog;
import com.oliveapp.liveness.sample.idcard_captor.SampleIdcardCaptorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 身份验证
 */

public class IdentityAuthFragment extends BasicFragment implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Set once in onCreateView from getActivity(), and used as the context by most helpers below.
     * Those helpers depend on the first onCreateView having run.
     */
    private Activity activity;
    /**
     * Inflated only on the first onCreateView and reused afterwards. This keeps every view
     * reference found in findViews valid, and the form keeps its content when the fragment's view
     * is recreated.
     */
    private View rootView;

    //开户进度布局
    private OpenAccountFlagLinearLayout openAccountFlagLayout;
    //身份证正反面页面遮罩
    private ImageView frontImageView, backImageView;
    //身份证正反面
    private ImageView frontDemoImageView, backDemoImageView;
    private LoadRoundImage frontPhotoView, backPhotoView;
    private TextView frontTakeView, backTakeView;
    private View frontMaskView, backMaskView;
    /**
     * The tag views also carry state in their View tag: 6 on the front or 7 on the back marks a
     * side the server rejected, and -1 marks a side without error. submitIdCard refuses to
     * continue while either error value is set.
     */
    private ImageView frontTagView, backTagView;

    //输入框
    private EditText nameEdit, idNoEdit;
    //上次输入的内容
    private String savedName = "", savedIdNo = "";
    //人脸
    private TextView faceHintView;
    private ImageView faceStatusIcon;
    //提示语句
    private TextView errorTipsView, focusMobileView, autoTipsView;

    //提交的姓名，身份证号，图片Id（身份证正反面）
    private String inputName;
    private String inputIdNo;
    /**
     * Server ids of the uploaded card sides. An empty id makes submitIdCard upload that side
     * before submitting. The ids are set by upload replies, by onActivityResult and from a stored
     * record.
     */
    private String frontImageId;
    private String backImageId;
    /**
     * Snapshot of the stored record's image ids, taken in initData together with savedName and
     * savedIdNo. isInfoChanged compares the current values against this snapshot. Without a record
     * they stay empty strings.
     */
    private String savedFrontImageId = "";
    private String savedBackImageId = "";

    //正反面的图片Path
    private String frontImagePath;
    /**
     * Each path holds either a local file path or, after an upload reply, the server's thumbnail
     * URL. loadImages and loadBackImage choose a remote or a local load by whether the string
     * contains http.
     */
    private String backImagePath;

    //是否已完成人脸拍摄
    private boolean livenessDone = false;
    //1.手动录入 2.识别
    private int recognizeSource = 1;
    //图片拍摄方式 :1为正面拍摄 2为反面拍摄 4为人脸视频
    private int captureType = -1;
    //错误信息状态
    private int errorState = -1;
    /**
     * 判断更新内容
     */

    //是否修改非图片信息
    private boolean modifyInfo = false;
    //是否修改图片
    private boolean modifyImages = false;
    //上传图片成功后，是否提交身份信息
    private boolean pendingSubmit = false;

    /**
     * Created lazily by showCameraPermissionDialog and then reused, so only one instance is ever
     * built. onResume dismisses it once the camera permission has been granted.
     */
    private AffirmCancelDialog permissionDialog;
    //图片上传接口
    private ProfileApi idCardUploader;
    //身份信息提交
    private CardView submitPresenter;
    /**
     * DB存储
     */
    //身份证信息
    private IDCardUserRecord idCardRecord;
    //活体状态
    private LivingBodyUserRecord livingBodyRecord;
    //人脸媒体ID
    private String mediaId;
    //开始时间
    private String startTime;

    /**
     * 加载正反面图片
     */
    private void loadAllImages() {
        // Both loaders re-read their path from AppSettings and overwrite frontImagePath and
        // backImagePath with whatever is stored there, including null.
        loadImages();
        loadBackImage();
    }

    //初始化数据
    private void initData() {
        if (activity.getIntent() != null) {
            // A missing from extra defaults to 2. The value is kept in the progress layout, and
            // onBack and the dialogs read it back through getFrom(): 3 and 2 change where they
            // navigate.
            int from = activity.getIntent().getIntExtra("from", 2);
            openAccountFlagLayout.setFrom(from);
            ArrayList<Integer> statusList = activity.getIntent().getIntegerArrayListExtra("statusList");
            // The progress layout takes a status list only when it has exactly five entries. A
            // missing list or any other size leaves the layout unchanged.
            if (statusList != null && statusList.size() == 5) {
                openAccountFlagLayout.setStatusList(statusList, 0);
            }
            // Only the first stored row for the current account is used. Its values fill the form
            // and are copied into the saved snapshot, so an untouched form later counts as
            // unchanged in isInfoChanged.
            List<IDCardUserRecord> records = IDCardUserRecord.find(IDCardUserRecord.class, "accountId = ?", UserContext.getUser().getAccountId());
            if (records.size() != 0) {
                idCardRecord = records.get(0);
                nameEdit.setText(idCardRecord.cardname);
                idNoEdit.setText(idCardRecord.cardno);
                savedName = idCardRecord.cardname;
                savedIdNo = idCardRecord.cardno;
                frontImageId = idCardRecord.posimageid;
                backImageId = idCardRecord.oppimageid;
                savedFrontImageId = frontImageId;
                savedBackImageId = backImageId;
                frontImagePath = idCardRecord.posimagethumurl;
                backImagePath = idCardRecord.oppimagethumurl;
                // The stored thumbnail paths are written to AppSettings because loadImages and
                // loadBackImage, reached through loadErrorInfo, read the paths from there and not
                // from the fields.
                AppSettings.getInstance().put("ID_CARD_FRONT_FILE_PATH", frontImagePath);
                AppSettings.getInstance().put("ID_CARD_BACK_FILE_PATH", backImagePath);
                loadErrorInfo();
                // The stored isModify and isModifyImages flags decide whether the name and number
                // fields and the camera buttons stay editable.
                updateViewState(idCardRecord.isModify, idCardRecord.isModifyImages);
            } else {
                // With no stored record, paths left in AppSettings by an earlier session are
                // removed, so both sides load as empty.
                AppSettings.getInstance().remove("ID_CARD_FRONT_FILE_PATH");
                AppSettings.getInstance().remove("ID_CARD_BACK_FILE_PATH");
                loadAllImages();
            }
        } else {
            showFrontEmpty();
            showBackEmpty();
        }
    }

    /**
     * 保存，提交身份认证信息
     */
    private void submitIdCard() {
        // Checks run in a fixed order and stop at the first failure with a toast: front image,
        // back image, a rejected front or back, name present and 2 to 15 characters after
        // trimming, ID number present, face recorded, and then whether anything changed.
        if (CollectionUtils.isEmpty(frontImagePath)) {
            showToastResource(R.string.idcard_front_tip);
            return;
        }
        if (CollectionUtils.isEmpty(backImagePath)) {
            showToastResource(R.string.idcard_back_text_null_hint);
            return;
        }
        Object frontTag = frontTagView.getTag();
        // Tag 6 is set by showFrontTaken(true) for a front the server rejected. It goes back to -1
        // only when the side is shown again without error, for example after a retake reloads it
        // through loadImages.
        if (frontTag != null && frontTag instanceof Integer && ((Integer) frontTag).intValue() == 6) {//正面未通过
            showToastResource(R.string.identity_auto_take_error_tips);
            return;
        }
        Object backTag = backTagView.getTag();
        if (backTag != null && backTag instanceof Integer && ((Integer) backTag).intValue() == 7) {//反面未通过
            showToastResource(R.string.identity_auto_take_error_tips);
            return;
        }
        inputName = nameEdit.getText().toString().trim();
        if (CollectionUtils.isEmpty(inputName)) {
            showToastResource(R.string.idcard_idcard_name_text_null_hint);
            nameEdit.requestFocus();
            return;
        }
        // Length is counted in chars after trimming. For example, a one-character name fails, a
        // two-character name passes, and a sixteen-character name fails.
        if (inputName.length() < 2 || inputName.length() > 15) {
            showToastResource(R.string.idcard_idcard_name_text_error_2);
            nameEdit.requestFocus();
            return;
        }
        inputIdNo = idNoEdit.getText().toString().trim();
        if (CollectionUtils.isEmpty(inputIdNo)) {
            showToastResource(R.string.idcard_idcard_no_text_null_hint);
            idNoEdit.requestFocus();
            return;
        }
        if (!livenessDone) {
            showToastResource(R.string.identity_auto_take_face_hint_1);
            return;
        }
        // Status 3 on step 0 of the progress layout counts as already submitted. A resubmit then
        // needs a change found by isInfoChanged; otherwise a not-modified toast is shown and
        // nothing is sent.
        if (openAccountFlagLayout.getStatus(0) == 3 && !isInfoChanged(inputName, inputIdNo)) {
            showToastResource(R.string.base_not_modify_tips);
            return;
        }
        // The progress dialog opened here is closed by dismissDialog in the error branches of
        // onMessage, in the back-upload reply outside a submit, or in onSubmitSuccess.
        showDialogRes(R.string.base_dialog_text_submit);
        setAutoDismiss(false);
        //图片未上传时，先上传，成功后再提交
        if (StringUtils.isEmpty(frontImageId)) {
            pendingSubmit = true;
            uploadImage(true);
            return;
        }
        if (StringUtils.isEmpty(backImageId)) {
            pendingSubmit = true;
            uploadImage(false);
            return;
        }
        //有新拍摄的人脸，先上传人脸
        BinaryResult liveness = AppSettings.getInstance().getObject("LIVENESS_INFO", BinaryResult.class);
        if (liveness != null && liveness.success) {
            String path = saveImageBytes(liveness.data);
            if (!StringUtils.isEmpty(path) && new File(path).exists()) {
                List<File> files = new ArrayList<>();
                files.add(new File(path));
                idCardUploader.uploadFiles(files, 1, 3);
                return;
            }
        }
        // Both flags are set when updateViewState locked the inputs and the camera, or by an
        // earlier submit reply. In that case nothing is sent to the server and the step is closed
        // locally through onSubmitSuccess.
        if (modifyInfo && modifyImages) {
            onSubmitSuccess();
            showSaveSuccessDialog();
        } else {
            submitCardInfo();
        }
    }

    /**
     * 显示错误提示，并标记对应的证件照片
     *
     * @param message 错误信息
     * @param type    1正面 2反面 3正反面
     */
    private void showErrorTip(String message, int type) {
        // Reloads each side that has a path in AppSettings, always through the remote loader, and
        // first marks it as failed. Sides without a path are reset to empty. The type argument
        // then decides which sides keep the error mark.
        frontImagePath = AppSettings.getInstance().getString("ID_CARD_FRONT_FILE_PATH");
        backImagePath = AppSettings.getInstance().getString("ID_CARD_BACK_FILE_PATH");
        if (!CollectionUtils.isEmpty(frontImagePath)) {
            ImageLoader.getInstance().loadImage(activity, frontImagePath, frontPhotoView, R.drawable.bg_img_loadig, R.drawable.bg_img_loadig_fail);
            showFrontTaken(true);
        } else {
            showFrontEmpty();
        }
        if (!CollectionUtils.isEmpty(backImagePath)) {
            ImageLoader.getInstance().loadImage(activity, backImagePath, backPhotoView, R.drawable.bg_img_loadig, R.drawable.bg_img_loadig_fail);
            showBackTaken(true);
        } else {
            showBackEmpty();
        }
        // Type 1 leaves only the front marked (tag 6), type 2 only the back (tag 7), and type 3
        // both. Any other type keeps the marks set just above.
        if (type == 3) {
            showFrontTaken(true);
            showBackTaken(true);
        } else if (type == 1) {
            showFrontTaken(true);
            showBackTaken(false);
        } else if (type == 2) {
            showFrontTaken(false);
            showBackTaken(true);
        }
        // Tag 0 on the banner means a per-image error tip is showing. loadErrorInfo and onResume
        // use the values 0, 5 and 99 to tell this tip apart from the unified message or the two
        // combined. Each call replaces the text, so with several error details only the last
        // message is shown.
        errorTipsView.setTag(0);
        errorTipsView.setVisibility(View.VISIBLE);
        errorTipsView.setText(message);
    }

    //根据正面图片ID识别身份证信息
    private void requestCardInfo(String imageId) {
        // The recognition result returns asynchronously. The recognition branch of onMessage
        // handles it and fills the name and number fields.
        submitPresenter.recognizeIdCard(imageId);
    }

    /**
     * 上传身份证图片
     *
     * @param front true 正面，false 反面
     */
    private void uploadImage(boolean front) {
        // Type 1 means the front and type 2 the back; the matching reply branch in onMessage
        // stores the returned id and URL for that side. The path for the chosen side must not be
        // null, since new File(null) throws a NullPointerException.
        File file;
        int type;
        if (front) {
            file = new File(frontImagePath);
            type = 1;
        } else {
            file = new File(backImagePath);
            type = 2;
        }
        List<File> files = new ArrayList<>();
        files.add(file);
        idCardUploader.uploadFiles(files, 0, type);
    }

    /**
     * 创建保存人脸数据的文件
     */
    public static File createLivingBodyFile() {
        // Returns null when the directory is missing and can't be created. Otherwise returns a
        // file that is not yet written, named LIVING_BODY_IMG_ plus a yyyyMMdd_HHmmss timestamp
        // with a .txt suffix. Two calls within the same second produce the same name.
        File dir = new File(AppState.Paths.livingDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINESE).format(new Date());
        return new File(dir.getPath() + File.separator + "LIVING_BODY_IMG_" + time + ".txt");
    }

    //初始化控件
    private void findViews() {
        // Finds and wires every view this class uses. It must run before initData,
        // restoreFaceState and any onMessage handling, since they all write to these views.
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.identity_auto_title);
        rootView.findViewById(R.id.header_faq).setOnClickListener(this);
        rootView.findViewById(R.id.header_faq).setVisibility(View.VISIBLE);
        openAccountFlagLayout = (OpenAccountFlagLinearLayout) rootView.findViewById(R.id.open_flag_view);

        frontImageView = (ImageView) rootView.findViewById(R.id.iv_bg_id_front);
        backImageView = (ImageView) rootView.findViewById(R.id.iv_bg_id_back);
        frontDemoImageView = (ImageView) rootView.findViewById(R.id.iv_bg_id_front_demo);
        backDemoImageView = (ImageView) rootView.findViewById(R.id.iv_bg_id_back_demo);
        frontPhotoView = (LoadRoundImage) rootView.findViewById(R.id.real_name_fragment_id_front);
        backPhotoView = (LoadRoundImage) rootView.findViewById(R.id.real_name_fragment_id_back);
        frontMaskView = rootView.findViewById(R.id.view_frone_mask_laye_bg);
        backMaskView = rootView.findViewById(R.id.view_back_mask_laye_bg);
        frontTagView = (ImageView) rootView.findViewById(R.id.real_name_fragment_id_front_tag);
        backTagView = (ImageView) rootView.findViewById(R.id.real_name_fragment_id_back_tag);

        frontTakeView = (TextView) rootView.findViewById(R.id.real_name_fragment_id_front_take);
        backTakeView = (TextView) rootView.findViewById(R.id.real_name_fragment_id_back_take);
        frontTakeView.setOnClickListener(this);
        backTakeView.setOnClickListener(this);

        nameEdit = (EditText) rootView.findViewById(R.id.real_name_fragment_name);
        // The watcher gets the field and a limit of 15, the same upper bound that submitIdCard
        // checks for the name.
        nameEdit.addTextChangedListener(new InvalidCharWatcher(nameEdit, 15));
        nameEdit.setOnFocusChangeListener(this);

        idNoEdit = (EditText) rootView.findViewById(R.id.real_name_fragment_id);
        nameEdit.setOnFocusChangeListener(this);

        rootView.findViewById(R.id.real_name_fragment_save).setOnClickListener(this);
        rootView.findViewById(R.id.rl_identity_auto_shoot_face_item).setOnClickListener(this);
        faceHintView = (TextView) rootView.findViewById(R.id.tv_identity_auto_shoot_face_hint);
        faceStatusIcon = (ImageView) rootView.findViewById(R.id.iv_identity_auto_shoot_status);

        //错误提示
        errorTipsView = (TextView) rootView.findViewById(R.id.real_name_fragment_error_tips);
        // The banner starts hidden with tag -1, meaning no error text. onResume casts this tag to
        // Integer, so it must always hold one.
        errorTipsView.setVisibility(View.GONE);
        errorTipsView.setTag(-1);

        focusMobileView = (TextView) rootView.findViewById(R.id.tv_focus_change_mobile);
        focusMobileView.setOnClickListener(this);
        adjustTextSize(focusMobileView);

        autoTipsView = (TextView) rootView.findViewById(R.id.identity_auto_tips_view);
        // A text configured in ConfigStore replaces the layout's default tip, but only when it is
        // not empty.
        String tipText = ConfigStore.getString("idcard_username_same");
        if (StringUtils.isNotEmpty(tipText)) {
            autoTipsView.setText(tipText);
        }

        TextView extView = (TextView) rootView.findViewById(R.id.tv_focus_view);
        adjustTextSize(extView);
    }


    /**
     * 保存人脸识别字节流
     *
     * @param data byte[] 字节流
     * @return path
     */
    public String saveImageBytes(byte[] data) {
        // The target file comes from createLivingBodyFile. Data shorter than 3 bytes is rejected
        // with null. A write failure prints the stack trace and also returns null, so callers
        // check for a non-empty path that exists before uploading.
        String path = createLivingBodyFile().getPath();
        if (data.length < 3 || path.equals("")) return null;//判读输入图片是否可用

        try {
            FileOutputStream fos = new FileOutputStream(new File(path));//打开输出流
            fos.write(data, 0, data.length);// 将字节流写入文件
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return path;
    }

    /**
     * 加载正面图片
     */
    void loadImages() {
        // Re-reads the front path from AppSettings into the field. A value containing http is
        // loaded as a remote URL and anything else as a local file. Either way the side is shown
        // without an error mark, which resets its tag to -1.
        frontImagePath = AppSettings.getInstance().getString("ID_CARD_FRONT_FILE_PATH");
        if (!CollectionUtils.isEmpty(frontImagePath)) {
            if (frontImagePath.indexOf("http") != -1) {
                ImageLoader.getInstance().loadImage(activity, frontImagePath, frontPhotoView, R.drawable.bg_img_loadig, R.drawable.bg_img_loadig_fail);
            } else {
                ImageLoader.getInstance().loadLocal(activity, frontImagePath, frontPhotoView, R.drawable.bg_img_loadig, R.drawable.bg_img_loadig_fail);
            }
            showFrontTaken(false);
        } else {
            showFrontEmpty();
        }

    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // Reply to the name and ID-number submit. A retcode other than 200 closes the dialog and
        // shows the server message. On success the result is written to the local records, and
        // then the step is closed.
        if (msg.what == 805306369) {//提交姓名、证件号
            DynaCommonResult r = (DynaCommonResult) msg.obj;
            if (r.retcode != 200) {
                dismissDialog();
                showToast(r.msg);
            } else {
                //--存储本地
                boolean isModify = true;
                // Flags default to true for a new record and otherwise take the stored record's
                // values. They are then overridden by isModify and isModifyImages from the reply's
                // data object, each defaulting to true when absent. A parse exception is swallowed
                // and leaves the earlier values.
                boolean isModifyImages = true;
                if (idCardRecord != null) {
                    isModify = idCardRecord.isModify;
                    isModifyImages = idCardRecord.isModifyImages;
                }
                if (r.data != null) {
                    try {
                        if (!StringUtils.isEmpty(r.data.getString("data"))) {
                            ResultItem object = (ResultItem) r.data.get("data");
                            if (object != null) {
                                isModify = object.getBoolean("isModify", true);
                                isModifyImages = object.getBoolean("isModifyImages", true);
                                this.modifyImages = isModifyImages;
                                this.modifyInfo = isModify;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // Name and number are read again from the fields, not from inputName and
                // inputIdNo. Both the full-size and thumbnail URL columns get the current paths,
                // which after an upload are the server's thumbnail URLs.
                String name = nameEdit.getText().toString().trim();
                String id = idNoEdit.getText().toString().trim();
                if (idCardRecord != null) {
                    idCardRecord.cardno = id;
                    idCardRecord.cardname = name;
                    idCardRecord.oppimageid = backImageId;
                    idCardRecord.posimageid = frontImageId;
                    idCardRecord.posimageurl = frontImagePath;
                    idCardRecord.oppimageurl = backImagePath;

                    idCardRecord.posimagethumurl = frontImagePath;
                    idCardRecord.oppimagethumurl = backImagePath;

                    idCardRecord.isModify = isModify;
                    idCardRecord.isModifyImages = isModifyImages;
                    idCardRecord.update();
                } else {
                    // A new record stores recognizeSource: 2 when the fields were filled by
                    // recognition, 1 otherwise.
                    IDCardUserRecord record = new IDCardUserRecord(UserContext.getUser().getAccountId(), id, name, recognizeSource, frontImageId, backImageId);
                    record.posimageurl = frontImagePath;
                    record.oppimageurl = backImagePath;

                    record.posimagethumurl = frontImagePath;
                    record.oppimagethumurl = backImagePath;

                    record.isModify = isModify;
                    record.isModifyImages = isModifyImages;
                    IDCardUserRecord.save(record);
                }

                // The media id from the face upload, or the one loaded from the stored record, is
                // saved per account. A later session can then submit without recording a new face.
                if (livingBodyRecord != null) {
                    livingBodyRecord.mediaid = mediaId;
                    livingBodyRecord.update();
                } else {
                    LivingBodyUserRecord.save(new LivingBodyUserRecord(mediaId, UserContext.getUser().getAccountId()));
                }

                onSubmitSuccess();
                showSaveSuccessDialog();
            }
            return;
        }
        // Failure reply for the submit request: the dialog closes, a no-network toast is shown,
        // and nothing is stored.
        if (msg.what == 805306370) {
            dismissDialog();
            showToastResource(R.string.base_not_connect_notwork);
            return;
        }
        // Front upload reply. The returned id and thumbnail URL replace the fields and the
        // AppSettings path, so later reloads fetch the server copy through the remote loader.
        if (msg.what == 268435537) {//上传正面图片
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode != 200) {
                showToast(result.msg);
                dismissDialog();
                return;
            }
            ResultItem data = result.data;
            if (data != null) {
                ResultItem json = (ResultItem) data.get("data");
                String imageId = json.getString("id");
                String turl = json.getString("turl");
                Logger.debug(tag, "-->正面上传成功，开始face ++ 获取...，图片ID = " + imageId);

                this.frontImageId = imageId;
                this.frontImagePath = turl;
                //保存新路径
                AppSettings.getInstance().put("ID_CARD_FRONT_FILE_PATH", this.frontImagePath);

                // Recognition is requested only when the upload was not part of a submit and the
                // name and number are still editable. During a submit the chain continues instead.
                if (!modifyInfo) {//未修改信息且不是提交时上传，识别正面信息
                    if (!pendingSubmit) {
                        requestCardInfo(this.frontImageId);
                    }
                }

                // Resumes the submit chain. The flag is cleared first so the next missing piece
                // can set it again.
                if (pendingSubmit) {//上传图片和提交 合并一次完成 不需要区分重新拍照还是首次拍照
                    pendingSubmit = false;
                    submitIdCard();
                }
            }
            return;
        }
        // Back upload reply. Unlike the front, no recognition is requested, and outside a submit
        // the dialog is closed here.
        if (msg.what == 268435538) {//上传反面图片
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode != 200) {
                showToast(result.msg);
                dismissDialog();
                return;
            }
            ResultItem data = result.data;
            if (data != null) {
                ResultItem json = (ResultItem) data.get("data");
                String imageId = json.getString("id");
                String turl = json.getString("turl");
                this.backImageId = imageId;
                this.backImagePath = turl;
                AppSettings.getInstance().put("ID_CARD_BACK_FILE_PATH", this.backImagePath);
                if (pendingSubmit) {
                    pendingSubmit = false;
                    submitIdCard();
                } else {
                    dismissDialog();
                }
            }
            return;
        }
        // Face upload reply. submitCardInfo is called directly because submitIdCard would find
        // LIVENESS_INFO still set and upload the face again.
        if (msg.what == 268435539) {//上传人脸
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode != 200) {
                showToast(result.msg);
                dismissDialog();
                return;
            }
            ResultItem data = result.data;
            if (data != null) {
                ResultItem json = (ResultItem) data.get("data");
                this.mediaId = json.getString("id");
                //提交姓名 证件号
                submitCardInfo();
            }
            return;
        }

        // This server-error reply closes the dialog and shows a toast.
        if (msg.what == 268435465) {
            showToastResource(R.string.base_server_error_tip);
            dismissDialog();
            return;
        }

        // Recognition result. A missing result or card info leaves the fields as they are.
        // Otherwise fillCardInfo writes both fields, and when a name came back, focus moves to the
        // name with the cursor at its end.
        if (msg.what == 805306371) {//身份证识别结果
            IDCardResult result = (IDCardResult) msg.obj;

            IDCardInfo cardInfo = null;
            if (result != null && result.idCardInfo != null) {
                cardInfo = result.idCardInfo;
            }
            fillCardInfo(cardInfo);

            Logger.debug(tag, "--> cardInfo success");
            if (cardInfo != null) {//重新拍照回填，编辑姓名，光标定位到结尾
                if (StringUtils.isNotEmpty(cardInfo.cardName)) {
                    nameEdit.requestFocus();
                    UiUtils.moveCursorToEnd(nameEdit);
                }
            }
            return;
        }

        // This message is consumed without any action, so it doesn't fall through to later checks.
        if (msg.what == 805306377) {
            return;
        }
    }

    void adjustTextSize(TextView view) {
        // Screens with a density of at most 2.0 get 9sp text, and denser screens get 11sp.
        // setTextSize(float) reads the value in scaled pixels.
        if (ScreenUtils.getDensity(activity) <= 2.0F) {
            view.setTextSize(9.0F);
        } else {
            view.setTextSize(11.0F);
        }
    }

    /**
     * 填充识别出的姓名和证件号
     */
    void fillCardInfo(IDCardInfo cardInfo) {
        // A null result changes nothing. Otherwise both fields are overwritten, even with empty
        // values, and recognizeSource becomes 2 so that a new record stores the recognized origin.
        if (cardInfo != null) {
            nameEdit.setText(cardInfo.cardName);
            idNoEdit.setText(cardInfo.cardNo);
            //识别来源记录为识别
            recognizeSource = 2;
        }
    }

    /**
     * 通过本页面的拍摄，更新FileIds
     */
    void updateImageIds(String frontImageId, String backImageId, IDCardInfo cardInfo) {
        // Empty or null ids are ignored, so a capture that returned no id keeps the previous id
        // for that side.
        if (!StringUtils.isEmpty(frontImageId)) {
            this.frontImageId = frontImageId;
        }
        if (!StringUtils.isEmpty(backImageId)) {
            this.backImageId = backImageId;
        }
    }

    //是否显示拍摄，输入内容编辑
    void updateViewState(boolean inputEditable, boolean cameraEnable) {
        // Locked images set modifyImages, and both take buttons show the finished label in gray
        // with the completed tag image. submitIdCard reads modifyImages together with modifyInfo.
        if (!cameraEnable) {//显示为已完成
            modifyImages = true;
            frontTakeView.setText(R.string.identity_auto_shoot_face_finish);
            frontTakeView.setTextColor(getResources().getColor(R.color.color_gray));
            frontTakeView.setSelected(true);
            backTakeView.setText(R.string.identity_auto_shoot_face_finish);
            backTakeView.setTextColor(getResources().getColor(R.color.color_gray));
            backTakeView.setSelected(true);
            frontTagView.setBackgroundResource(R.mipmap.bg_video_auth);
            backTagView.setBackgroundResource(R.mipmap.bg_video_auth);
        }
        frontTakeView.setEnabled(cameraEnable);
        backTakeView.setEnabled(cameraEnable);

        // Editable input shows the tip and hides the divider. Locked input sets modifyInfo, grays
        // both fields and hides the help link.
        if (inputEditable) {
            autoTipsView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.identity_auto_tips_split_view).setVisibility(View.GONE);
        } else {// 姓名和证件号不可编辑
            modifyInfo = true;
            nameEdit.setTextColor(getResources().getColor(R.color.gray_general_desc));
            idNoEdit.setTextColor(getResources().getColor(R.color.gray_general_desc));
            focusMobileView.setVisibility(View.GONE);

            autoTipsView.setVisibility(View.GONE);
            rootView.findViewById(R.id.identity_auto_tips_split_view).setVisibility(View.VISIBLE);
        }
        nameEdit.setEnabled(inputEditable);
        idNoEdit.setEnabled(inputEditable);
    }

    /**
     * 是否信息修改判读
     */
    boolean isInfoChanged(String name, String idNo) {

        // Any difference between the current and saved name, number or image ids counts as a
        // change. Otherwise it is still a change when the face state differs from the stored
        // IS_LIVE_BODY_FINISH flag, or when IS_MODIFY_FOR_NO_REASON is set.
        if (!(savedName.equals(name)) || !(savedIdNo.equals(idNo)) ||
                !(this.savedBackImageId.equals(backImageId)) || !(this.savedFrontImageId.equals(frontImageId))) {
            return true;
        }
        return (livenessDone != AppSettings.getInstance().getBoolean("IS_LIVE_BODY_FINISH"))
                || AppSettings.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON");
    }

    void showFrontTaken(boolean error) {
        // Shows a captured front: photo and tag become visible, the take button is relabeled for a
        // retake, the sample and background are hidden, and the mask is shown. With error, the tag
        // image marks failure and tag 6 blocks submitIdCard; otherwise the tag is reset to -1.
        frontPhotoView.setVisibility(View.VISIBLE);
        frontTagView.setVisibility(View.VISIBLE);
        if (error) {
            frontTagView.setBackgroundResource(R.mipmap.bg_video_not_pass);
            frontTagView.setTag(6);
        } else {
            frontTagView.setBackgroundResource(R.mipmap.bg_video_submited);
            frontTagView.setTag(-1);
        }
        frontTakeView.setText(R.string.idcard_retake_text);
        frontTakeView.setSelected(true);
        frontTakeView.setTextColor(getResources().getColor(R.color.white));
        frontImageView.setVisibility(View.GONE);
        frontDemoImageView.setVisibility(View.GONE);
        frontMaskView.setVisibility(View.VISIBLE);

    }

    /**
     * 加载反面图片
     */
    void loadBackImage() {
        // Back counterpart of loadImages: reads the back path from AppSettings and picks a remote
        // or local load by whether it contains http.
        backImagePath = AppSettings.getInstance().getString("ID_CARD_BACK_FILE_PATH");
        if (!CollectionUtils.isEmpty(backImagePath)) {
            if (backImagePath.indexOf("http") != -1) {
                ImageLoader.getInstance().loadImage(activity, backImagePath, backPhotoView, R.drawable.bg_img_loadig, R.drawable.bg_img_loadig_fail);
            } else {
                ImageLoader.getInstance().loadLocal(activity, backImagePath, backPhotoView, R.drawable.bg_img_loadig, R.drawable.bg_img_loadig_fail);
            }
            showBackTaken(false);
        } else {
            showBackEmpty();
        }
    }

    void showBackTaken(boolean error) {
        // Back counterpart of showFrontTaken. Here the error tag value is 7.
        backPhotoView.setVisibility(View.VISIBLE);
        backTagView.setVisibility(View.VISIBLE);
        if (error) {
            backTagView.setBackgroundResource(R.mipmap.bg_video_not_pass);
            backTagView.setTag(7);
        } else {
            backTagView.setBackgroundResource(R.mipmap.bg_video_submited);
            backTagView.setTag(-1);
        }
        backTakeView.setText(R.string.idcard_retake_text);
        backTakeView.setSelected(true);
        backTakeView.setTextColor(getResources().getColor(R.color.white));
        backImageView.setVisibility(View.GONE);
        backDemoImageView.setVisibility(View.GONE);
        backMaskView.setVisibility(View.VISIBLE);
    }

    //返回处理
    @Override
    public void onBack() {
        // Once step 0 of the progress layout is finished, the stored face is dropped and the app
        // goes home.
        ActivityUtils.hideSoftInput(activity);
        boolean hasIds = openAccountFlagLayout.isFinished(0);
        if (hasIds) {
            AppSettings.getInstance().remove("LIVENESS_INFO");
            UiUtils.goToHome(activity);
            return;
        }

        // If the ID-card or face flag is not yet set, the user must confirm leaving when anything
        // was entered or a later step is already finished. Otherwise the app goes straight home.
        boolean idState = AppSettings.getInstance().getBoolean("IS_ID_CARD_FINISH");
        boolean bodyState = AppSettings.getInstance().getBoolean("IS_LIVE_BODY_FINISH");
        if (!idState || !bodyState) {
            if (hasInput()) {
                showExitDialog();
                return;
            }
            if (openAccountFlagLayout.hasFinishedAfter(0)) {
                showExitDialog();
                return;
            }
            AppSettings.getInstance().remove("LIVENESS_INFO");
            UiUtils.goToHome(activity);
            return;
        }

        // Both flags are set, so the capture folders are cleared. An edit started from entry 3
        // with IS_MODIFY_FOR_NO_REASON set only finishes; otherwise the progress layout tries to
        // advance past step 0 first.
        deleteTempFiles();
        if (openAccountFlagLayout.getFrom() == 3
                && AppSettings.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON")) {//在首页修改不向下进行
            activity.finish();
        } else {
            openAccountFlagLayout.tryAdvance(0);
            AppSettings.getInstance().remove("LIVENESS_INFO");
            activity.finish();
        }

    }

    /**
     * 拍摄反面
     *
     * @param isSave 为 true 时需先有正面图片
     */
    void startBackCapture(boolean isSave) {
        // captureType is set before the check, so a later permission grant still routes to the
        // back capture. With isSave, a front path must exist in AppSettings; otherwise a toast
        // asks for the front first and nothing starts. onResume passes false to skip this check
        // right after a front capture.
        this.captureType = 2;
        if (isSave) {
            this.frontImagePath = AppSettings.getInstance().getString("ID_CARD_FRONT_FILE_PATH");
            if (StringUtils.isEmpty(this.frontImagePath)) {
                showToastResource(R.string.idcard_take_back_tips);
                return;
            }
        }
        launchIdCardCaptor();
    }


    @Override
    protected void initViews() {
        // Looks up the upload and card services in ServiceRegistry. Both must be set before any
        // upload, recognition or submit call.
        this.idCardUploader = ServiceRegistry.get(ProfileApi.class);
        this.submitPresenter = ServiceRegistry.get(CardView.class);
    }

    /**
     * 更新人脸识别状态(切换开关，拍摄人脸识别完成，初始化页面）
     */
    void updateFaceState(boolean isDetail) {
        // Sets livenessDone and the face row's label, color and icon for the done or not-done
        // state. A background thread then loads the account's stored face record and media id.
        // These fields are filled some time after the method returns, and stay as they were when
        // no record exists.
        this.livenessDone = isDetail;
        if (isDetail) {//拍摄人脸完成页面
            faceHintView.setText(R.string.identity_auto_shoot_face_finish);
            faceHintView.setTextColor(getResources().getColor(R.color.black_general_label));
            faceStatusIcon.setImageResource(R.mipmap.ic_t_right);
        } else {//初始化页面
            faceHintView.setText(R.string.identity_auto_shoot_face_hint);
            faceHintView.setTextColor(getResources().getColor(R.color.gray_general_hint));
            faceStatusIcon.setImageResource(R.mipmap.ic_right_arrow);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<LivingBodyUserRecord> livingBodyUserRecords = LivingBodyUserRecord.find(LivingBodyUserRecord.class, "accountId = ?", UserContext.getUser().getAccountId());
                if (livingBodyUserRecords.size() != 0) {
                    livingBodyRecord = livingBodyUserRecords.get(0);
                    mediaId = livingBodyRecord.mediaid;
                }
            }
        }).start();
    }

    /**
     * 加载错误信息
     */
    void loadErrorInfo() {

        // Reads the error info at index 0. Codes 1, 6 and 7 mark both sides, the front, or the
        // back, and errorState combines them. For example, a 6 followed by a 7 goes from -1 to 6
        // to 8, and a final 8 marks both sides as failed. Without details, both images load
        // without error marks.
        ErrorInfo errorInfo = ErrorInfoCache.getInstance().getErrorInfo(0);
        if (errorInfo != null && errorInfo.errorDetails != null && errorInfo.errorDetails.size() > 0) {
            for (ErrorDetailInfo errorDetailInfo : errorInfo.errorDetails) {
                if ("1".equals(errorDetailInfo.code)) {//证件真实性
                    showErrorTip(errorDetailInfo.desc, 3);
                    errorState = 8;

                } else if ("6".equals(errorDetailInfo.code)) {//正面错误
                    showErrorTip(errorDetailInfo.desc, 1);
                    if (errorState == 7) {
                        errorState = 8;
                    } else {
                        errorState = 6;
                    }

                } else if ("7".equals(errorDetailInfo.code)) {//反面错误
                    showErrorTip(errorDetailInfo.desc, 2);
                    if (errorState == 6) {
                        errorState = 8;
                    } else {
                        errorState = 7;
                    }
                }
            }

            if (errorState == 8) {
                showFrontTaken(true);
                showBackTaken(true);
            }
        } else {
            loadAllImages();
        }

        // A unified message at index 5 is added to the banner: tag 5 when it is the only text
        // showing, 99 when a per-image tip is already visible. If the banner already has text, the
        // first detail's description, or else errorMsg, is appended after a 、 separator. For
        // example, tip A plus detail B gives A、B.
        ErrorInfo info = ErrorInfoCache.getInstance().getErrorInfo(5);
        if (info != null && !StringUtils.isEmpty(info.errorMsg)) {//统一错误提示语
            if (errorTipsView.getVisibility() != View.VISIBLE) {
                errorTipsView.setTag(5);
                errorTipsView.setVisibility(View.VISIBLE);
            } else {
                errorTipsView.setTag(99);
            }

            String errorStr = errorTipsView.getText().toString();
            if (!StringUtils.isEmpty(errorStr)) {
                String errorInfoStr = info.errorMsg;
                if (info.errorDetails != null && info.errorDetails.size() > 0) {
                    errorInfoStr = info.errorDetails.get(0).desc;
                }
                errorTipsView.setText(errorStr + "、" + errorInfoStr);
            } else {
                errorTipsView.setText(info.errorMsg);
            }
        }
    }

    /**
     * 显示正面没有照片的页面
     */
    void showFrontEmpty() {
        // Resets the front to the not-yet-taken state: photo and tag hidden, take label restored,
        // not selected, and the sample image shown.
        frontPhotoView.setVisibility(View.GONE);

        frontTagView.setVisibility(View.GONE);
        frontTakeView.setText(R.string.idcard_take_text);
        frontTakeView.setSelected(false);
        frontDemoImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Back counterpart of showFrontEmpty.
     */
    void showBackEmpty() {
        backPhotoView.setVisibility(View.GONE);
        backTagView.setVisibility(View.GONE);
        backTakeView.setText(R.string.idcard_take_text);
        backTakeView.setSelected(false);
        backDemoImageView.setVisibility(View.VISIBLE);
    }


    /**
     * 进入活体检测
     */
    void startLivenessActivity() {
        // This launch returns nothing to the fragment. onResume picks up a face result from
        // LIVENESS_INFO in AppSettings.
        startActivity(new Intent(activity, LivenessModelActivity.class));
    }

    /**
     * 拍摄第一张图片(正面)
     */
    void takeFrontPhoto() {
        // captureType 1 makes launchIdCardCaptor request the front side.
        captureType = 1;
        launchIdCardCaptor();
    }

    /**
     * 启动拍身份证正/反面活动
     */
    void launchIdCardCaptor() {
        // captureType 1 sends card_type 272 and any other value sends 273, always with
        // capture_mode 0. The activity is started with startActivity, so no onActivityResult
        // follows; onResume checks the capture-done flags in AppSettings instead.
        Intent intent = new Intent(activity, SampleIdcardCaptorActivity.class);
        if (captureType == 1) {
            intent.putExtra("card_type", 272);
        } else {
            intent.putExtra("card_type", 273);
        }
        intent.putExtra("capture_mode", 0);
        startActivity(intent);
    }

    /**
     * 恢复人脸识别状态
     */
    void restoreFaceState() {
        // Restores the face state from the persisted flag. Through updateFaceState this also
        // starts the background load of the stored media id.
        livenessDone = AppSettings.getInstance().getBoolean("IS_LIVE_BODY_FINISH");
        updateFaceState(livenessDone);
    }

    /**
     * 删除保存的图片
     */
    void clearCachedImages() {
        // Only the stored path keys are removed; the image files themselves are removed by
        // deleteTempFiles.
        AppSettings.getInstance().remove("ID_CARD_FRONT_FILE_PATH");
        AppSettings.getInstance().remove("ID_CARD_BACK_FILE_PATH");
    }


    /**
     * 处理拍摄内容
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 handles a full retake, 1 a front retake and 2 a back retake; any other
        // code does nothing after the super call. In each case, data must be non-null when
        // resultCode is RESULT_OK, and a camera failure reported in cameraStatus opens the
        // permission dialog.
        super.onActivityResult(requestCode, resultCode, data);

        /**
         * 重新拍照
         */
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                boolean cameraSuccess = data.getBooleanExtra("cameraStatus", true);
                if (!cameraSuccess) {
                    showCameraPermissionDialog();
                    return;
                }
                IDCardInfo cardInfo = null;
                // With isCancel set, only the front was captured, so only the front id changes.
                // Otherwise both ids come from posimageid and oppimageid.
                if (data.getBooleanExtra("isCancel", false)) {//只有正面重拍
                    this.frontImageId = data.getStringExtra("idcardId");
                    cardInfo = (IDCardInfo) data.getSerializableExtra("idCardInfo");
                } else {//完整的正反面拍摄
                    this.frontImageId = data.getStringExtra("posimageid");
                    this.backImageId = data.getStringExtra("oppimageid");
                    cardInfo = (IDCardInfo) data.getSerializableExtra("idCardInfo");
                }
                // Both sides are reloaded from their AppSettings paths first, and then recognized
                // card data overwrites the name and number fields.
                this.loadAllImages();
                if (cardInfo != null) {
                    fillCardInfo(cardInfo);
                }
                this.updateImageIds(frontImageId, backImageId, cardInfo);
            }
            return;
        }

        /**
         * 重新拍摄正面
         */
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                boolean cameraSuccess = data.getBooleanExtra("cameraStatus", true);
                if (!cameraSuccess) {
                    showCameraPermissionDialog();
                    return;
                }
                // Recognized card info, when present, refills the fields after the images are
                // reloaded.
                IDCardInfo cardInfo = (IDCardInfo) data.getSerializableExtra("idCardInfo");
                //这里ID如果为空，请当无更新处理
                String id = data.getStringExtra("idcardId");
                Logger.debug(tag, "--> 重拍正面文件ID=" + id);
                this.frontImageId = id;
                this.loadAllImages();
                if (cardInfo != null) {
                    fillCardInfo(cardInfo);
                }
                this.updateImageIds(frontImageId, null, cardInfo);
            }
            return;
        }

        /**
         * 重拍反面
         */
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                boolean cameraSuccess = data.getBooleanExtra("cameraStatus", true);
                if (!cameraSuccess) {
                    showCameraPermissionDialog();
                    return;
                }
                // Only the back id is replaced. The back gives no recognized data, so the name and
                // number stay as they are.
                String id = data.getStringExtra("idcardId");
                Logger.debug(tag, "--> 重拍反面文件ID=" + id);
                this.backImageId = id;
                this.loadAllImages();
                //回传信息时，替换更新反面id
                this.updateImageIds(null, backImageId, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each camera action records its captureType before the permission check, so
        // onRequestPermissionsResult can resume the same action after a grant. All three actions
        // share permission request code 6.
        switch (v.getId()) {
            case R.id.header_back://返回
                onBack();
                recordAction("AE00072");
                break;
            case R.id.tv_focus_change_mobile://如需帮助，提交工单
                FragmentFactory.openActivity(activity, SecurityActivity.class, 5);
                recordAction("AE00077");
                break;
            case R.id.real_name_fragment_id_front_take:
                captureType = 1;//拍摄正面
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 6);
                } else {
                    takeFrontPhoto();
                }
                recordAction("AE00074");
                break;
            case R.id.real_name_fragment_id_back_take:
                captureType = 2;//拍摄反面
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 6);
                } else {
                    startBackCapture(true);
                }
                recordAction("AE00075");
                break;
            case R.id.rl_identity_auto_shoot_face_item://拍摄人脸
                captureType = 4;
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 6);
                } else {
                    startLivenessActivity();
                }
                recordAction("AE00076");
                break;
            case R.id.real_name_fragment_save://保存，提交身份认证信息
                this.submitIdCard();
                recordAction("AE00073");
                break;
            // Opens the help page at the URL configured under faq_credit_idcard_url, titled with
            // the help string.
            case R.id.header_faq:
                Bundle bundle = new Bundle();
                bundle.putString("title", activity.getString(R.string.h5_help_detail));
                bundle.putString("url", ConfigStore.getString("faq_credit_idcard_url"));
                UiUtils.startActivitySafely(activity, WebActivity.class, bundle, false);
                recordAction("AE00215");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once. On later calls the cached rootView is first detached from
        // its old parent, because a View that still has a parent can't be added to a new
        // container. startTime is taken here, so it marks when the form was first shown.
        if (rootView == null) {
            startTime = String.valueOf(System.currentTimeMillis());
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_identity_auth, null);
            // Order matters: findViews sets the view fields that initData and restoreFaceState
            // write to.
            findViews();
            initData();
            restoreFaceState();
        } else {
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * 键盘监听
     */

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the name field logs its focus change; neither branch changes the text of a field.
        switch (v.getId()) {
            case R.id.real_name_fragment_name:
                if (!hasFocus) {
                    nameEdit.getText().toString().trim();
                }
                Logger.info("dev", "onFocusChange" + hasFocus + ">>>>>>" + v.getId());
                break;
            case R.id.real_name_fragment_id:
                if (!hasFocus) {
                    idNoEdit.getText().toString().trim();
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 6 is handled here. An empty result array, which Android delivers for
        // an interrupted request, returns without action. On denial, a permanently blocked prompt
        // opens the settings dialog; otherwise the permission is requested again.
        if (requestCode == 6) {//相机权限申请
            if (grantResults.length == 0) {
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {//拒绝权限申请
                if (PermissionUtils.isPermanentlyDenied(activity, permissions[0])) {//禁止提示，弹框手动打开操作
                    showCameraPermissionDialog();
                } else {//拒绝，再次拉起提示框
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 6);
                }
                return;
            }
            // After a grant, captureType chooses the pending action: 1 front, 2 back, 4 face. -1
            // does nothing.
            if (this.captureType == 1) {//-1没拍摄，1拍摄正面，2拍摄反面，4拍摄人脸
                takeFrontPhoto();
            } else if (this.captureType == 2) {
                startBackCapture(true);
            } else if (this.captureType == 4) {
                startLivenessActivity();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read once on entry, so every branch below compares against the banner tag as it was on
        // entry, even after an earlier branch changes it.
        int errErrorType = (Integer) errorTipsView.getTag();
        /**
         * 拍摄正面
         */
        if (AppSettings.getInstance().getBoolean("IS_TAKE_YITU_FRONT")) {//拍摄正面完成
            AppSettings.getInstance().remove("IS_TAKE_YITU_FRONT");
            loadImages();
            uploadImage(true);
            if (StringUtils.isEmpty(frontImagePath) || StringUtils.isEmpty(backImageId)) {//点击拍正面成功，自动拉起反面
                startBackCapture(false);
            }
            // If only the front was rejected, its tip is hidden (tag 0), or the banner keeps only
            // the unified message (99 becomes 5). With both sides rejected, the state drops to 7
            // and leaves only the back.
            if (this.errorState == 6) {//正面错误
                if (errErrorType == 99) {//同时有统一错误提示，重新设置
                    errorTipsView.setTag(5);
                } else if (errErrorType == 0) {//有错误tips 不显示,隐藏。不去掉错误信息（提交时会判读）
                    errorTipsView.setVisibility(View.GONE);
                }
            } else if (this.errorState == 8) {
                this.errorState = 7;
            }
        }
        //上传反面
        if (AppSettings.getInstance().getBoolean("IS_TAKE_YITU_BACK")) {
            // Back capture finished. It is shown and uploaded, and the error handling mirrors the
            // front: a lone back error hides its tip or becomes 5, and a state of 8 drops to 6.
            AppSettings.getInstance().remove("IS_TAKE_YITU_BACK");
            loadBackImage();
            uploadImage(false);
            if (errorState == 7) {//反面错误
                if (errErrorType == 99) {
                    errorTipsView.setTag(5);
                } else if (errErrorType == 0) {//有错误tips 不显示,隐藏
                    errorTipsView.setVisibility(View.GONE);
                }
            } else if (errorState == 8) {
                errorState = 6;
            }

        }

        //重新拍摄人脸信息,不判读校验 初始化其他数据
        BinaryResult result = AppSettings.getInstance().getObject("LIVENESS_INFO", BinaryResult.class);
        // A face result clears focus from both fields. On success it stays stored for submitIdCard
        // to upload, the banner drops the unified message (99 becomes 0, a lone 5 is hidden), and
        // the face row shows done. On failure it is removed and a toast is shown.
        if (result != null) {
            if (nameEdit != null) {
                nameEdit.clearFocus();
            }
            if (idNoEdit != null) {
                idNoEdit.clearFocus();
            }
            if (result.success) {//人脸拍摄成功
                if (errorTipsView.getVisibility() == View.VISIBLE) {//有错误提示框
                    if (errErrorType == 99) {
                        errorTipsView.setTag(0);
                    } else if (errErrorType == 5) {//统一错误提示，设置为不显示
                        errorTipsView.setVisibility(View.GONE);
                    }
                }
                updateFaceState(true);//更新人脸识别
            } else {
                AppSettings.getInstance().remove("LIVENESS_INFO");
                showToast("拍摄人脸失败");
            }
        }
        // Covers a return from the system settings screen: once the camera is allowed, the
        // settings dialog closes by itself.
        if (permissionDialog != null && permissionDialog.isShowing()) {// 相机检测权限
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                permissionDialog.dismiss();
            }
        }

        // IS_CAMERA_SUCCESS is unset on the first resume. It is set here, so the permission dialog
        // appears only once.
        if (!AppSettings.getInstance().getBoolean("IS_CAMERA_SUCCESS")) {//第一次打开
            AppSettings.getInstance().put("IS_CAMERA_SUCCESS", Boolean.valueOf(true));
            showCameraPermissionDialog();
        }

    }

    /**
     * 提交身份证信息
     */
    void submitCardInfo() {
        // Needs a media id from the face upload or the stored face record. Without one, a toast
        // asks for a new recording and the face row is reset to not done.
        if (StringUtils.isEmpty(this.mediaId)) {
            showToast("上传人脸失败，请重新拍摄");
            updateFaceState(false);
            return;
        }
        String endtime = String.valueOf(System.currentTimeMillis());
        // Sends inputName and inputIdNo from the last validation in submitIdCard, both image ids,
        // a constant 1, and the start and end times in milliseconds. The reply arrives in the
        // submit branch of onMessage.
        CardInfo cardInfo = new CardInfo(inputName, inputIdNo, frontImageId, backImageId, 1);
        cardInfo.starttime = startTime;
        cardInfo.endtime = endtime;
        submitPresenter.submitCardInfo(cardInfo, mediaId);
    }

    /**
     * 是否有输入
     */
    boolean hasInput() {
        // Any image path, trimmed name, trimmed number or recorded face counts as input. The
        // checks stop at the first hit and, as a side effect, refresh inputName and inputIdNo.
        if (!StringUtils.isEmpty(this.frontImagePath) || !StringUtils.isEmpty(this.backImagePath)) {
            return true;
        }
        this.inputName = nameEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(this.inputName)) {
            return true;
        }
        this.inputIdNo = idNoEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(this.inputIdNo)) {
            return true;
        }
        return this.livenessDone;
    }

    //顶部导航结束，删除已拍摄身份信息
    void showExitDialog() {
        // Shown only while the step is unfinished. The cancel button leaves and throws away this
        // attempt; the OK button just closes the dialog.
        final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
        dialog.setMessageText(getString(R.string.identity_auto_dialog_message));
        dialog.setCancelButton(getString(R.string.identity_auto_dialog_back), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                //回到资料页面
                if (openAccountFlagLayout.getFrom() == 3 ||
                        openAccountFlagLayout.hasFinishedAfter(0)) {
                    // ArchivesActivity opens only when the flow came from entry 3 or a later step
                    // is finished, and never for entry 2.
                    if (openAccountFlagLayout.getFrom() != 2) {
                        FragmentFactory.openActivity(activity, ArchivesActivity.class, 14);
                    }
                }
                // Leaving discards the attempt: the capture folders, the cached paths and the
                // recorded face are all removed before the activity finishes.
                deleteTempFiles();
                clearCachedImages();
                AppSettings.getInstance().remove("LIVENESS_INFO");
                activity.finish();
            }
        });
        dialog.setOkButton(getString(R.string.identity_auto_dialog_stay_on), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 相机权限检测失败
     */
    void showCameraPermissionDialog() {
        // Built once with only a settings button, which opens the app's details page so the user
        // can allow the camera by hand.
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

    //成功之后清除存储的（人脸）图片地址
    void onSubmitSuccess() {
        // Marks both the ID card and the face as finished and drops the stored face and cached
        // paths. A new visit then starts from the saved records rather than from this session's
        // captures.
        AppSettings.getInstance().remove("LIVENESS_INFO");
        AppSettings.getInstance().put("IS_LIVE_BODY_FINISH", Boolean.valueOf(true));
        AppSettings.getInstance().put("IS_ID_CARD_FINISH", Boolean.valueOf(true));
        dismissDialog();
        int homeStatus = ConfigStore.getInt("home_status");
        // The home-update broadcast is sent when the flow came from entry 3 or the configured
        // home_status is 5.
        if (openAccountFlagLayout.getFrom() == 3 || homeStatus == 5) {
            UiUtils.sendHomeUpdateBroadcast(activity, 5);
        }
        clearCachedImages();
    }

    /**
     * 清空缓存文件
     */
    void deleteTempFiles() {
        // Deletes both capture folders on a background thread, so the call returns before the
        // files are gone.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.deleteFile(new File(AppState.Paths.idcardDir));
                FileUtil.deleteFile(new File(AppState.Paths.livingDir));
            }
        }).start();
    }

    /**
     * 保存成功提示
     */
    void showSaveSuccessDialog() {
        // The dialog can't be cancelled or dismissed by touching outside it, so the OK handler is
        // the only way out of the step.
        final AffirmDialog dialog = new AffirmDialog(activity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleVisible(false);
        dialog.setMessageGravity(android.view.Gravity.LEFT);
        dialog.setMessageText(getString(R.string.idcard_take_save_success_tips));
        dialog.setOkButton(getString(R.string.dialog_btn_i_know), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                deleteTempFiles();
                // For an edit from entry 3 with IS_MODIFY_FOR_NO_REASON set, a failed advance
                // opens ArchivesActivity. In the other flows, a failed advance opens it only when
                // the flow did not come from entry 2. Both paths finish the activity.
                if (openAccountFlagLayout.getFrom() == 3
                        && AppSettings.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON")) {//仅修改信息不向下进行
                    if (!openAccountFlagLayout.tryAdvance(0)) {//向下不成功，则又跳转至信息完善页面
                        FragmentFactory.openActivity(activity, ArchivesActivity.class, 14);
                    }
                    activity.finish();
                } else {
                    if (!openAccountFlagLayout.tryAdvance(0)) {//向下不成功，则跳转至信息完善页面
                        if (openAccountFlagLayout.getFrom() != 2) {
                            FragmentFactory.openActivity(activity, ArchivesActivity.class, 14);
                        }
                    }
                    activity.finish();
                }
            }
        });
        dialog.show();
    }
}
