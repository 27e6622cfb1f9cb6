package com.taldania.finance.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.api.bank.data.BankInfoResult;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.b.bank.BankService;
import com.taldania.finance.helper.AddSpaceTextWatcher;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.base.manager.ServiceRegistry;

/**
 * 添加信用卡
 */
public class AddCreditBankFragment extends BasicFragment implements View.OnClickListener {

    private View rootView;

    private Activity activity;

    private EditText cardNumberEdit;

    private BankService bankManager;

    private boolean isSuccess;

    @Override
    protected void initViews() {
        bankManager = ServiceRegistry.get(BankService.class);
    }

    private void initData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls. On reuse it is first removed from
        // its old parent, because a view can have only one parent at a time.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_add_credit_card, null);
            initLayout();
            initData();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initLayout() {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView)rootView.findViewById(R.id.header_title)).setText(R.string.credit_card_add_page_title);
        cardNumberEdit = (EditText) rootView.findViewById(R.id.et_credit_card);
        new AddSpaceTextWatcher(cardNumberEdit, 23).apply(AddSpaceTextWatcher.SpaceType.defaultType);
        rootView.findViewById(R.id.add_credit_card_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                onBack();
                recordAction("AE00170");
                break;
            case R.id.add_credit_card_button:
                submitCard();
                recordAction("AE00171");
                break;
        }
    }

    private void submitCard() {
        String accountNo = cardNumberEdit.getText().toString().trim();
        if ( StringUtils.isEmpty(accountNo) ){
            showToastResource(R.string.credit_card_warning_hit);
            cardNumberEdit.requestFocus();
            return;
        }else if ( accountNo.length() < 16 ){
            showToastResource(R.string.credit_card_warning_hit1);
            cardNumberEdit.requestFocus();
            return;
        }else{
            // Spaces are removed only after validation, so the account number sent to bindBankCard
            // contains none.
            accountNo = accountNo.replaceAll(" ", "");
        }
        showDialogRes(R.string.base_dialog_text_submit);
        BankInfoResult bankInfo = new BankInfoResult(null, accountNo, null, null, null, null);
        bankInfo.banktype = 2;
        bankManager.bindBankCard(bankInfo);
        ActivityUtils.hideSoftInput(activity);
    }

    @Override
    protected void onMessage(Message msg) {
        // Super runs first, so the base class can close the loading dialog and handle the shared
        // server codes before the checks below.
        super.onMessage(msg);
        if (msg.what == 805306374 ) {
            DynaCommonResult bindResult = (DynaCommonResult) msg.obj;
            // Any retcode other than 200 shows the server's message and keeps this page open for
            // another try.
            if ( 200 != bindResult.retcode) {
                showToast(bindResult.msg);
            } else {
                // The flag is set before finishWithResult, so the returned extra carries true.
                isSuccess = true;
                finishWithResult();
            }
        }else if (msg.what == 805306375 ) {
            showToastResource(R.string.base_network_error);
        }
    }

    @Override
    public void onBack() {
        // Back also reports RESULT_OK, so the caller must read the isSuccess extra to tell whether
        // a card was bound.
        finishWithResult();
    }

    void finishWithResult() {
        ActivityUtils.hideSoftInput(activity);
        Intent intent = new Intent();
        intent.putExtra("isSuccess", isSuccess);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

}
