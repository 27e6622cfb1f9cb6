/*
 * At process start, this prepares shared state before any screen runs, since Android calls
 * Application.onCreate before any activity's onCreate. It sets up config storage, default
 * settings, app paths, the Sugar ORM context and the user context. It then stores service base
 * URLs, fills ServiceRegistry with one presenter or manager per interface, starts statistics
 * tracking, listens for connectivity changes and starts the push SDK. Screens depend on the
 * registry being filled here, because they look up their presenters with ServiceRegistry.get.
 */
package com.taldania.finance.platform.base.manager;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.evsania.statissdk.tracking.StatisFacade;
import com.igexin.sdk.PushManager;
import com.orm.SugarContext;
import com.taldania.finance.account.AccountPresenter;
import com.taldania.finance.account.AccountView;
import com.taldania.finance.account.AnswerPresenter;
import com.taldania.finance.account.AnswerView;
import com.taldania.finance.account.BillPresenter;
import com.taldania.finance.account.BillView;
import com.taldania.finance.account.LoanPresenter;
import com.taldania.finance.account.LoanView;
import com.taldania.finance.auth.HomePresenter;
import com.taldania.finance.auth.HomeService;
import com.taldania.finance.b.bank.BankCardPresenter;
import com.taldania.finance.b.bank.BankService;
import com.taldania.finance.b.profile.ProfilePresenter;
import com.taldania.finance.b.profile.ProfileService;
import com.taldania.finance.business.bill.BillDetailManager;
import com.taldania.finance.business.bill.BillDynaManager;
import com.taldania.finance.media.MediaSubmitTask;
import com.taldania.finance.media.MediaSubmitter;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.presenter.card.CardPresenter;
import com.taldania.finance.presenter.card.CardView;
import com.taldania.finance.presenter.contact.ContactUploadPresenter;
import com.taldania.finance.presenter.contact.ContactUploadService;
import com.taldania.finance.presenter.system.SystemPresenter;
import com.taldania.finance.presenter.system.SystemView;
import com.taldania.finance.receiver.NetReceiver;
import com.taldania.finance.service.getui.PushReceiveService;
import com.taldania.finance.sms.ProfileApi;
import com.taldania.finance.sms.ProfileApiPresenter;
import com.taldania.finance.user.AppState;
import com.taldania.finance.user.DefaultSettings;
import com.taldania.finance.user.UserContext;

public class BaseApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
       //初始化资源
        ConfigStore.init(getApplicationContext());
        DefaultSettings.init(this);
        AppState.Paths.init(this);
        SugarContext.init(this);
        UserContext.init();

        // The base URLs are stored before registerServices runs, so any presenter that reads them
        // while being built already sees these values.
        ConfigStore.put("SERVICES_URL", "http://192.168.1.16:8080/");
        ConfigStore.put("SERVICES_URL_IMAGE", "http://192.168.1.64:8080/");

        registerServices(getApplicationContext());
        // This reads DefaultSettings.productId and channelId, so it must run after
        // DefaultSettings.init above. It passes this class's name as the third argument.
        StatisFacade.init(this, DefaultSettings.productId, getClass().getName(), DefaultSettings.channelId, null);
        // Manifest receivers no longer get connectivity changes, so it is registered here.
        registerReceiver(new NetReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The push SDK is initialized before its intent service is registered, and
        // PushReceiveService then receives the push callbacks.
        PushManager.getInstance().initialize(this);
        PushManager.getInstance().registerPushIntentService(this, PushReceiveService.class);
    }

    /**
     * Every screen finds its presenter with ServiceRegistry.get(interface).
     */
    private void registerServices(Context c) {
        // Keys are HashMap entries, so registering the same interface twice keeps only the later
        // object. Each object gets the application context rather than an activity, so it can live
        // as long as the process and outlast any screen that uses it. BillDetailManager and
        // BillDynaManager are keyed by their own classes.
        ServiceRegistry.register(AccountView.class, new AccountPresenter(c));
        ServiceRegistry.register(AnswerView.class, new AnswerPresenter(c));
        ServiceRegistry.register(BillView.class, new BillPresenter(c));
        ServiceRegistry.register(LoanView.class, new LoanPresenter(c));
        ServiceRegistry.register(CardView.class, new CardPresenter(c));
        ServiceRegistry.register(SystemView.class, new SystemPresenter(c));
        ServiceRegistry.register(BankService.class, new BankCardPresenter(c));
        ServiceRegistry.register(ProfileService.class, new ProfilePresenter(c));
        ServiceRegistry.register(MediaSubmitter.class, new MediaSubmitTask(c));
        ServiceRegistry.register(HomeService.class, new HomePresenter(c));
        ServiceRegistry.register(ProfileApi.class, new ProfileApiPresenter(c));
        ServiceRegistry.register(ContactUploadService.class, new ContactUploadPresenter(c));
        ServiceRegistry.register(BillDetailManager.class, new BillDetailManager(c));
        ServiceRegistry.register(BillDynaManager.class, new BillDynaManager(c));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
