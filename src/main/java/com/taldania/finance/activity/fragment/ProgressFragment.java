/*
 * Shows a loan's amount, date and period together with a list of progress steps, fetched through
 * HomeService.fetchLoanProgress using the "captype" extra from the intent. The first load starts
 * in onCreateView. Its reply reaches onMessage, where showProgress fills the detail texts and
 * turns each "progress" entry into a ProgressItem for the adapter, and updateTitle picks the
 * header from the HOME_STATUS setting. Another success reply sets stage to 1 and reloads progress
 * without the dialog; when that reload succeeds, stage becomes 2 and homeStatusCode becomes 11. A
 * separate message code hides the content and shows the error view with its reload button.
 */
package com.taldania.finance.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.adapter.ProgressAdapter;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.auth.HomeService;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.model.ProgressItem;
import com.taldania.finance.platform.util.DateUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.net.base.ResultItem;
import com.evsania.statissdk.tracking.StatisFacade;
import com.taldania.finance.view.NoNetRefreshView;

import java.util.ArrayList;
import java.util.List;

public class ProgressFragment extends BasicFragment implements View.OnClickListener {
    private Activity activity;
    private View rootView;

    private TextView borrowMoneyView;
    private TextView borrowTimeView;
    private TextView borrowPeriodView;

    private RecyclerView progressRecycler;
    private ProgressAdapter progressAdapter;

    private TextView headerTitle;

    /**
     * Taken from the intent's "homeStatus" extra (default -1), and set to 11 when stage moves from
     * 1 to 2.
     */
    private int homeStatusCode = -1;
    /**
     * Starts at 0, becomes 1 after the second kind of success reply, and becomes 2 after the
     * progress load that follows it succeeds.
     */
    private int stage = 0;
    private String capType;
    private String homeStatus;
    private String titleText;

    private NoNetRefreshView errorView;
    private HomeService authApi;

    /**
     * For DATA, DATAING, PREP, APPROVALING and REFUSE, the headcontent block is hidden and the
     * borrow-detail title is used. Any other status shows the block with the open-account title.
     * startStats also reads titleText, so page tracking uses whichever title was set last.
     */
    private void updateTitle(){
        homeStatus=AppSettings.getInstance().getString("HOME_STATUS");
        if(!(homeStatus.equals("DATA") || homeStatus.equals("DATAING") || homeStatus.equals("PREP")|| homeStatus.equals("APPROVALING") || homeStatus.equals("REFUSE"))){
            rootView.findViewById(R.id.headcontent).setVisibility(View.VISIBLE);
            titleText = getString(R.string.progress_open_account_title);
        }else{
            rootView.findViewById(R.id.headcontent).setVisibility(View.GONE);
            titleText = getString(R.string.progress_borrow_detail_title);
        }
        headerTitle.setText(titleText);
    }

    void findViews() {
        errorView =  (NoNetRefreshView) rootView.findViewById(R.id.load_error_view);
        errorView.findViewById(R.id.click_to_reload).setOnClickListener(this);
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        headerTitle = (TextView)rootView.findViewById(R.id.header_title);
        borrowMoneyView = (TextView)rootView.findViewById(R.id.tv_progress_borrow_money);
        borrowTimeView = (TextView)rootView.findViewById(R.id.tv_progress_borrow_time);
        borrowPeriodView = (TextView)rootView.findViewById(R.id.tv_progress_borrow_period);
        progressRecycler = (RecyclerView)rootView.findViewById(R.id.rv_progress);
        progressRecycler.setLayoutManager(new LinearLayoutManager(activity));
        progressAdapter = new ProgressAdapter(activity);
        progressRecycler.setAdapter(progressAdapter);
        // The item click listener is installed but does nothing.
        progressAdapter.setOnItemClickListener(new ProgressAdapter.ProgressItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        if (msg.what == 1610612751) {
            DynaCommonResult data = (DynaCommonResult)msg.obj;
            // Non-200 replies return early and show the server message, skipping the stopLoading
            // call at the end.
            if (200 != data.retcode) {
                showDialog(data.msg);
                return;
            } else {
                // Only the progress load that follows the other success reply moves stage to 2.
                if(stage==1){
                    stage=2;
                    homeStatusCode=11;
                }
                showProgress(data.data);
                rootView.findViewById(R.id.fragment_progress_content).setVisibility(View.VISIBLE);
                updateTitle();
                errorView.setVisibility(View.GONE);
            }
        } else if (msg.what == 1610612752) {
            showToastResource(R.string.base_server_error_tip);
        } else if (msg.what == 1048579) {
            DynaCommonResult data = (DynaCommonResult)msg.obj;
            if (200 != data.retcode) {
                showDialog(data.msg);
                return;
            } else {
                stage = 1;
                loadProgress(false);
                rootView.findViewById(R.id.fragment_progress_content).setVisibility(View.VISIBLE);
                updateTitle();
                errorView.setVisibility(View.GONE);
            }
        } else if (msg.what == 1048580) {
            // This failure path also dismisses the progress dialog explicitly.
            showToastResource(R.string.base_server_error_tip);
            dismissDialog();
        } else if (msg.what == 1000007) {
            rootView.findViewById(R.id.fragment_progress_content).setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
        // Reached by every path except the two non-200 early returns.
        errorView.stopLoading();
    }

    void showProgress(ResultItem data) {
        // Expects the response to wrap a "data" object that holds an optional "loaninfo" and a
        // "progress" list.
        ResultItem loanData = (ResultItem)data.get("data");
        ResultItem loanInfo = (ResultItem)loanData.get("loaninfo");
        if (null != loanInfo) {
            String totalPeriod = loanInfo.getString("totalperiod");
            String totalTime = loanInfo.getString("loantime");
            Number totalMoney = loanInfo.getDouble("loanamount");
            // For example, a totalperiod of "12" is shown as "共12期". The load time is formatted as
            // yyyy-MM-dd and the amount through formatMoney.
            borrowPeriodView.setText("共" + totalPeriod + "期");
            borrowTimeView.setText(DateUtils.formatDate(totalTime, "yyyy-MM-dd"));
            borrowMoneyView.setText(StringUtils.formatMoney(totalMoney.doubleValue()));
        }
        List<ResultItem> list = loanData.getItems("progress");
        // A missing or empty progress list leaves the adapter showing whatever it already had.
        if (null != list && list.size() != 0) {
            List<ProgressItem> progressList = new ArrayList<>();
            for (int i = 0; i < list.size(); ++i) {
                ResultItem value = list.get(i);
                String status = value.getString("status");
                String desc = value.getString("desc");
                String time = value.getString("progressTime");
                String period = value.getString("period");
                // Missing flags default to false. Bank name and number are filled only when a
                // "bankinfo" object is present.
                boolean isRepayment = value.getBoolean("isRepayment", false);
                boolean isModify = value.getBoolean("isModify", false);
                ProgressItem item = new ProgressItem();
                item.status = status;
                item.desc = desc;
                item.progressTime = time;
                item.period = period;
                item.isRepayment = isRepayment;
                item.isModify = isModify;
                ResultItem bankItem = (ResultItem)value.get("bankinfo");
                if (null != bankItem) {
                    String bankName = bankItem.getString("bankname");
                    String bankNumber = bankItem.getString("banknumber");
                    item.bankName = bankName;
                    item.bankNumber = bankNumber;
                }
                progressList.add(item);
            }
            progressAdapter.setData(progressList);
        }
    }

    /**
     * The flag controls only the loading dialog. The silent reload from onMessage passes false,
     * while the first load and reload pass true.
     */
    void loadProgress(boolean flag) {
        if(flag){
            showDialogRes(R.string.base_dialog_text_request);
        }
        authApi.fetchLoanProgress(capType);
    }

    void initData() {
        Intent intent = activity.getIntent();
        // Without an intent, homeStatusCode stays -1 and capType stays null for the request.
        if (null != intent) {
            homeStatusCode = intent.getIntExtra("homeStatus", -1);
            capType = intent.getStringExtra("captype");
        }
        updateTitle();
    }

    @Override
    public void onBack() {
        activity.finish();
    }

    @Override
    protected void initViews() {
        authApi = ServiceRegistry.get(HomeService.class);
    }

    @Override
    public void startStats() {
        // The page start is reported under the current header title.
        StatisFacade.onPageStart(this,getContext(),titleText);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                onBack();
                recordAction("AE00181");
                break;
            // Reload starts the spinner and fetches again with the dialog; onMessage stops the
            // spinner.
            case  R.id.click_to_reload:
                errorView.startLoading();
                loadProgress(true);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and loaded only once; later calls return the cached view after
        // detaching it from its old parent.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_progress, null);
            findViews();
            initData();
            loadProgress(true);
        } else {
            ViewGroup viewGroup = (ViewGroup)rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }
        return rootView;
    }
}
