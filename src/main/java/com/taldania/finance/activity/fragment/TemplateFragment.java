/*
 * Runs a five-item application checklist screen and its submit flow. Each item opens
 * ArchivesActivity with a shared bundle, and replies posted to onMessage update the item views,
 * the fundsideList selection list, the protocol links and the top tips. onCreateView calls
 * initArchiveData and then findViews only while no view is cached, and each onResume shows a
 * loading dialog and calls HomeService.fetchTemplateInfo. Item statuses are mirrored into
 * statusFlags, which is also put in archiveBundle and saved to AppSettings, and isAllCompleted
 * reads it before submission. The commit button runs checkAndCommit: agreement checkbox, then a
 * GPS, permission and location step while GpsStatusRecord has no upload for the account, then the
 * authorisation dialog and commitArchive.
 */
package com.taldania.finance.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.activity.ArchivesActivity;
import com.taldania.finance.activity.MainActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.activity.adapter.SendSyncAdapter;
import com.taldania.finance.activity.fragment.home.BaseHomeFragment;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.api.credit.data.CreditQueryResult;
import com.taldania.finance.auth.HomeService;
import com.taldania.finance.dao.GpsStatusRecord;
import com.taldania.finance.dao.ProtocolRecord;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.helper.PermissionUtils;
import com.taldania.finance.helper.ErrorInfoCache;
import com.taldania.finance.model.ErrorInfo;
import com.taldania.finance.model.PopupsAgreementInfo;
import com.taldania.finance.model.ProtocolInfo;
import com.taldania.finance.model.SendSyncInfo;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.CollectionUtils;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.service.DeviceService;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.utils.HomeDataParser;
import com.taldania.finance.utils.ScreenUtils;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.AffirmCancelDialog;
import com.taldania.finance.view.GpsPermissionDialog;
import com.taldania.finance.view.LoadingDialog;
import com.taldania.finance.view.PersonalInfoAuthorizationDialog;
import com.taldania.finance.view.TemplateItemView;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.ArrayList;
import java.util.List;

public class TemplateFragment extends BaseHomeFragment implements View.OnClickListener {

    private View rootView;
    private ImageView topStatusIcon;
    private TextView topStatusText;
    private TemplateItemView idCardItem;
    private TemplateItemView bankItem;
    private TemplateItemView basicItem;
    private TemplateItemView contactItem;
    private TemplateItemView videoItem;
    private ImageView agreeCheckbox;
    private TextView agreeText;
    private TextView commitButton;
    /**
     * Passed to every ArchivesActivity launch from onClick; holds from=2 and, under statusList,
     * the statusFlags list.
     */
    private Bundle archiveBundle;
    /**
     * isAllCompleted treats slot values 0 and 3 as not complete, and any other value as complete.
     */
    private ArrayList<Integer> statusFlags;
    private Activity activity;
    private RecyclerView sendSyncList;
    /**
     * Replaced from each reply that carries agreeSendSync, keeping earlier selections through
     * restoreSelection; getSelectedCodes reads it at submit time.
     */
    private List<SendSyncInfo> sendSyncInfos;
    private SendSyncAdapter sendSyncAdapter;
    /**
     * Agreement entries shown as links in agreeText. Loaded from ProtocolRecord rows of type 1 at
     * creation, and replaced by saveProtocols when a reply lists agreementMainList.
     */
    private List<ProtocolInfo> protocols;
    private HomeService archivePresenter;
    private AffirmCancelDialog gpsPermissionDialog;
    private GpsPermissionDialog gpsSettingsDialog;
    /**
     * Set just before the app details screen opens from gpsPermissionDialog, so the next onResume
     * rechecks the permission and then clears the flag.
     */
    private boolean returnedFromSettings;
    private LoadingDialog locationLoadingDialog;
    /**
     * Cleared when location loading starts and set by the last branch of onMessage; the 15 s
     * runnable in showLocationLoading shows its failure toast only while this is still false.
     */
    private boolean locationTimedOut = false;

    private PersonalInfoAuthorizationDialog agreementDialog;
    /**
     * Set by parsePopupsAgreement and kept when a later reply has no popupsagreement;
     * showAgreementDialog shows the dialog only when this is non-null with a non-empty link.
     */
    private PopupsAgreementInfo popupsAgreement;


    /**
     * 恢复选中状态
     */
    private List<SendSyncInfo> restoreSelection(List<SendSyncInfo> newList) {
        // For each new entry with a non-empty code, copies isSelected from the first old entry
        // with the same code; unmatched entries keep their parsed value. Example: old [A false],
        // new [A true, B true] gives A false, B true. The given list is changed in place and
        // returned; null input returns null.
        if (CollectionUtils.isNotEmpty(newList)) {
            for (SendSyncInfo newInfo : newList) {
                if (CollectionUtils.isNotEmpty(sendSyncInfos)) {
                    for (SendSyncInfo oldInfo : sendSyncInfos) {
                        if (StringUtils.isNotEmpty(newInfo.code) &&
                                newInfo.code.equals(oldInfo.code)) {
                            newInfo.isSelected = oldInfo.isSelected;
                            break;
                        }
                    }
                }
            }
        }
        return newList;
    }


    private void parsePopupsAgreement(ResultItem item) {
        // getString is checked first, so the cast to ResultItem runs only when popupsagreement is
        // present and non-empty; title, link and time become the PopupsAgreementInfo.
        if (null != item && StringUtils.isNotEmpty(item.getString("popupsagreement"))) {
            ResultItem infoItem = (ResultItem) item.get("popupsagreement");
            if (null != infoItem) {
                String link = infoItem.getString("link");
                String title = infoItem.getString("title");
                String time = infoItem.getString("time");
                popupsAgreement = new PopupsAgreementInfo(title, link, time);
            }
        }
    }

    private List<SendSyncInfo> parseSendSyncList(ResultItem item) {
        // One SendSyncInfo per fundsideList entry, with isSelected defaulting to true when the
        // entry omits it. Returns null rather than an empty list when the item or the list is
        // missing or empty, and callers test with isNotEmpty.
        List<SendSyncInfo> list = null;
        if (item != null) {
            List<ResultItem> resultList = item.getItems("fundsideList");
            if (resultList != null && resultList.size() > 0) {
                list = new ArrayList<>();
                for (ResultItem infoItem : resultList) {
                    SendSyncInfo sendSyncInfo = new SendSyncInfo();
                    sendSyncInfo.code = infoItem.getString("code");
                    sendSyncInfo.name = infoItem.getString("name");
                    sendSyncInfo.desc = infoItem.getString("desc");
                    sendSyncInfo.tips = infoItem.getString("tipsDesc");
                    sendSyncInfo.link = infoItem.getString("link");
                    sendSyncInfo.isSelected = infoItem.getBoolean("isSelected", true);
                    list.add(sendSyncInfo);
                }
            }
        }
        return list;
    }

    private String showFrequentTipsDialog(String title) {
        // Wraps a title in book-title marks, e.g. X becomes 《X》, which adds two characters;
        // showProtocolText uses it for both the text and the span offsets, so the two stay in
        // step.
        return String.format("《%s》", title);
    }

    private void saveProtocols(ResultItem data) {
        // Rebuilds protocols from agreementMainList and replaces the stored type 1 rows, so
        // initArchiveData can show them before any reply next time. With no list in data,
        // protocols keeps its earlier value and, if that is non-empty, the rows are rewritten from
        // it.
        if (data != null) {
            List<ResultItem> protocolList = data.getItems("agreementMainList");
            if (CollectionUtils.isNotEmpty(protocolList)) {
                protocols = new ArrayList<ProtocolInfo>();
                for (ResultItem infoItem : protocolList) {
                    ProtocolInfo protocolInfo = new ProtocolInfo();
                    protocolInfo.name = infoItem.getString("title");
                    protocolInfo.url = infoItem.getString("link");
                    protocols.add(protocolInfo);
                }
            }
            if (CollectionUtils.isNotEmpty(protocols)) {
                // All old type 1 rows go first, so the table holds only the latest list instead of
                // adding duplicates; the new rows are then written in one transaction.
                ProtocolRecord.deleteAll(ProtocolRecord.class, "type = ?", "1");
                List<ProtocolRecord> protocolRecords = new ArrayList<>();
                for (ProtocolInfo protocolInfo : protocols) {
                    protocolRecords.add(new ProtocolRecord("1", protocolInfo.name, protocolInfo.url));
                }
                ProtocolRecord.saveInTx(protocolRecords);
            }
        }
    }

    private void findViews() {
        // With arguments, the title bar is hidden only when hiddenTitlte is true, and the back
        // button gets no listener; without arguments, the back button and title are set up.
        Bundle bundle = getArguments();
        if (bundle != null) {
            boolean hiddenTitlte = bundle.getBoolean("hiddenTitlte", false);
            if (hiddenTitlte) {
                rootView.findViewById(R.id.layout_title).setVisibility(View.GONE);
            }
        } else {
            rootView.findViewById(R.id.header_back).setOnClickListener(this);
            ((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.template_fragment_title);
        }

        topStatusIcon = (ImageView) rootView.findViewById(R.id.iv_top_status);
        topStatusText = (TextView) rootView.findViewById(R.id.tv_top_status);

        idCardItem = (TemplateItemView) rootView.findViewById(R.id.rl_id_card_item);
        idCardItem.setOnClickListener(this);
        // Tag 0 is the starting status; the update status methods replace it with
        // ErrorInfo.status.
        idCardItem.setTag(0);
        // statusFlags has one slot per item in a fixed order: id card 0, bank 1, basic 2, contact
        // 3, video 4. add(index, 0) needs the list to be exactly that size, so these calls run
        // once, on the fresh list made in initArchiveData. Value 0 means no status yet, 2 means
        // status 1 and 3 means status 2.
        statusFlags.add(0, 0);

        bankItem = (TemplateItemView) rootView.findViewById(R.id.rl_bank_item);
        bankItem.setOnClickListener(this);
        bankItem.setTag(0);
        statusFlags.add(1, 0);

        basicItem = (TemplateItemView) rootView.findViewById(R.id.rl_basic_item);
        basicItem.setOnClickListener(this);
        basicItem.setTag(0);
        statusFlags.add(2, 0);

        contactItem = (TemplateItemView) rootView.findViewById(R.id.rl_contact_item);
        contactItem.setOnClickListener(this);
        contactItem.setTag(0);
        statusFlags.add(3, 0);

        videoItem = (TemplateItemView) rootView.findViewById(R.id.rl_video_item);
        videoItem.setOnClickListener(this);
        videoItem.setTag(0);
        statusFlags.add(4, 0);

        agreeCheckbox = (ImageView) rootView.findViewById(R.id.archive_agree_checkbox);
        agreeCheckbox.setOnClickListener(this);
        rootView.findViewById(R.id.ll_archive_agree_checkbox).setOnClickListener(this);

        agreeText = (TextView) rootView.findViewById(R.id.archive_agree_checkbox_text);
        agreeText.setMovementMethod(LinkMovementMethod.getInstance()); //让协议链接可点击
        commitButton = (TextView) rootView.findViewById(R.id.archive_loan_commit);
        commitButton.setOnClickListener(this);

        sendSyncList = (RecyclerView) rootView.findViewById(R.id.rv_send_sync);
        sendSyncList.setHasFixedSize(true);
        sendSyncList.setLayoutManager(new LinearLayoutManager(activity));
        sendSyncList.setNestedScrollingEnabled(false);
        //低密度屏幕缩小协议文字
        if (ScreenUtils.getDensity(activity) <= 2.0) {
            agreeText.setTextSize(10);
        }
        // Shows the protocols loaded by initArchiveData before any reply arrives; with none
        // cached, agreeText keeps its layout text.
        if (CollectionUtils.isNotEmpty(protocols)) {
            showProtocolText();
        }
    }

    private void fetchArchiveData() {
        // Sends the withdraw parameters through saveExpectAmount; commitArchive does not wait for
        // its result before submitApply.
        archivePresenter.saveExpectAmount(UiUtils.getWithdrawParams());
    }

    private String getSelectedCodes() {
        // Joins the codes of selected entries with commas and no trailing comma: selected A and C
        // give "A,C". No list or no selection gives an empty string.
        StringBuffer codes = new StringBuffer();
        if (CollectionUtils.isNotEmpty(sendSyncInfos)) {
            for (SendSyncInfo info : sendSyncInfos) {
                if (info.isSelected) {
                    codes.append(StringUtils.isEmpty(codes.toString()) ? "" : ",")
                            .append(info.code);
                }
            }
        }
        return codes.toString();
    }

    private void showProtocolText() {
        // Builds "同意" followed by each wrapped name, then puts a ProtocolSpan over each name by
        // replaying the same appends in protocolName so offsets match. Example: names X and YZ
        // give 同意《X》《YZ》 with spans 2 to 5 and 5 to 9.
        StringBuffer protocolContent = new StringBuffer();
        protocolContent.append("同意");
        if (CollectionUtils.isNotEmpty(protocols)) {
            for (int i = 0; i < protocols.size(); i++) {
                protocolContent.append(showFrequentTipsDialog(protocols.get(i).name));
            }
        }
        SpannableString content = new SpannableString(protocolContent.toString());
        if (CollectionUtils.isNotEmpty(protocols)) {
            StringBuffer protocolName = new StringBuffer();
            protocolName.append("同意");
            for (int i = 0; i < protocols.size(); i++) {
                ProtocolInfo protocol = protocols.get(i);
                // The start offset is read before the append and the end after it, because Java
                // evaluates arguments left to right.
                content.setSpan(new ProtocolSpan(protocol), protocolName.length(),
                        protocolName.append(showFrequentTipsDialog(protocol.name)).length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        agreeText.setText(content);
    }

    /**
     * Clickable link for one protocol; a click with an empty url does nothing, otherwise
     * WebActivity opens with that url and AE00115 is recorded.
     */
    private class ProtocolSpan extends ClickableSpan {
        private ProtocolInfo protocol;

        public ProtocolSpan(ProtocolInfo protocol) {
            this.protocol = protocol;
        }

        @Override
        public void onClick(View widget) {
            if (protocol != null && StringUtils.isNotEmpty(protocol.url)) {
                //跳转到网页
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("title", activity.getString(R.string.more_protocol_lable));
                intent.putExtra("url", protocol.url);
                startActivity(intent);
                recordEvent("AE00115", protocol.url);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Replaces the default draw state without calling super, so the link gets only this
            // colour and no underline.
            ds.setColor(getResources().getColor(R.color.blue_general_lable));
        }
    }

    void initArchiveData() {
        // Makes a fresh archiveBundle and statusFlags, which is why it must run before the
        // statusFlags.add calls in findViews. With no stored protocol rows, protocols is left as
        // it was.
        archiveBundle = new Bundle();
        statusFlags = new ArrayList<>();
        archiveBundle.putInt("from", 2);
        archiveBundle.putIntegerArrayList("statusList", statusFlags);
        List list = ProtocolRecord.find(ProtocolRecord.class, "type = ?", "1");
        if (CollectionUtils.isNotEmpty(list)) {
            protocols = new ArrayList<ProtocolInfo>();
            ProtocolInfo protocolInfo;
            for (ProtocolRecord protocolRecord : (List<ProtocolRecord>) list) {
                protocolInfo = new ProtocolInfo(protocolRecord.name, protocolRecord.url);
                protocols.add(protocolInfo);
            }
        }
    }

    @Override
    protected void onMessage(Message msg) {
        // Every branch except 1610612753 and 1610612754 dismisses the progress dialog first.
        super.onMessage(msg);
        if (msg.what == 1610612737) {
            dismissDialog();
            CreditQueryResult result = (CreditQueryResult) msg.obj;
            onLoadingEnd();
            if (result.retcode != 200) {
                showToast(result.msg);
            }
        } else if (msg.what == 1610612738) {
            dismissDialog();
            showToastResource(R.string.base_server_error_tip);
            onLoadingEnd();
        } else if (msg.what == 1610612745) {
            // Success refreshes the selection list, protocols, item statuses, top tips and popup
            // agreement from data; a non-200 code only shows its message.
            dismissDialog();
            onLoadingEnd();
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode != 200) {
                showToast(result.msg);
            } else {
                ResultItem data = (ResultItem) result.data.get("data");
                if (data != null) {
                    // A missing or non-ResultItem agreeSendSync clears the list, which hides
                    // sendSyncList below.
                    if (data.get("agreeSendSync") instanceof ResultItem) {
                        ResultItem agreeSendSyncItem = (ResultItem) data.get("agreeSendSync");
                        if (null != agreeSendSyncItem) {
                            // Choices made before this refresh survive because restoreSelection
                            // copies them by code into the newly parsed list.
                            sendSyncInfos = restoreSelection(parseSendSyncList(agreeSendSyncItem));
                        }
                    } else {
                        sendSyncInfos = null;
                    }
                    saveProtocols(data);
                }
                // Runs even when data is null, redrawing from the protocols already held.
                showProtocolText();
                if (CollectionUtils.isNotEmpty(sendSyncInfos)) {
                    // A new adapter is set on each refresh, so the list shows the newly parsed
                    // entries.
                    sendSyncAdapter = new SendSyncAdapter(getActivity());
                    sendSyncAdapter.setData(sendSyncInfos);
                    sendSyncList.setAdapter(sendSyncAdapter);
                    sendSyncList.setVisibility(View.VISIBLE);
                } else {
                    sendSyncList.setVisibility(View.GONE);
                }

                // ErrorInfo types 1 to 5 map to slot type minus 1 in the views, statusFlags and
                // ErrorInfoCache; type 6 goes to cache slot 5 and writes statusFlags only through
                // updateIdCardStatus.
                List<ErrorInfo> errorInfos = HomeDataParser.parseErrorList(data);
                if (errorInfos != null) {
                    for (ErrorInfo info : errorInfos) {
                        if (info.type == 1) {
                            updateIdCardStatus(info);
                            ErrorInfoCache.getInstance().putErrorInfo(0, info);
                        } else if (info.type == 2) {
                            updateBankStatus(info);
                            ErrorInfoCache.getInstance().putErrorInfo(1, info);
                        } else if (info.type == 3) {
                            updateBasicStatus(info);
                            ErrorInfoCache.getInstance().putErrorInfo(2, info);
                        } else if (info.type == 4) {
                            updateContactStatus(info);
                            ErrorInfoCache.getInstance().putErrorInfo(3, info);
                        } else if (info.type == 5) {
                            updateVideoStatus(info);
                            ErrorInfoCache.getInstance().putErrorInfo(4, info);
                        } else if (info.type == 6) {
                            //活体认证
                            if (info.status != 1) {
                                // Any live body status other than 1 clears the saved
                                // IS_LIVE_BODY_FINISH flag.
                                AppSettings.getInstance().remove("IS_LIVE_BODY_FINISH");
                            }
                            // Type 6 replaces the id card view only when the cached id card entry
                            // has a blank message and this one has a message; updateIdCardStatus
                            // then sets slot 0 from the type 6 status. The lookup sees this
                            // reply's type 1 entry only if it came earlier in the list.
                            ErrorInfo idErrorInfo = ErrorInfoCache.getInstance().getErrorInfo(0);
                            if (idErrorInfo != null && StringUtils.isBlank(idErrorInfo.errorMsg) &&
                                    !StringUtils.isBlank(info.errorMsg)) {
                                updateIdCardStatus(info);
                            }
                            ErrorInfoCache.getInstance().putErrorInfo(5, info);
                        }
                    }
                    // Top tips and the saved flags are updated only when the reply has an error
                    // list.
                    updateTopTips(data);
                    AppSettings.getInstance().put("TEMPLATE_STATUS_FLAGS", statusFlags);
                }
                // Runs after the status updates and changes popupsAgreement only when data
                // contains popupsagreement.
                parsePopupsAgreement(data);
            }
        } else if (msg.what == 1610612746) {
            dismissDialog();
            showToastResource(R.string.base_server_error_tip);
            onLoadingEnd();
        } else if (msg.what == 1610612741) {
            dismissDialog();
            // Any non-200 code other than 1260000 shows the message and re-enables commitButton,
            // which commitArchive disabled, so the user can submit again.
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode != 200) {
                // retcode 1260000 is handled as an application already submitted: home update 3
                // is sent and the user goes back to MainActivity.
                if (result.retcode == 1260000) {
                    showToastResource(R.string.template_fragment_applyed_tips);
                    if (AppSettings.getInstance().getBoolean("IS_LIMIT_TO_TEMPLATE")) {
                        AppSettings.getInstance().remove("IS_LIMIT_TO_TEMPLATE");
                    }

                    UiUtils.sendHomeUpdateBroadcast(activity, 3);

                    startActivity(new Intent(activity, MainActivity.class));
                    activity.finish();
                } else if (result.retcode == 1260005) {
                    showToast(result.msg);
                    commitButton.setEnabled(true);
                } else {
                    showToast(result.msg);
                    commitButton.setEnabled(true);
                }
            } else {
                // On success the saved template state is cleared, home update 4 is sent and the
                // activity closes.
                AppSettings.getInstance().remove("unapproved_again_load_type");
                ConfigStore.remove("template_top_tips");
                AppSettings.getInstance().remove("TEMPLATE_STATUS_FLAGS");
                AppSettings.getInstance().remove("IS_MODIFY_FOR_NO_REASON");
                AppSettings.getInstance().remove("IS_ADD_MY_BANK_FINISH");

                if (AppSettings.getInstance().getBoolean("IS_LIMIT_TO_TEMPLATE")) {
                    AppSettings.getInstance().remove("IS_LIMIT_TO_TEMPLATE");
                }

                if (result.data != null && ((ResultItem) result.data.get("data")).getBoolean("isMore")) {
                    TalkingDataAppCpa.onCustEvent1();
                    UiUtils.sendHomeUpdateBroadcast(activity, 4);

                    activity.finish();

                } else {
                    TalkingDataAppCpa.onCustEvent1();
                    UiUtils.sendHomeUpdateBroadcast(activity, 4);

                    activity.finish();
                }
            }
        } else if (msg.what == 1610612742) {
            // Re-enables commitButton as well, so a failed request does not leave submission
            // blocked.
            dismissDialog();
            commitButton.setEnabled(true);
            showToastResource(R.string.base_server_error_tip);
        } else if (msg.what == 1610612753) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode != 200) {
                Logger.error(this.tag, "-->保存期望金额错误，错误信息：" + result.msg);
            } else {
                Logger.info(this.tag, "-->保存期望金额 --> 成功");
            }
        } else if (msg.what == 1610612754) {
            Logger.info(this.tag, "-->保存期望金额 --> 网络或者服务器异常 ");
        } else if (msg.what == -2147483577) {
            // Closes the location loading dialog and sets locationTimedOut so the pending 15 s
            // runnable shows no failure toast. It then runs checkAndCommit again, which goes on to
            // the agreement dialog only if GpsStatusRecord now reports an upload.
            dismissDialog();
            if (locationLoadingDialog != null && locationLoadingDialog.isShowing()) {
                locationLoadingDialog.dismiss();
            }
            locationTimedOut = true;
            checkAndCommit();
        }
    }

    //身份信息
    void updateIdCardStatus(ErrorInfo info) {
        // Does nothing when the fragment is detached. Status 1 stores 2 and status 2 stores 3 in
        // slot 0, and other statuses leave the slot as it was. A null info resets only the view,
        // not the tag or the slot.
        if (isAdded()) {
            if (info != null) {
                idCardItem.setTag(info.status);
                idCardItem.setStatus(info.status, info.errorMsg);
                if (info.status == 1) {
                    //将模板机完成状态记录下来
                    statusFlags.set(0, 2);
                } else if (info.status == 2) {
                    statusFlags.set(0, 3);
                }
            } else {
                idCardItem.setStatus(0, null);
            }
        }
    }

    void updateTopTips(ResultItem data) {
        // A saved unapproved_again_load_type (-1 means absent) takes priority. It switches the
        // icon and shows stored template_top_tips, or a fixed string for flag 1 or 0; other flags
        // leave the text as it is. Without it, the reply's showtext is shown, and null data
        // changes nothing.
        int flag = AppSettings.getInstance().getInt("unapproved_again_load_type", -1);
        if (flag != -1) {
            String tips = ConfigStore.getString("template_top_tips");
            topStatusIcon.setImageResource(R.mipmap.ic_t_ye);
            if (StringUtils.isNotEmpty(tips)) {
                topStatusText.setText(tips);
            } else {
                if (flag == 1) {
                    topStatusText.setText(R.string.template_fragment_user_top_tips_4);
                } else if (flag == 0) {
                    topStatusText.setText(R.string.template_fragment_user_top_tips_3);
                }
            }
        } else if (data != null) {
            String tips = data.getString("showtext");
            topStatusText.setText(tips);
        }

    }

    @Override
    protected void initViews() {
        // Gets the HomeService that the loading, expect amount and submit calls in this class go
        // through.
        archivePresenter = ServiceRegistry.get(HomeService.class);
    }

    //银行卡信息
    void updateBankStatus(ErrorInfo info) {
        // Same rules as updateIdCardStatus, using slot 1.
        if (isAdded()) {
            if (info != null) {
                bankItem.setTag(info.status);
                bankItem.setStatus(info.status, info.errorMsg);
                if (info.status == 1) {
                    //将模板机完成状态记录下来
                    statusFlags.set(1, 2);
                } else if (info.status == 2) {
                    statusFlags.set(1, 3);
                }
            } else {
                bankItem.setStatus(0, null);
            }
        }
    }

    void checkAndCommit() {
        // isAllCompleted shows its own toast naming the first unfinished item. Then the checkbox
        // is checked, and while no upload is recorded for the account, the GPS switch,
        // fine-location permission and location fetch follow. The agreement dialog comes only once
        // an upload is recorded.
        if (isAllCompleted()) {
            if (!agreeCheckbox.isSelected()) {
                showToastResource(R.string.template_fragment_accept_the_agreement_hint);
            } else if (!GpsStatusRecord.isUpload(UserContext.getUser().getAccountId())) {
                if (!ActivityUtils.isGpsEnabled(activity)) {
                    showGpsSettingsDialog();
                } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1 is the one onRequestPermissionsResult handles.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                } else {
                    startLocationService();
                }
            } else {
                showAgreementDialog();
            }
        }
    }

    void updateBasicStatus(ErrorInfo info) {
        // Same rules as updateIdCardStatus, using slot 2.
        if (isAdded()) {
            if (info != null) {
                basicItem.setTag(info.status);
                basicItem.setStatus(info.status, info.errorMsg);
                if (info.status == 1) {
                    //将模板机完成状态记录下来
                    statusFlags.set(2, 2);
                } else if (info.status == 2) {
                    statusFlags.set(2, 3);
                }
            } else {
                basicItem.setStatus(0, null);
            }
        }
    }

    @Override
    public void onBack() {
        UiUtils.returnToMainActivity(activity);
    }

    //联系人信息
    void updateContactStatus(ErrorInfo info) {
        // Same rules as updateIdCardStatus, using slot 3.
        if (isAdded()) {
            if (info != null) {
                contactItem.setTag(info.status);
                contactItem.setStatus(info.status, info.errorMsg);
                if (info.status == 1) {
                    //将模板机完成状态记录下来
                    statusFlags.set(3, 2);
                } else if (info.status == 2) {
                    statusFlags.set(3, 3);
                }
            } else {
                contactItem.setStatus(0, null);
            }
        }
    }

    //视频信息
    void updateVideoStatus(ErrorInfo info) {
        // Same rules as updateIdCardStatus, using slot 4.
        if (isAdded()) {
            if (info != null) {
                videoItem.setTag(info.status);
                videoItem.setStatus(info.status, info.errorMsg);
                if (info.status == 1) {
                    //将模板机完成状态记录下来
                    statusFlags.set(4, 2);
                } else if (info.status == 2) {
                    statusFlags.set(4, 3);
                }
            } else {
                videoItem.setStatus(0, null);
            }
        }
    }

    boolean isAllCompleted() {
        // Checks slots in order id card, bank, basic, contact, video and stops at the first
        // holding 0 or 3, toasting that item's name. Example: flags [2,2,3,2,0] stop at slot 2
        // with the basic information toast.
        if (statusFlags.get(0) != 0 && statusFlags.get(0) != 3) {
            if (statusFlags.get(1) != 0 && statusFlags.get(1) != 3) {
                if (statusFlags.get(2) != 0 && statusFlags.get(2) != 3) {
                    if (statusFlags.get(3) != 0 && statusFlags.get(3) != 3) {
                        if (statusFlags.get(4) != 0 && statusFlags.get(4) != 3) {
                            return true;
                        } else {
                            showToast("影像信息未完成");
                            return false;
                        }
                    } else {
                        showToast("联系人信息未完成");
                        return false;
                    }
                } else {
                    showToast("基本信息未完成");
                    return false;
                }
            } else {
                showToast("银行卡信息未完成");
                return false;
            }
        } else {
            showToast("身份信息未完成");
            return false;
        }
    }

    void commitArchive() {
        // Submits type "1" with the comma-joined selected codes. Turns auto-dismiss off before
        // showing the submit dialog, and disables commitButton until an onMessage branch
        // re-enables it or the activity finishes.
        fetchArchiveData();
        setAutoDismiss(false);
        showDialogRes(R.string.base_dialog_text_submit);
        archivePresenter.submitApply("1", getSelectedCodes());
        commitButton.setEnabled(false);
    }

    void showGpsSettingsDialog() {
        // Built once and reused. Open GPS tries the location settings screen and falls back to the
        // general settings screen when that is missing; onResume closes this dialog and continues
        // once GPS is on.
        if (null == gpsSettingsDialog) {
            gpsSettingsDialog = new GpsPermissionDialog(activity);
            gpsSettingsDialog.setCancelButton(null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gpsSettingsDialog.dismiss();
                }
            });
            gpsSettingsDialog.setOpenGpsButton(null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    //系统定位设置界面
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivityForResult(intent, 111);
                    } catch (ActivityNotFoundException ex) {
                        // 找不到定位设置界面时打开系统设置
                        intent.setAction(Settings.ACTION_SETTINGS);
                        startActivityForResult(intent, 111);
                    }
                }
            });
        }
        gpsSettingsDialog.show();
    }

    void showGpsPermissionDialog() {
        // Shown when fine-location is permanently denied. The OK button sets returnedFromSettings
        // before opening the app details screen, so onResume asks for the permission again.
        if (null == gpsPermissionDialog) {
            gpsPermissionDialog = new AffirmCancelDialog(activity);
            gpsPermissionDialog.setMessageText(getString(R.string.permission_not_gps_dialog));
            gpsPermissionDialog.setMessageGravity(3);
            gpsPermissionDialog.setOkButton(getString(R.string.base_set), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnedFromSettings = true;
                    Intent intent = UiUtils.getAppDetailsIntent(activity);
                    startActivity(intent);
                }
            });
        }
        gpsPermissionDialog.show();
    }

    void showLocationLoading() {
        // The dialog is built once. Each call clears locationTimedOut and posts a 15000 ms check:
        // if the fragment is still attached and the flag is still false, it closes the dialog and
        // shows the failure toast.
        if (locationLoadingDialog == null) {
            locationLoadingDialog = new LoadingDialog(getDialogContext());
            locationLoadingDialog.setCanceledOnTouchOutside(false);
            locationLoadingDialog.setTitle(R.string.gps_location_ing);
        }
        locationTimedOut = false;
        locationLoadingDialog.show();
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && !locationTimedOut) {
                    locationTimedOut = false;
                    if (locationLoadingDialog != null && locationLoadingDialog.isShowing()) {
                        locationLoadingDialog.dismiss();
                    }
                    showToastResource(R.string.gps_location_failure);
                }
            }
        }, 15000);
    }

    void startLocationService() {
        // The loading dialog and its timeout start before DeviceService is started with do_type 8
        // and requestGps 0.
        showLocationLoading();
        Intent intent = new Intent(activity, DeviceService.class);
        intent.setAction("com.taldania.finance.action.device.SERVICE_TYPE");
        intent.putExtra("do_type", 8);
        intent.putExtra("requestGps", 0);
        activity.startService(intent);
    }

    /**
     * Has no body; onMessage calls it in four branches after a reply.
     */
    void onLoadingEnd() {
    }

    void showAgreementDialog() {
        // A new dialog is built on every call, even on the path that commits at once without
        // showing it.
        agreementDialog = new PersonalInfoAuthorizationDialog(activity, popupsAgreement);
        // Without a popupsAgreement link there is nothing to authorise, so the archive is
        // committed at once.
        if (popupsAgreement != null && StringUtils.isNotEmpty(popupsAgreement.link)) {
            agreementDialog.setOnAuthorizationListener(new PersonalInfoAuthorizationDialog.OnAuthorizationListener() {
                @Override
                public void onConfirm() {
                    commitArchive();
                }
            });
            agreementDialog.show();
        } else {
            commitArchive();
        }
    }

    @Override
    public void onClick(View v) {
        // Each checklist item opens ArchivesActivity with its own int argument and the shared
        // archiveBundle, then records an action. The checkbox and its row both toggle the selected
        // state that checkAndCommit reads.
        switch (v.getId()) {
            case R.id.header_back:
                onBack();
                recordAction("AE00109");
                break;
            case R.id.ll_archive_agree_checkbox:
            case R.id.archive_agree_checkbox:
                if (agreeCheckbox.isSelected()) {
                    agreeCheckbox.setSelected(false);
                } else {
                    agreeCheckbox.setSelected(true);
                }
                recordAction("AE00119");
                break;
            case R.id.rl_id_card_item:
                FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class, 12, archiveBundle);
                recordAction("AE00110");
                break;
            case R.id.rl_bank_item:
                FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class, 9, archiveBundle);
                recordAction("AE00111");
                break;
            case R.id.rl_basic_item:
                FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class, 13, archiveBundle);
                recordAction("AE00112");
                break;
            case R.id.rl_contact_item:
                FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class, 15, archiveBundle);
                recordAction("AE00113");
                break;
            case R.id.rl_video_item:
                FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class, 16, archiveBundle);
                recordAction("AE00114");
                break;
            case R.id.archive_loan_commit:
                checkAndCommit();
                recordAction("AE00120");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept in rootView. Later calls detach it from its old parent
        // so it can be returned again, and initArchiveData and findViews do not run again, so
        // statusFlags is not refilled.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_template, null);
            // initArchiveData must run before findViews. It creates statusFlags, which
            // findViews fills, and loads the cached protocols, which findViews shows.
            initArchiveData();
            findViews();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty results, as on a cancelled request, are ignored.
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == 1) {
            // A denial asks again unless PermissionUtils reports it as permanent, in which case a
            // dialog leads to app settings; a grant starts the location fetch.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (PermissionUtils.isPermanentlyDenied(activity, permissions[0])) {
                    showGpsPermissionDialog();
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
            } else {
                startLocationService();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume shows the loading dialog and calls fetchTemplateInfo, including returns
        // from ArchivesActivity and the settings screens.
        showDialogRes(R.string.base_dialog_text_loading);
        archivePresenter.fetchTemplateInfo();

        // The location step goes on only if the GPS settings dialog is still open and GPS is now
        // on: the dialog closes, then the permission request or the location fetch follows.
        if (ActivityUtils.isGpsEnabled(activity) &&
                gpsSettingsDialog != null && gpsSettingsDialog.isShowing()) {
            gpsSettingsDialog.dismiss();
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                startLocationService();
            }
        }

        // After a return from the app details screen, the permission is checked again and
        // requested with code 1 if still missing; otherwise the location fetch starts.
        if (returnedFromSettings) {
            if (gpsPermissionDialog != null && gpsPermissionDialog.isShowing()) {
                gpsPermissionDialog.dismiss();
            }
            returnedFromSettings = false;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                startLocationService();
            }
        }
    }

}
