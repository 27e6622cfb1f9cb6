/*
 * Shows the user's bank cards, fetched through HomeService, and lets the user add a card through
 * ArchivesActivity. onCreateView builds the view once, wires the list and adapter, and starts the
 * first load. Results arrive in onMessage, which fills the adapter through showBankList or
 * switches to the reload view. showBankList also saves selected cards to the local BankUserRrecord
 * table on background threads, and shows the add-card footer based on card count and bank type.
 * When ArchivesActivity returns success, the list is loaded again.
 */
package com.taldania.finance.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.ArchivesActivity;
import com.taldania.finance.activity.adapter.BankCardAdapter;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.auth.HomeService;
import com.taldania.finance.dao.BankUserRrecord;
import com.taldania.finance.model.BankCardInfo;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.view.NoNetRefreshView;

import java.util.ArrayList;
import java.util.List;

public class MyBankListFragment extends BasicFragment implements View.OnClickListener
{
    private View rootView;
    private Activity activity;

    private ListView bankListView;
    /**
     * Points to the most recently inflated footer so it can be removed later. Each
     * addAddBankFooter call replaces it.
     */
    private View addBankFooter;
    private BankCardAdapter bankAdapter;

    /**
     * Assigned in initViews; loadBankCards depends on it.
     */
    private HomeService bankPresenter;
    private NoNetRefreshView loadErrorView;

    /**
     * init 布局组件 ， 添加监听
     */
    private void findViews()
    {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        TextView titleView = (TextView) rootView.findViewById(R.id.header_title);
        titleView.setText(R.string.my_bank_list_title);
        bankAdapter = new BankCardAdapter(activity);
        bankListView = (ListView) rootView.findViewById(R.id.bank_list_view);
        bankListView.setDivider(null);
        bankListView.setCacheColorHint(0);
        bankListView.setFadingEdgeLength(0);
        bankListView.setSelector(android.R.color.transparent);
        bankListView.setVerticalScrollBarEnabled(false);
        bankListView.setAdapter(bankAdapter);

        loadErrorView = (NoNetRefreshView) rootView.findViewById(R.id.load_error_view);
        // The reload button sits inside the error view. Its click restarts the spinner and fetches
        // again.
        loadErrorView.findViewById(R.id.click_to_reload).setOnClickListener(this);

        bankAdapter.setOnAddCardListener(new BankCardAdapter.OnAddCardListener()
        {
            @Override
            public void onAddCard()
            {
                // Request code 1000 is the one onActivityResult checks; 101 is passed through to
                // FragmentFactory as is.
                FragmentFactory.openActivityForResult(activity, ArchivesActivity.class,
                        101,1000);
                recordAction("AE00042");
            }
        });
    }


    /**
     * 获取用户银行卡列表
     */
    void loadBankCards()
    {
        // Only shows progress and starts the request; the list updates once onMessage receives the
        // reply.
        showDialogRes(R.string.base_dialog_text_loading);
        bankPresenter.fetchBankList();
    }

    @Override
    protected void onMessage(Message msg)
    {
        super.onMessage(msg);
        if (msg.what == 1610612749)
        {
            // Retcode other than 200 shows the server msg and closes the screen. Retcode 200 fills
            // the list and swaps the error view for the list.
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode)
            {
                showToast(result.msg);
                activity.finish();
            }
            else
            {
                showBankList(result.data);
                loadErrorView.stopLoading();
                loadErrorView.setVisibility(View.GONE);
                bankListView.setVisibility(View.VISIBLE);
            }
        }
        else if (msg.what == 1610612750)
        {
            // A network failure stops the reload spinner but leaves the current visibility of the
            // list and error view as it is.
            showToastResource(R.string.base_network_error);
            loadErrorView.stopLoading();
        }
        else if (msg.what == 1000007)
        {
            // This code shows the error view in place of the list so the user can tap reload.
            loadErrorView.setVisibility(View.VISIBLE);
            loadErrorView.stopLoading();
            bankListView.setVisibility(View.GONE);
        }
    }

    void saveBankCard(final BankCardInfo bankCard)
    {
        // The database write runs on a new thread per call, off the UI thread.
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                BankUserRrecord bankRecord = new BankUserRrecord(UserContext.getUser().getAccountId(),
                        bankCard.bankCode,bankCard.bankNumber,bankCard.bankName,bankCard.bankType,
                        bankCard.openProvince,bankCard.openCity,bankCard.phone);
                // Every record for the account is deleted before the new one is saved, so one call
                // leaves a single card for the account. When several calls run, the thread that
                // finishes last decides which card remains.
                BankUserRrecord.deleteAll(BankUserRrecord.class,"accountId = ?",bankRecord.accountId);
                BankUserRrecord.save(bankRecord);
            }
        });
        thread.start();
    }

    void showBankList(ResultItem data)
    {
        List<ResultItem> list = data.getItems("data");
        // With no cards, only a footer is added; the adapter keeps whatever it held before.
        if (list == null || list.size() == 0)
        {
            addAddBankFooter();
        }
        else
        {
            ArrayList<BankCardInfo> cardList = new ArrayList<BankCardInfo>();
            for (ResultItem item : list)
            {
                BankCardInfo card = new BankCardInfo();
                card.bankCode = item.getString("bankcode");
                card.bankName = item.getString("bankname");
                card.bankNumber = item.getString("banknumber");
                card.bankType = item.getInt("banktype");
                card.id = item.getString("id");
                card.openCity = item.getString("opencity");
                card.openProvince = item.getString("openprovince");
                card.bankLogo = item.getString("bankLogo");
                card.bankBackground = item.getString("bankBackground");
                card.capType = item.getInt("captype");
                card.phone = item.getString("phone");
                cardList.add(card);
                // 只有一张卡或 capType 为 1 的卡才保存到本地
                if (list.size() == 1)
                {
                    saveBankCard(card);
                }
                else if (card.capType == Integer.parseInt("1"))
                {
                    saveBankCard(card);
                }
            }
            bankAdapter.clear();
            bankAdapter.setData(cardList);
            bankAdapter.notifyDataSetChanged();

            // With one card, the old footer is removed and added back only when that card's
            // bankType is not 1. With more than one card, the footer is removed and none is added.
            if (cardList.size() == 1)
            {
                if (addBankFooter != null)
                {
                    bankListView.removeFooterView(addBankFooter);
                }
                if (cardList.get(0).bankType != 1)
                {
                    addAddBankFooter();
                }
            }
            else if (cardList.size() > 1)
            {
                if (addBankFooter != null)
                {
                    bankListView.removeFooterView(addBankFooter);
                }
            }
        }
    }

    void addAddBankFooter()
    {
        // A new footer view is inflated on each call. Its click opens ArchivesActivity with the
        // same codes, but records no action.
        addBankFooter = LayoutInflater.from(activity).inflate(R.layout.layout_add_bank_card,
                null);
        addBankFooter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentFactory.openActivityForResult(activity, ArchivesActivity.class,
                        101,1000);
            }

        });
        bankListView.addFooterView(addBankFooter);
    }


    @Override
    protected void initViews()
    {
        bankPresenter= ServiceRegistry.get(HomeService.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request code 1000 and RESULT_OK are required.
        if(requestCode == 1000 && resultCode == Activity.RESULT_OK)
        {
            // The isSuccess extra must also be true, so a RESULT_OK with no data does not trigger
            // a reload.
            if (data != null && data.getBooleanExtra("isSuccess", false))
            {
                loadBankCards();
            }
        }
    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.header_back:
                activity.finish();
                recordAction("AE00041");
                break;
            case R.id.click_to_reload:
                loadErrorView.startLoading();
                loadBankCards();
                break;
        }
    }


    /**
     * onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated and the first load starts only once. Later calls detach the cached
        // view from its old parent and do not load again.
        if (rootView == null)
        {
            activity = getActivity();
            LayoutInflater factory = activity.getLayoutInflater();
            rootView = factory.inflate(R.layout.fragment_my_bank_list, null);
            findViews();
            loadBankCards();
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
