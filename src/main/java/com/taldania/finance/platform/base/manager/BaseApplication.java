package com.taldania.finance.platform.base.manager;

import android.app.Application;

import com.taldania.finance.platform.base.config.ConfigStore;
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
        UserContext.init();

        // ConfigStore.init must run before these puts, so keep it first.
        ConfigStore.put("SERVICES_URL", (Object) "http://192.168.1.16:8080/");
        ConfigStore.put("SERVICES_URL_IMAGE", (Object) "http://192.168.1.64:8080/");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
