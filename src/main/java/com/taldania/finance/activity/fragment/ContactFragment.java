/*
 * Lets the user choose three reference contacts (family, friend and colleague, stored as contact
 * types 4, 6 and 7) from the phone's contact picker, checks each picked number and uploads them.
 * onCreateView inflates the layout once, and loadRecords fills the fields from the ContactRecord
 * rows stored for the current account. Tapping a phone field opens the picker once READ_CONTACTS
 * and READ_CALL_LOG are granted; onActivityResult turns the result into a name/number map, and
 * applyContact validates it into the shared records list. Each name EditText keeps the full name
 * in its tag and shows a shortened form while unfocused. submit validates the fields, rewrites
 * records and calls the upload service, and onMessage stores records locally only after a 200
 * retcode.
 */
package com.taldania.finance.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.activity.ArchivesActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.presenter.contact.ContactUploadService;
import com.taldania.finance.dao.ContactRecord;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.helper.EditTextFilterHelper;
import com.taldania.finance.helper.ErrorInfoCache;
import com.taldania.finance.helper.PermissionUtils;
import com.taldania.finance.model.ErrorInfo;
import com.taldania.finance.platform.util.CollectionUtils;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.AffirmCancelDialog;
import com.taldania.finance.view.OpenAccountFlagLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles the taps and the name-field focus changes that findViews registers on the header, phone
 * and name views.
 */
public class ContactFragment extends BasicFragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Kept across onCreateView calls, so the fields and their values are inflated and loaded only
     * once.
     */
    private View rootView;

    /**
     * Captured on the first onCreateView call and used for the content resolver, intents,
     * permissions and dialogs.
     */
    private Activity activity;


    /**
     * The phone TextViews show the normalized number, and submit reads that text as the phone to
     * upload.
     */
    private TextView familyPhone;
    private TextView friendPhone;
    private TextView colleaguePhone;
    /**
     * The name EditTexts keep the full name, cut to 15 characters, in their tag. While unfocused
     * their text shows at most 4 characters plus "...".
     */
    private EditText familyName;
    private EditText friendName;
    private EditText colleagueName;
    private TextView errorText;
    /**
     * Looked up in initViews. submit needs it to be set before it calls uploadContacts.
     */
    private ContactUploadService contactService;

    /**
     * Loaded in loadRecords, then edited or appended to by applyContact and overwritten by
     * updateRecords. onMessage saves the whole list only after the upload succeeds.
     */
    private List<ContactRecord> records;
    /**
     * Progress indicator. This page always queries and advances it with index 3.
     */
    private OpenAccountFlagLinearLayout flagLayout;
    /**
     * Message code posted by onFocusChange, so the cursor move runs on the handler after the field
     * text has been replaced.
     */
    private final int refreshWhat = 6666;

    /**
     * The values loaded from the database. isModified compares them with the values being
     * submitted, and they stay empty for a type that has no stored record.
     */
    private String familyNameSaved = "";
    private String familyPhoneSaved = "";
    private String friendNameSaved = "";
    private String friendPhoneSaved = "";
    private String colleagueNameSaved = "";
    private String colleaguePhoneSaved;
    /**
     * Created on the first showPermissionTip call and reused afterwards. Its message is set only
     * when it is created.
     */
    private AffirmCancelDialog permissionDialog;
    /**
     * The contact type of the last phone field tapped, so onRequestPermissionsResult can open the
     * picker for that field after a grant. -1 means no field has been tapped.
     */
    private int pendingPhoneType = -1;

    /**
     * Set when reading the picked contact throws, and cleared when applyContact receives a map.
     * While it is set, onResume keeps the permission dialog open.
     */
    private boolean queryFailed = false;

    /**
     * Returns a map with the keys "name" and "number" read from the first row of the picked URI.
     * It returns null when resultCode is not RESULT_OK or when the query throws, and applyContact
     * treats null as a permission problem.
     */
    private HashMap<String,String> getContactFromResult(int resultCode, Intent data){
        if (resultCode == Activity.RESULT_OK) {
            try {
                Uri uri = data.getData();
                // This projection limits the query to the two columns that are read below.
                String[] contacts = { Phone.DISPLAY_NAME, Phone.NUMBER };

                ContentResolver cr = activity.getContentResolver();
                // 通过URI和cols，得到Cursor
                Cursor cursor = cr.query(uri, contacts, null, null, null);
                // The picker returns the URI of one phone data row, so the first row is the
                // contact that was picked.
                cursor.moveToFirst();
                // 获取号码和姓名在cols中的index(位置)
                int num = cursor.getColumnIndex(Phone.NUMBER);
                int nameColumn = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                // 在已经移动到第一行的cursor中，得到num,name
                String messsage = cursor.getString(nameColumn);// 得到姓名
                String contactNum = cursor.getString(num);// 得到号码
                HashMap<String,String> contactMap = new HashMap<String,String>();
                contactMap.put("name", messsage);
                contactMap.put("number", contactNum);
                cursor.close();
                return contactMap;
            } catch (Exception e) {
                // Any exception from the query or cursor is logged and recorded in queryFailed,
                // and the method falls through to return null.
                Logger.debug(tag,e.getMessage());
                queryFailed = true;
            }
        }
        return null;
    }

    /**
     * Checks run in this order, and the first failure shows its tip and changes nothing: number
     * not empty, a mobile number, not a virtual number, not the user's own number. After these
     * checks the country code is stripped, the number is checked against the other types, and then
     * it is written into the record of this type and into the views.
     */
    private void applyContact(EditText name,TextView tv, HashMap<String, String> contactMap , int type){
        if (contactMap!=null) {
            this.queryFailed = false;
            String numberStr = contactMap.get("number");
            // An empty number shows a tip and leaves the field and the records unchanged.
            if(StringUtils.isEmpty(numberStr)){
                showErrorRes(R.string.contact_fragment_mobile_null_user_tips);
                return ;
            }
            // Spaces and dashes are removed before every check, so "138 0013-8000" becomes
            // "13800138000".
            String contractStr =  numberStr.replaceAll(" ", "").replaceAll("-", "");
            if(StringUtils.isMobile(contractStr)){
                if(!UiUtils.isVirtualNumber(contractStr)){
                    // Rejects the account holder's own mobile, whether the number equals it or
                    // contains it inside a longer string.
                    if(!contractStr.equals(UserContext.getUser().getMobile())&&(contractStr.indexOf(UserContext.getUser().getMobile()) == -1)){
                        // The prefix is stripped before the duplicate check, so the number is
                        // compared and stored in the same form as the saved numbers.
                        contractStr = UiUtils.stripCountryCode(contractStr);
                        ContactRecord saveRecord = null;
                        // A number already held by a different contact type is refused. Picking
                        // the same number again for the same type is allowed, and the record of
                        // that type is remembered so it can be updated.
                        if(records.size()>0){
                            for(ContactRecord tmp:records){
                                if(tmp.contactphone.equals(contractStr)&&(tmp.contacttype != type)){
                                    //引导重复
                                    showErrorRes(R.string.contact_fragment_mobile_double_tip);
                                    return ;
                                }
                                if(tmp.contacttype == type) {
                                    saveRecord = tmp;
                                }
                            }
                        }
                        // The existing record of this type is updated in place, or a new one is
                        // appended. Either way the change lands in the shared list that
                        // updateRecords and onMessage use.
                        if(saveRecord!=null){
                            saveRecord.contactname = contactMap.get("name");
                            saveRecord.contactphone = contractStr;
                        }else{
                            saveRecord = new ContactRecord(UserContext.getUser().getAccountId(), contactMap.get("name"), contractStr, type);
                            records.add(saveRecord);
                        }
                        tv.setText(contractStr);
                        setNameField(name,saveRecord.contactname);
                        // Enabled because loadRecords disables every name field when no records
                        // are stored.
                        name.setEnabled(true);
                        if(!StringUtils.isEmpty(saveRecord.contactname)){
                            name.setSelection(name.getText().length());
                        }
                        // A successful pick clears any earlier error text.
                        showError(null);
                    }else{
                        //引导户主绑定手机号
                        showErrorRes(R.string.contact_fragment_user_tips_1);
                    }
                }else{
                    //引导不能是虚拟号码
                    showErrorRes(R.string.contact_fragment_not_mobile_dummy_tips);
                }

            }else{
                //引导不是手机号
                showErrorRes(R.string.contact_fragment_not_mobile_user_tips);
            }

        }else{
            // A null map means the pick result could not be read, so the contacts permission tip
            // is shown.
            showPermissionDialog(Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Cuts the name to 15 characters and stores it in the tag, then shows the first 4 characters
     * plus "..." when the name is longer than 4. For example "Christopherson" keeps its full 14
     * characters in the tag and shows "Chri...".
     */
    private void setNameField(EditText name,String contactName){
        if(!StringUtils.isEmpty(contactName)){
            if(contactName.length() > 15){
                contactName = contactName.substring(0, 15);
            }
        }
        name.setTag(contactName);
        if(!StringUtils.isEmpty(contactName)&&contactName.length()>4){
            name.setText(contactName.substring(0, 4).concat("..."));
        }else{
            name.setText(contactName);
        }
    }

    /**
     * The request code is the contact type (4, 6 or 7), so onActivityResult knows which field the
     * result belongs to.
     */
    private void startContactPicker(int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        // This MIME type limits the picker to phone entries, so the returned URI has the NUMBER
        // and DISPLAY_NAME columns that getContactFromResult reads.
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, requestCode);
        PermissionUtils.startDeviceService(activity, 3);
    }

    /**
     * Reads the "from" extra (default 2) into flagLayout, and applies "statusList" only when it
     * has exactly 5 entries. Then it loads this account's records and fills each field by contact
     * type, recording the loaded values for isModified.
     */
    private void loadRecords() {
        if(activity.getIntent() != null) {
            int tmpValue = activity.getIntent().getIntExtra("from", 2);
            flagLayout.setFrom(tmpValue);
            ArrayList<Integer> statusList = activity.getIntent().getIntegerArrayListExtra("statusList");
            if(statusList != null && statusList.size() == 5) {
                flagLayout.setStatusList(statusList, 3);
            }
        }
        // Returns every stored contact of the current account. The loop below uses only types 4, 6
        // and 7.
        records = ContactRecord.find(ContactRecord.class, "accountId = ?", UserContext.getUser().getAccountId());
        if(records.size() > 0) {
            for(ContactRecord record:records) {
                if(record.contacttype == 4){
                    familyPhone.setText(record.contactphone);
                    setNameField(familyName,record.contactname);
                    familyNameSaved = record.contactname;
                    familyPhoneSaved = record.contactphone;
                }else if(record.contacttype == 6){
                    friendPhone.setText(record.contactphone);
                    setNameField(friendName,record.contactname);
                    friendNameSaved = record.contactname;
                    friendPhoneSaved = record.contactphone;
                }else if(record.contacttype == 7){
                    colleaguePhone.setText(record.contactphone);
                    setNameField(colleagueName,record.contactname);
                    colleagueNameSaved = record.contactname;
                    colleaguePhoneSaved = record.contactphone;
                }
            }

            // The cached error is shown only when stored records exist.
            showCachedError();

        }else{
            // With nothing stored, the name fields stay disabled until applyContact enables each
            // one after a pick.
            familyName.setEnabled(false);
            friendName.setEnabled(false);
            colleagueName.setEnabled(false);
        }
    }

    /**
     * Looks up the views, registers the listeners and limits typed names to 30 characters. Each
     * name tag starts as "" so that getTag().toString() in submit and onFocusChange has a value
     * before any name is set.
     */
    private void findViews(){
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView)rootView.findViewById(R.id.header_title)).setText(R.string.contact_fragment_title);
        rootView.findViewById(R.id.header_faq).setOnClickListener(this);
        rootView.findViewById(R.id.header_faq).setVisibility(View.VISIBLE);
        flagLayout = (OpenAccountFlagLinearLayout) rootView.findViewById(R.id.open_flag_view);
        familyPhone = (TextView)rootView.findViewById(R.id.contact_fragment_my_family_phone);
        familyPhone.setOnClickListener(this);
        friendPhone = (TextView)rootView.findViewById(R.id.contact_fragment_my_friend_phone);
        friendPhone.setOnClickListener(this);
        colleaguePhone = (TextView)rootView.findViewById(R.id.contact_fragment_my_colleague_phone);
        colleaguePhone.setOnClickListener(this);
        familyName = (EditText)rootView.findViewById(R.id.contact_fragment_my_family_name);
        familyName.setOnFocusChangeListener(this);
        friendName = (EditText)rootView.findViewById(R.id.contact_fragment_my_friend_name);
        friendName.setOnFocusChangeListener(this);
        colleagueName = (EditText)rootView.findViewById(R.id.contact_fragment_my_colleague_name);
        colleagueName.setOnFocusChangeListener(this);
        EditTextFilterHelper.applyInputFilter(activity, familyName, EditTextFilterHelper.TYPE_NAME, 30);
        EditTextFilterHelper.applyInputFilter(activity, friendName, EditTextFilterHelper.TYPE_NAME, 30);
        EditTextFilterHelper.applyInputFilter(activity, colleagueName, EditTextFilterHelper.TYPE_NAME, 30);
        familyName.setTag("");
        friendName.setTag("");
        colleagueName.setTag("");
        errorText = (TextView)rootView.findViewById(R.id.tv_contact_error);
        errorText.setVisibility(View.GONE);
        rootView.findViewById(R.id.contact_fragment_submit).setOnClickListener(this);
    }


    private void submit() {
        // Names come from the tags, because the visible text may be the shortened form.
        String tmpFamilyName = familyName.getTag().toString().trim();
        String tmpFamilyPhone = familyPhone.getText().toString();

        // The pairs are checked in the order family, friend, colleague, and the first pair with an
        // empty name or phone stops the submit.
        if(CollectionUtils.isEmpty(tmpFamilyName) || CollectionUtils.isEmpty(tmpFamilyPhone)) {
            showErrorRes(R.string.contact_fragment_common_user_tips);
            return ;
        }

        String tmpFriendName = friendName.getTag().toString().trim();
        String tmpFriendPhone = friendPhone.getText().toString();
        if(CollectionUtils.isEmpty(tmpFriendName) || CollectionUtils.isEmpty(tmpFriendPhone)) {
            showErrorRes(R.string.contact_fragment_common_user_tips);
            return ;
        }

        String tmpColleagueName = colleagueName.getTag().toString().trim();
        String tmpColleaguePhone = colleaguePhone.getText().toString();
        if(CollectionUtils.isEmpty(tmpColleagueName) || CollectionUtils.isEmpty(tmpColleaguePhone)) {
            showErrorRes(R.string.contact_fragment_common_user_tips);
            return ;
        }
        // When flagLayout reports status 3 for this step, a submission identical to the loaded
        // values is refused with a not-modified tip.
        if(flagLayout.getStatus(3) == 3
                && !isModified(tmpFamilyName,tmpFamilyPhone,tmpFriendName,tmpFriendPhone,tmpColleagueName,tmpColleaguePhone)){
            showErrorRes(R.string.base_not_modify_tips);
            return;
        }

        // Name validity is checked after the emptiness checks. The first invalid field gets a
        // toast and the focus.
        if(!StringUtils.isValidName(tmpFamilyName)){
            showToastResource(R.string.contact_fragment_not_contain_chinese_tips);
            familyName.requestFocus();
            return;
        }
        if(!StringUtils.isValidName(tmpFriendName)){
            showToastResource(R.string.contact_fragment_not_contain_chinese_tips);
            friendName.requestFocus();
            return;
        }
        if(!StringUtils.isValidName(tmpColleagueName)){
            showToastResource(R.string.contact_fragment_not_contain_chinese_tips);
            colleagueName.requestFocus();
            return;
        }
        // From here the submit goes ahead: a progress dialog is shown and any earlier error is
        // hidden.
        showDialogRes(R.string.base_dialog_text_submit);
        errorText.setVisibility(View.GONE);

        // Each contact is sent as name and phone joined by "&", for example "Ann&13800138000".
        String familyInfo = tmpFamilyName.concat("&").concat(tmpFamilyPhone);
        String friendInfo = tmpFriendName.concat("&").concat(tmpFriendPhone);;
        String colleagueInfo = tmpColleagueName.concat("&").concat(tmpColleaguePhone);

        // Records are updated before the upload, so onMessage saves exactly the values that were
        // submitted.
        updateRecords(tmpFamilyName, tmpFamilyPhone, tmpFriendName,
                tmpFriendPhone, tmpColleagueName, tmpColleaguePhone);
        contactService.uploadContacts(familyInfo, friendInfo, colleagueInfo);
    }

    /**
     * Shows the first error description cached under index 3, if there is one.
     */
    void showCachedError() {
        ErrorInfo info = ErrorInfoCache.getInstance().getErrorInfo(3);
        if (info != null && info.errorDetails != null) {
            showError(info.errorDetails.get(0).desc);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // This code carries a DynaCommonResult from the upload. A retcode other than 200 shows the
        // server message and leaves the records unsaved and the page open.
        if(msg.what == 1342177281) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if(200 != result.retcode) {
                showToast(result.msg);
                return ;
            }

            showToastResource(R.string.contact_fragment_save_success);
            // Writes every record in a single transaction, only after the server has accepted the
            // upload.
            ContactRecord.saveInTx(records);
            // tryAdvance returns whether a later step was opened, and the navigation below depends
            // on that result.
            boolean allComplete = flagLayout.tryAdvance(3);
            int status = ConfigStore.getInt("home_status");
            // Coming from 3, the IS_MODIFY_FOR_NO_REASON setting, or home status 5 all trigger a
            // home refresh. Unless "from" is 2 (or 1, which opens it below), the archives page also
            // opens when tryAdvance opened no later step.
            if(flagLayout.getFrom() == 3 || AppSettings.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON") || status == 5) {
                UiUtils.sendHomeUpdateBroadcast(activity, 5);
                if(!allComplete && flagLayout.getFrom() != 2 && flagLayout.getFrom() != 1){
                    FragmentFactory.openActivity(activity, ArchivesActivity.class, 14);
                }
            }
            // Coming from 1, the archives page opens whenever tryAdvance opened no later step.
            if(!allComplete && flagLayout.getFrom() == 1) {
                FragmentFactory.openActivity(activity, ArchivesActivity.class, 14);
            }
            // Every successful upload closes this page.
            activity.finish();
        } else if(msg.what == 1342177282) {
            // The other upload result code shows only a generic server error toast.
            showToastResource(R.string.base_server_error_tip);
        } else if(msg.what == refreshWhat) {

            // Posted by onFocusChange after it has put the full name back into the field. Handling
            // it later through the handler places the cursor after the new text.
            if (msg.obj != null && msg.obj instanceof Integer) {
                int type = (Integer) msg.obj;
                if (type == 4) {
                    // 移动光标到输入框的末尾
                    UiUtils.moveCursorToEnd(familyName);
                } else if (type == 6) {
                    // 移动光标到输入框的末尾
                    UiUtils.moveCursorToEnd(friendName);
                } else if (type == 7) {
                    // 移动光标到输入框的末尾
                    UiUtils.moveCursorToEnd(colleagueName);
                }
            }
        }
    }

    /**
     * True when any of the six values differs from what loadRecords loaded, or when the
     * IS_MODIFY_FOR_NO_REASON setting is on. When nothing was stored, the loaded values are empty,
     * so any filled form counts as modified.
     */
    boolean isModified(String tmpFamilyName,String tmpFamilyPhone,String tmpFriendName,String tmpFriendPhone,String tmpColleagueName,String tmpColleaguePhone){
        return !familyNameSaved.equals(tmpFamilyName)||!familyPhoneSaved.equals(tmpFamilyPhone)
                ||!friendNameSaved.equals(tmpFriendName)||!friendPhoneSaved.equals(tmpFriendPhone)
                ||!colleagueNameSaved.equals(tmpColleagueName)||!colleaguePhoneSaved.equals(tmpColleaguePhone)
                || AppSettings.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON");
    }

    void showErrorRes(int resId){
        showError(getString(resId));
    }
    /**
     * 为records赋值
     *
     * @param familyName_ 直系亲属喜爱的名称
     * @param familyPhone_ 直系亲属的手机号
     * @param friendName_ 朋友喜爱的名称
     * @param friendPhone_ 朋友的手机号
     * @param colleagueName_ 同事喜爱的名称
     * @param colleaguePhone_ 同事的手机号
     */
    void updateRecords(String familyName_, String familyPhone_, String friendName_,
            String friendPhone_, String colleagueName_, String colleaguePhone_ ) {

        // An empty list is replaced with three new records for types 4, 6 and 7. Otherwise the
        // existing records of those types are overwritten, and a type missing from a non-empty
        // list is not added here.
        String userId = UserContext.getUser().getAccountId();
        if(records.size()==0){//本地无家庭联系人信息，新建
            records = new ArrayList<>();
            ContactRecord familyRecord = new ContactRecord(userId, familyName_, familyPhone_, 4);
            records.add(familyRecord);
            ContactRecord friendRecord = new ContactRecord(userId, friendName_, friendPhone_, 6);
            records.add(friendRecord);
            ContactRecord colleagueRecord = new ContactRecord(userId, colleagueName_, colleaguePhone_, 7);
            records.add(colleagueRecord);
        }else{//本地有家庭联系人信息，修改
            for(int i=0;i<records.size();i++){
                if(records.get(i).contacttype == 4){
                    records.get(i).contactname = familyName_;
                    records.get(i).contactphone = familyPhone_;
                }else if(records.get(i).contacttype == 6){
                    records.get(i).contactname = friendName_;
                    records.get(i).contactphone = friendPhone_;
                }else if(records.get(i).contacttype == 7){
                    records.get(i).contactname = colleagueName_;
                    records.get(i).contactphone = colleaguePhone_;
                }
            }
        }
    }

    /**
     * Clearing focus fires onFocusChange with hasFocus false, which moves each field's typed text
     * into its tag before submit reads the tags or a pick overwrites them.
     */
    void clearAllFocus() {
        familyName.clearFocus();
        friendName.clearFocus();
        colleagueName.clearFocus();
    }

    /**
     * 处理返回事件。当前步骤未完成时，弹出确认离开的dialog，否则结束页面。
     */
    @Override
    public void onBack() {
        // The leave dialog is shown only while flagLayout reports index 3 as unfinished.
        if(!flagLayout.isFinished(3)) {
            showLeaveDialog();
        } else {
            finishPage();
        }
    }

    @Override
    protected void initViews() {
        contactService = ServiceRegistry.get(ContactUploadService.class);
    }

    /**
     * A null or empty message hides the error view. Any other message is shown in it.
     */
    void showError(String msg) {
        if(!StringUtils.isEmpty(msg)) {
            errorText.setText(msg);
            errorText.setVisibility(View.VISIBLE);
        } else {
            errorText.setVisibility(View.GONE);
        }
    }

    /**
     * Only READ_CONTACTS gets the contacts message. Any other permission gets the call-log
     * message.
     */
    void showPermissionDialog(String permission){
        String message;
        if (permission.equals(Manifest.permission.READ_CONTACTS)) {
            message = getString(R.string.permission_contact_dialog);
        } else {
            message = getString(R.string.permission_call_log_dialog);
        }
        showPermissionTip(message);
    }

    /**
     * When the page was opened with "from" 1 or 3, the archives page is opened before this
     * activity finishes.
     */
    void finishPage() {
        if(flagLayout.getFrom() == 1
                || flagLayout.getFrom() == 3){
            FragmentFactory.openActivity(activity, ArchivesActivity.class, 14);
        }
        activity.finish();
    }

    /**
     * The OK button opens the app's details settings page. onResume then dismisses the dialog once
     * both permissions are granted.
     */
    void showPermissionTip(String message) {
        if(permissionDialog == null) {
            permissionDialog = new AffirmCancelDialog(activity);
            permissionDialog.setMessageText(message);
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
     * A new dialog is built on each back press. The cancel button leaves through finishPage, and
     * the OK button only dismisses the dialog so the user stays on the page.
     */
    void showLeaveDialog() {
        AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
        dialog.setMessageText(getString(R.string.identity_auto_dialog_message));
        dialog.setCancelButton(getString(R.string.identity_auto_dialog_back), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                finishPage();

            }
        });
        dialog.setOkButton(getString(R.string.identity_auto_dialog_stay_on), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick is ignored. The request codes are the contact types 4, 6 and 7. Focus
        // is cleared before the picked name is shown, so the short form never goes into the tag.
        if(resultCode!=Activity.RESULT_CANCELED){
            if(requestCode == 4
            ) {
                // The map may be null, and applyContact then shows the permission tip.
                HashMap<String, String> contract = getContactFromResult(resultCode,data);
                clearAllFocus();
                applyContact(familyName,familyPhone,contract,4);
            }else if(requestCode == 6){
                HashMap<String, String> contract = getContactFromResult(resultCode,data);
                clearAllFocus();
                applyContact(friendName,friendPhone,contract,6);
            }else if(requestCode == 7){
                HashMap<String, String> contract = getContactFromResult(resultCode,data);
                clearAllFocus();
                applyContact(colleagueName,colleaguePhone,contract,7);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Each phone tap records its type in pendingPhoneType before it asks for both permissions
        // with request code 2. The picker opens at once only when requestMissingPermissions
        // returns true; otherwise the flow continues in onRequestPermissionsResult.
        switch (v.getId()) {
            case R.id.header_back:
                onBack();
                recordAction("AE00092");
                break;
            case R.id.contact_fragment_my_family_phone:
                pendingPhoneType = 4;
                if (PermissionUtils.requestMissingPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG}, 2)) {
                    startContactPicker(4);
                }
                recordAction("AE00093");
                break;
            case R.id.contact_fragment_my_friend_phone:
                pendingPhoneType = 6;
                if (PermissionUtils.requestMissingPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG}, 2)) {
                    startContactPicker(6);
                }
                recordAction("AE00094");
                break;
            case R.id.contact_fragment_my_colleague_phone:
                pendingPhoneType = 7;
                if (PermissionUtils.requestMissingPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG}, 2)) {
                    startContactPicker(7);
                }
                recordAction("AE00095");
                break;
            case R.id.contact_fragment_submit:
                // Focus is cleared first so that the tags hold the latest typed names when submit
                // reads them.
                clearAllFocus();
                submit();
                recordAction("AE00096");
                break;
            case R.id.header_faq:
                // Opens the help page at the URL stored under "faq_credit_contact_url".
                Bundle bundle = new Bundle();
                bundle.putString("title", activity.getString(R.string.h5_help_detail));
                bundle.putString("url", ConfigStore.getString("faq_credit_contact_url"));
                UiUtils.startActivitySafely(activity,WebActivity.class,bundle,false);
                recordAction("AE00219");
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates the layout and loads the records. Later calls reuse the
        // kept view with its current values.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_contact_info,null);
            findViews();
            loadRecords();
        } else {
            // A view with a parent cannot be added to another container, so the kept view is
            // detached from its old parent before it is returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // When a field loses focus, its trimmed text is stored through setNameField, so the tag
        // gets the full name and the text shows the short form. When it gains focus, the full name
        // from the tag replaces the text and a refreshWhat message with the type moves the cursor
        // to the end. For example "Chri..." becomes "Christopherson" while the field is being
        // edited.
        switch (v.getId()) {
            case R.id.contact_fragment_my_family_name:
                if(!hasFocus){
                    String contact = familyName.getText().toString().trim();
                    setNameField(familyName,contact);
                }else{
                    String contact = familyName.getTag().toString().trim();
                    familyName.setText(contact);
                    this.sendToHandler(refreshWhat, 4);
                }
                break;
            case R.id.contact_fragment_my_friend_name:
                if(!hasFocus){
                    String contact = friendName.getText().toString().trim();
                    setNameField(friendName,contact);
                }else{
                    String contact = friendName.getTag().toString().trim();
                    friendName.setText(contact);
                    this.sendToHandler(refreshWhat, 6);
                }
                break;
            case R.id.contact_fragment_my_colleague_name:
                if(!hasFocus){
                    String contact = colleagueName.getText().toString().trim();
                    setNameField(colleagueName,contact);
                }else{
                    String contact = colleagueName.getTag().toString().trim();
                    colleagueName.setText(contact);
                    this.sendToHandler(refreshWhat, 7);
                }
                break;
            default:
                break;
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean isPass = false;
        switch (requestCode) {
            // Results are read in request order: index 0 is READ_CONTACTS and index 1 is
            // READ_CALL_LOG. An empty result array returns without calling super.
            case 2:
                if (grantResults.length != 0) {
                    boolean contactPass = true;
                    if(grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        contactPass = false;
                        // A permanent denial shows the settings tip and returns at once, so the
                        // second result is not examined.
                        if(PermissionUtils.isPermanentlyDenied(activity, permissions[0])){
                            showPermissionDialog(permissions[0]);
                            return;
                        }
                    }
                    boolean logPass = true;
                    if(grantResults.length > 1) {
                        if(grantResults[1] == PackageManager.PERMISSION_DENIED) {
                            logPass = false;
                            if(PermissionUtils.isPermanentlyDenied(activity, permissions[1])){
                                showPermissionDialog(permissions[1]);
                                return;
                            }
                        }
                    }
                    if(contactPass && logPass) {
                        isPass = true;
                    } else {
                        // A denial that is not permanent asks again and then falls through to
                        // super.
                        PermissionUtils.requestMissingPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG}, 2);
                            break;
                    }
                    if (isPass) {
                        // Opens the picker for the field that was tapped before the grant. When
                        // pendingPhoneType is still -1, nothing opens.
                        if (pendingPhoneType == 4) {
                            startContactPicker(4);
                        } else if (pendingPhoneType == 6) {
                            startContactPicker(6);
                        } else if (pendingPhoneType == 7) {
                            startContactPicker(7);
                        }
                    }
                    break;
                }
                return;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the user comes back, for example from the settings page, the tip is dismissed only
        // if both permissions are now granted and the last contact query did not fail.
        if(permissionDialog != null && permissionDialog.isShowing()){
            int callLogPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALL_LOG);
            int contactPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
            if (callLogPermission == PackageManager.PERMISSION_GRANTED && contactPermission == PackageManager.PERMISSION_GRANTED && !queryFailed) {
                permissionDialog.dismiss();
            }
        }
    }
}
