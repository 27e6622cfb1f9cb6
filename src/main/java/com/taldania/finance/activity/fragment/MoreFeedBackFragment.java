/*
 * Collects user feedback and sends it through the ProfileApi service: a type picked from help
 * types stored on the device, a required message, and optional contact text. onCreateView builds
 * the view once, wires the click handlers and loads the help types through HelpTypeRecord.listAll.
 * Tapping the type field hides the keyboard and opens a picker popup, whose callback stores the
 * chosen code in selectedType. Tapping submit validates the fields and sends them. The outcome
 * arrives later through onMessage, which closes the activity on success.
 */
package com.taldania.finance.activity.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.sms.ProfileApi;
import com.taldania.finance.dao.HelpTypeRecord;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.CollectionUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.view.HelpTypePickerPopup;

import java.util.ArrayList;
import java.util.List;

public class MoreFeedBackFragment extends BasicFragment implements View.OnClickListener
{
    private View rootView;
    private Activity activity;

    private EditText contentEdit, contactEdit;
    private TextView typeText;

    /**
     * Assigned in initViews and used by submitFeedBack, so it must be set before the submit entry
     * is tapped.
     */
    private ProfileApi feedBackPresenter;
    /**
     * Holds the code reported by the picker, not its display text. It stays null until a selection
     * is made, and while null, submitFeedBack stops at the first check.
     */
    private String selectedType;
    /**
     * Created on first use and then reused, so it keeps the helpTypes list it was built with.
     */
    private HelpTypePickerPopup typePopup;
    private List<HelpTypeRecord> helpTypes;

    /**
     * 读取本地保存的反馈类型
     */
    private void loadHelpTypes()
    {
        // A new list is made on every call. With no stored records it stays empty, and the popup
        // is then built with an empty list.
        helpTypes = new ArrayList<>();
        List<HelpTypeRecord> allHelpTypeRecords = HelpTypeRecord.listAll(HelpTypeRecord.class);

        if (allHelpTypeRecords.size() > 0)
        {
            helpTypes.addAll(allHelpTypeRecords);
        }
    }

    /**
     * init 布局组件 ， 添加监听
     */
    private void findViews()
    {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        TextView titleView = (TextView) rootView.findViewById(R.id.header_title);
        titleView.setText(R.string.more_feed_back);

        contentEdit = (EditText) rootView.findViewById(R.id.et_more_feed_back);
        contactEdit = (EditText) rootView.findViewById(R.id.et_more_feed_contact_way);

        rootView.findViewById(R.id.tv_more_feed_back).setOnClickListener(this);
        typeText = (TextView) rootView.findViewById(R.id.tv_feed_back_type);
        typeText.setOnClickListener(this);
    }

    private void showTypePopup()
    {
        // Built only once, so the listener and the list it received are set a single time.
        if (typePopup == null)
        {
            typePopup = new HelpTypePickerPopup(activity, helpTypes);
            typePopup.setListener(new HelpTypePickerPopup.OnHelpTypeSelectedListener()
            {
                @Override
                public void onSelected(String text, String code)
                {
                    // The code is what gets submitted; the text passed alongside it is only shown
                    // in typeText.
                    selectedType = code;
                    typeText.setTextColor(Color.parseColor("#333333"));
                    typeText.setText(text);
                }
            });
        }
        // Passing the current code lets a reopened popup show the earlier choice. The popup is
        // then anchored to the bottom center of rootView.
        typePopup.showWithSelection(selectedType);
        typePopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void submitFeedBack()
    {
        String contentText = contentEdit.getText().toString().trim();
        // The type is checked before the content, so when both are missing only the type prompt is
        // shown.
        if (StringUtils.isEmpty(selectedType))
        {
            showDialogRes(R.string.more_feed_back_type);
            return;
        }
        if (CollectionUtils.isEmpty(contentText))
        {
            showDialogRes(R.string.more_feed_back_message_null);
            // Focus returns to the message field so the user can type straight away.
            contentEdit.requestFocus();
            return;
        }
        // Contact text is optional and may be sent as an empty string after trimming.
        String contactWayText = contactEdit.getText().toString().trim();
        // Nothing is returned here; the server outcome comes back as a Message handled in
        // onMessage.
        feedBackPresenter.submitFeedback(contentText, contactWayText, selectedType);
    }

    @Override
    protected void onMessage(Message msg)
    {
        super.onMessage(msg);
        // For this code, obj is cast to DynaCommonResult. Retcode 200 shows the success text and
        // closes the activity; any other retcode shows the server's own msg.
        if (msg.what == 268435471)
        {
            DynaCommonResult result = (DynaCommonResult) msg.obj;

            if (200 != result.retcode)
            {
                showDialog(result.msg);
            }
            else
            {
                showDialogRes(R.string.more_feed_back_commit_success);
                activity.finish();
            }

        }
        else if (msg.what == 268435472)
        {
            // This other code shows only a generic failure text, and the screen stays open for
            // another try.
            showDialogRes(R.string.more_feed_back_commit_failed);
        }
    }

    @Override
    protected void initViews()
    {
        feedBackPresenter = ServiceRegistry.get(ProfileApi.class);
    }
    @Override
    public void onClick(View v)
    {
        // Each branch runs its action first and then records its own action code.
        switch (v.getId())
        {
            case R.id.header_back:
                activity.finish();
                recordAction("AE00189");
                break;
            case R.id.tv_more_feed_back:
                submitFeedBack();
                recordAction("AE00191");
                break;
            case R.id.tv_feed_back_type:
                // The keyboard is hidden first so it does not cover the popup at the bottom of the
                // screen.
                ActivityUtils.hideSoftInput(activity);
                showTypePopup();
                recordAction("AE00190");
                break;
        }
    }


    /**
     * onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // rootView is cached in a field, so the layout is inflated and wired only on the first
        // call. On later calls the cached view is detached from its old parent, because Android
        // will not add a view that already has a parent.
        if (rootView == null)
        {
            activity = getActivity();
            LayoutInflater factory = activity.getLayoutInflater();
            rootView = factory.inflate(R.layout.fragment_more_feed_back, null);
            findViews();
            loadHelpTypes();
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
