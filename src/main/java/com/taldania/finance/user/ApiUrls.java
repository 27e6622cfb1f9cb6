package com.taldania.finance.user;

import com.taldania.finance.platform.base.config.ConfigStore;

/**
 * Every server address the app calls, in one place. The base addresses are the app's own
 * settings: ConfigStore "SERVICES_URL" for the API and "SERVICES_URL_IMAGE" for uploads (put by
 * BaseApplication, replaced by the app config through setBaseUrl/setUploadBaseUrl). The paths
 * below are relative to them; the backend stand-in (stubs/backend) serves the same constants.
 */
public class ApiUrls {

    // 账户
    public static final String LOGIN_BY_PASS = "user/login";
    public static final String LOGIN_BY_CODE = "user/login/code";
    public static final String REGISTER_BY_CODE = "user/register";
    public static final String NEED_IMAGE_CODE = "user/imagecode/need";
    public static final String IMAGE_CODE = "user/imagecode";
    public static final String CHECK_IMAGE_CODE = "user/imagecode/check";
    public static final String MODIFY_PASS_BY_CODE = "user/password/modify";
    public static final String FIND_PASS_BY_CODE = "user/password/find";
    public static final String LOGOUT = "user/logout";
    public static final String USER_INFO = "user/info";
    public static final String UPDATE_HEADIMG_ID = "user/headimg";
    public static final String SET_CASH_PASS = "user/cashpass/set";
    public static final String MODIFY_CASH_PASS_BY_CODE = "user/cashpass/modify";
    public static final String MODIFY_MOBILE_STEP1 = "user/mobile/check";
    public static final String MODIFY_MOBILE = "user/mobile/modify";
    // 短信
    public static final String SEND_SMS_CODE = "sms/send";
    public static final String CHECK_SMS_CODE = "sms/check";
    // 首页与申请资料
    public static final String HOME_STATUS = "home/status";
    public static final String USER_LEVEL = "home/level";
    public static final String TAB_READ = "home/tab/read";
    public static final String AUTH_STATUS_LIST = "credit/auth/list";
    public static final String SUBMIT_APPLY = "credit/apply";
    public static final String TEMPLATE_INFO = "credit/template";
    public static final String SAVE_EXPECT_AMOUNT = "credit/expect";
    public static final String CREDIT_QUERY = "credit/query";
    public static final String OPERATOR_AUTH = "credit/operator";
    public static final String LOAN_PROGRESS = "loan/progress";
    public static final String CLOSE_ACCOUNT = "user/close";
    public static final String UPDATE_PRODUCT = "credit/product/update";
    public static final String SAVE_CARD_VIVO = "credit/idcard/save";
    public static final String FACE_IDCARD = "credit/idcard/recognize";
    public static final String IDCARD_INFO = "credit/idcard/info";
    public static final String SAVE_ADDRESS = "credit/address/save";
    public static final String SAVE_CONTACT = "credit/contact/save";
    public static final String SAVE_MEDIA = "credit/media/save";
    public static final String BANK_INFO = "bank/info";
    public static final String SAVE_BANK = "bank/save";
    public static final String BANK_LIST = "bank/list";
    // 借款与还款
    public static final String APPLY_CHARGE = "loan/charge";
    public static final String APPLY_LOAN = "loan/apply";
    public static final String APPLY_WITHDRAW_EX = "loan/apply/period";
    public static final String REPAY_LOAN = "loan/repay";
    public static final String BILL_LIST = "bill/list";
    public static final String BILL_DETAIL = "bill/detail";
    // 问卷
    public static final String ASKINFO = "ask/info";
    public static final String SUBMIT_ASKINFO = "ask/submit";
    // 消息与其他
    public static final String USER_MSG_LIST = "msg/user/list";
    public static final String SYS_MSG_LIST = "msg/sys/list";
    public static final String NOTICE_LIST = "notice/list";
    public static final String FEEDBACK = "feedback/submit";
    public static final String CHECK_VERSION = "app/version";
    public static final String APP_CONFIG = "app/config";
    public static final String JF_DATA = "app/jfdata";
    public static final String SUBMIT_LOAN_TAG = "app/jfdata/submit";
    public static final String DEVICE_FINGER = "device/finger";
    public static final String BIND_CLIENT_ID = "push/clientid";
    public static final String PUSH_CALLBACK = "push/callback";
    public static final String TMP_ID_CALLBACK = "home/tmpid";
    public static final String UPLOAD_SMS = "device/sms";
    public static final String UPLOAD_CONTACTS = "device/contacts";
    public static final String UPLOAD_LOCATION = "device/location";
    public static final String UPLOAD_DEVICE_INFO = "device/info";
    // 上传（上传地址）与统计
    public static final String UPLOAD_FILE = "file/upload";
    public static final String STATISTICS = "statistics/upload";
    public static final String TRACKING = "tracking";

    private static ApiUrls instance;

    private ApiUrls() {
    }

    public static synchronized ApiUrls getInstance() {
        if (instance == null) {
            instance = new ApiUrls();
        }
        return instance;
    }

    /**
     * The API base, always ending with "/".
     */
    public String getBaseUrl() {
        return withSlash(ConfigStore.getString("SERVICES_URL"));
    }

    /**
     * The upload base; the API base when no upload address is set.
     */
    private String getUploadBaseUrl() {
        String url = ConfigStore.getString("SERVICES_URL_IMAGE");
        return url == null || url.length() == 0 ? getBaseUrl() : withSlash(url);
    }

    public void setBaseUrl(String url) {
        ConfigStore.put("SERVICES_URL", url);
    }

    public void setUploadBaseUrl(String url) {
        ConfigStore.put("SERVICES_URL_IMAGE", url);
    }

    private static String withSlash(String url) {
        if (url == null) {
            return "";
        }
        return url.endsWith("/") ? url : url + "/";
    }

    private String api(String path) {
        return getBaseUrl() + path;
    }

    public String getLoginByPassUrl() { return api(LOGIN_BY_PASS); }
    public String getLoginByCodeUrl() { return api(LOGIN_BY_CODE); }
    public String getRegisterByCodeUrl() { return api(REGISTER_BY_CODE); }
    public String getNeedImageCodeUrl() { return api(NEED_IMAGE_CODE); }

    /**
     * A format with three %s: time (ms), username and sign.
     */
    public String getImageCodeUrl() { return api(IMAGE_CODE) + "?time=%s&username=%s&sign=%s"; }
    public String getCheckImageCodeUrl() { return api(CHECK_IMAGE_CODE); }
    public String getMofidyPassByCodeUrl() { return api(MODIFY_PASS_BY_CODE); }
    public String getFindPassByCodeUrl() { return api(FIND_PASS_BY_CODE); }
    public String getLogoutUrl() { return api(LOGOUT); }
    public String getUserInfoUrl() { return api(USER_INFO); }
    public String getUpdateHeadimgIdUrl() { return api(UPDATE_HEADIMG_ID); }
    public String getSetCashPassUrl() { return api(SET_CASH_PASS); }
    public String getMofidyCashPassByCodeUrl() { return api(MODIFY_CASH_PASS_BY_CODE); }
    public String getMofidyModileOnStep1Url() { return api(MODIFY_MOBILE_STEP1); }
    public String getMofidyModileUrl() { return api(MODIFY_MOBILE); }
    public String getSendSmsCodeUrl() { return api(SEND_SMS_CODE); }
    public String getCheckSmsCodeUrl() { return api(CHECK_SMS_CODE); }
    public String getHomeStatusUrl() { return api(HOME_STATUS); }
    public String getUserLevelUrl() { return api(USER_LEVEL); }
    public String getTabReadUrl() { return api(TAB_READ); }
    public String getAuthStatusListUrl() { return api(AUTH_STATUS_LIST); }
    public String getSubmitApplyUrl() { return api(SUBMIT_APPLY); }
    public String getTemplateInfoUrl() { return api(TEMPLATE_INFO); }
    public String getSaveExpectAmountUrl() { return api(SAVE_EXPECT_AMOUNT); }
    public String getOperatorAuthUrl() { return api(OPERATOR_AUTH); }
    public String getLoanProgressUrl() { return api(LOAN_PROGRESS); }
    public String getCloseAccountUrl() { return api(CLOSE_ACCOUNT); }
    public String getUpdateProductUrl() { return api(UPDATE_PRODUCT); }
    public String getSaveCardVivoUrl() { return api(SAVE_CARD_VIVO); }
    public String getFaceIdcardUrl() { return api(FACE_IDCARD); }
    public String getIdCardInfoUrl() { return api(IDCARD_INFO); }
    public String getSaveAddressUrl() { return api(SAVE_ADDRESS); }
    public String getSaveContactUrl() { return api(SAVE_CONTACT); }
    public String getSaveMediaUrl() { return api(SAVE_MEDIA); }
    public String getBankInfoUrl() { return api(BANK_INFO); }
    public String getSaveBankUrl() { return api(SAVE_BANK); }
    public String getBankListUrl() { return api(BANK_LIST); }
    public String getApplyChargeUrl() { return api(APPLY_CHARGE); }
    public String getApplyLoanUrl() { return api(APPLY_LOAN); }
    public String getApplyWithdrawExUrl() { return api(APPLY_WITHDRAW_EX); }
    public String getRepayLoanUrl() { return api(REPAY_LOAN); }
    public String getBillListUrl() { return api(BILL_LIST); }
    public String getBillDetailUrl() { return api(BILL_DETAIL); }
    public String getAskinfoUrl() { return api(ASKINFO); }
    public String getSubmitAskinfoUrl() { return api(SUBMIT_ASKINFO); }
    public String getUserMsgListUrl() { return api(USER_MSG_LIST); }
    public String getSysMsgListUrl() { return api(SYS_MSG_LIST); }
    public String getNoticeListUrl() { return api(NOTICE_LIST); }
    public String getFeedbackUrl() { return api(FEEDBACK); }
    public String getCheckVersionUrl() { return api(CHECK_VERSION); }
    public String getAppConfigUrl() { return api(APP_CONFIG); }
    public String getJfDataUrl() { return api(JF_DATA); }
    public String getSubmitLoanTagUrl() { return api(SUBMIT_LOAN_TAG); }
    public String getDeviceFingerUrl() { return api(DEVICE_FINGER); }
    public String getBindClientIdUrl() { return api(BIND_CLIENT_ID); }
    public String getPushCallbackUrl() { return api(PUSH_CALLBACK); }
    public String getTmpIdCallbackUrl() { return api(TMP_ID_CALLBACK); }
    public String getUploadSmsUrl() { return api(UPLOAD_SMS); }
    public String getUploadContactsUrl() { return api(UPLOAD_CONTACTS); }
    public String getUploadLocationUrl() { return api(UPLOAD_LOCATION); }
    public String getUploadDeviceInfoUrl() { return api(UPLOAD_DEVICE_INFO); }

    /**
     * Multipart upload, on the upload base.
     */
    public String getUploadFileUrl() { return getUploadBaseUrl() + UPLOAD_FILE; }

    /**
     * The risk-tracking endpoint; its SDK appends "/ngevent" and the like.
     */
    public String getTrackingUrl() { return api(TRACKING); }
}
