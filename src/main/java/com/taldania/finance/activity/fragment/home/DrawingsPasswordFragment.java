/*
 * Lets the user set a six-character cash password, typed twice, together with the login password
 * and ID number, and sends them with accountView.setCashPassword. Three eye icons toggle the
 * masking of the password fields, and each field's tag holds true while it is masked. The server
 * reply arrives in onMessage. On success it stores cashpass_flag 1, which DrawingsMyFragment reads
 * to choose between setting and verifying a password, and then it closes the activity.
 */
package com.taldania.finance.activity.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.fragment.BasicFragment;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.account.AccountView;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.ClearEditText;

/**
 * 设置提款密码
 */
public class DrawingsPasswordFragment extends BasicFragment implements OnClickListener {

    private View rootView;
    private Activity activity;
    private AccountView accountView;

    private ClearEditText etPassword;// 提款密码
    private ClearEditText etAffirmPassword;// 确认提款密码
    private ClearEditText etLoginPassword;// 登录密码
    private ClearEditText etIdCard;// 身份证号

    private ImageView ivPasswordVisibility;// 提款密码可见性
    private ImageView ivAffirmVisibility;// 确认密码可见性
    private ImageView ivLoginVisibility;// 登录密码可见性

    @Override
    protected void initViews() {
        // 服务
        accountView = ServiceRegistry.get(AccountView.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so binding runs only on the first call; later calls return
        // the same view.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_drawings_password, null);

            // 绑定事件
            bindViews();
        } else {
            // 移除parent原有view，避免parent由变化时引发异常
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // A View can have only one parent, so the cached view is detached from its old
            // container before it is returned again.
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void bindViews() {
        // 标题渲染
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.drawings_dialog_set);

        // 初始化View
        etPassword = (ClearEditText) rootView.findViewById(R.id.et_drawings_password_fragment_password); // 提款密码
        etAffirmPassword = (ClearEditText) rootView.findViewById(R.id.et_drawings_password_fragment_affirm_password); // 确认提款密码

        // 默认隐藏密码
        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The Boolean tag marks the field as masked; onClick casts it back, so each toggled field
        // needs its tag set here before any click.
        etPassword.setTag(true);
        etAffirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        etAffirmPassword.setTag(true);

        // 提款密码可见性
        ivPasswordVisibility = (ImageView) rootView.findViewById(R.id.et_drawings_password_fragment_password_visibility);
        ivPasswordVisibility.setOnClickListener(this);
        // 确认密码可见性
        ivAffirmVisibility = (ImageView) rootView.findViewById(R.id.iv_drawings_password_fragment_affirm_password_visibility);
        ivAffirmVisibility.setOnClickListener(this);
        // 登录密码
        etLoginPassword = (ClearEditText) rootView.findViewById(R.id.et_drawings_password_fragment_login_password);
        etLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        etLoginPassword.setTag(true);
        // 登录密码可见性
        ivLoginVisibility = (ImageView) rootView.findViewById(R.id.iv_drawings_password_fragment_login_password_visibility);
        ivLoginVisibility.setOnClickListener(this);
        // 身份证号
        etIdCard = (ClearEditText) rootView.findViewById(R.id.et_drawings_password_fragment_idcard_number);
        // 保存
        rootView.findViewById(R.id.tv_drawings_password_fragment_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.header_back) { // 返回
            onBack();
            recordAction("AE00172");
        } else if (viewId == R.id.et_drawings_password_fragment_password_visibility) { // 提款密码可见
            // 文字可见性
            if ((Boolean) etPassword.getTag()) {
                etPassword.setTag(false);
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                ivPasswordVisibility.setSelected(true);
            } else {
                etPassword.setTag(true);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ivPasswordVisibility.setSelected(false);
            }
            // 光标在末尾
            UiUtils.moveCursorToEnd(etPassword);
            recordAction("AE00173");
        } else if (viewId == R.id.iv_drawings_password_fragment_affirm_password_visibility) { // 确认密码可见
            // 文字可见性
            if ((Boolean) etAffirmPassword.getTag()) {
                etAffirmPassword.setTag(false);
                etAffirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                ivAffirmVisibility.setSelected(true);
            } else {
                etAffirmPassword.setTag(true);
                etAffirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ivAffirmVisibility.setSelected(false);
            }
            // 光标在末尾
            UiUtils.moveCursorToEnd(etAffirmPassword);
            recordAction("AE00174");
        } else if (viewId == R.id.iv_drawings_password_fragment_login_password_visibility) { // 登录密码可见
            // 文字可见性
            if ((Boolean) etLoginPassword.getTag()) {
                etLoginPassword.setTag(false);
                etLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                ivLoginVisibility.setSelected(true);
            } else {
                etLoginPassword.setTag(true);
                etLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ivLoginVisibility.setSelected(false);
            }
            // 光标在末尾
            UiUtils.moveCursorToEnd(etLoginPassword);
            recordAction("AE00175");
        } else if (viewId == R.id.tv_drawings_password_fragment_save) { // 提交
            submitPassword();
            recordAction("AE00176");
        }
    }

    private void submitPassword() {
        String password = etPassword.getText().toString().trim();
        // Only emptiness and a length of exactly 6 are checked here, not digits as in
        // DrawingsMyFragment's password dialog, e.g. "12345" or "1234567" stops with a toast.
        if (StringUtils.isEmpty(password) || password.length() != 6) {
            showFieldError(etPassword, getString(R.string.drawings_password_fragment_password_hint));
            return;
        }
        String affirmPassword = etAffirmPassword.getText().toString().trim();
        if (StringUtils.isEmpty(affirmPassword)) {
            showFieldError(etAffirmPassword, getString(R.string.drawings_password_fragment_password_affirm_hint));
            return;
        }
        // The confirmation must match the password exactly after both are trimmed.
        if (!affirmPassword.equals(password)) {
            showFieldError(etAffirmPassword, getString(R.string.drawings_password_fragment_password_affirm_error));
            return;
        }
        String idNumber = etIdCard.getText().toString().trim();
        if (StringUtils.isEmpty(idNumber)) {
            showFieldError(etIdCard, getString(R.string.drawings_password_fragment_id_card_error));
            return;
        }

        // Trimmed like the other fields and passed along with no check of its own.
        String loginPassword = etLoginPassword.getText().toString().trim();

        // The loading dialog stays up until the reply message arrives in onMessage.
        showDialogRes(R.string.base_dialog_text_submit);
        accountView.setCashPassword(0, password, loginPassword, idNumber);
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);

        // On retcode 200, cashpass_flag 1 is stored locally, so DrawingsMyFragment's
        // checkCashPassword and onResume treat the password as set without another request.
        if (msg.what == 536870925) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode != 200) {
                // 错误
                showToast(result.msg);
            } else {
                showToastResource(R.string.drawings_password_fragment_set_success);
                // 同步本地设置
                ConfigStore.put("cashpass_flag", 1);
                activity.finish();
            }
        } else if (msg.what == 536870926) {
            showToastResource(R.string.base_server_error_tip);
        }
    }

    /**
     * Shows the tip and moves focus to the field that failed, so the user can correct it there.
     */
    void showFieldError(EditText editText, String tip) {
        showToast(tip);
        editText.requestFocus();
    }

    @Override
    public void onBack() {
        activity.finish();
    }
}
