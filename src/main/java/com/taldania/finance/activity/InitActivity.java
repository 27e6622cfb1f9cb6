package com.taldania.finance.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.taldania.finance.R;
import com.taldania.finance.activity.adapter.GuideAdapter;
import com.taldania.finance.api.base.ResultCallback;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.dalnevel.android.tracking.sdk.MaxentTracking;
import com.taldania.finance.api.base.dyna.DynaRequest;
import com.taldania.finance.dao.AdvertRecord;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.net.base.ProtocolType;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.user.ApiUrls;
import com.taldania.finance.user.DefaultSettings;
import com.taldania.finance.user.AppState;
import com.taldania.finance.utils.HomeDataParser;
import com.taldania.finance.view.DotGroup;

import java.io.File;
import java.util.List;

/**
 * 启动页: 首次启动显示引导页, 之后显示欢迎页(有缓存的欢迎广告时显示广告), 加载APP配置后进入首页。
 * With the extra "show" (back after 15 minutes in the background) it shows the welcome page and
 * then finishes back to the page underneath.
 */
public class InitActivity extends BasicActivity implements View.OnClickListener {

    /** How long a welcome advert stays on screen. */
    private static final long ADVERT_SHOW_TIME = 3000;

    private static final int[] GUIDE_IMAGES = {R.mipmap.bg_guide_1, R.mipmap.bg_guide_2, R.mipmap.bg_guide_3};

    private boolean returnToCaller;
    private boolean guideShown;
    private boolean configLoaded;
    private boolean advertDone = true;
    private AdvertRecord welcomeAdvert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A launch in a process that already ran keeps the old leave time, and
        // BasicActivity.onResume would then open a second InitActivity over this one.
        AppState.lastTime = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        returnToCaller = getIntent().getBooleanExtra("show", false);
        if (!returnToCaller && !ConfigStore.getBoolean("KEY_SHOW_GUIDER_1_2")) {
            showGuide();
        } else {
            showWelcomeAdvert();
        }
        loadAppConfig();
    }

    /**
     * 显示引导页, GuideAdapter opens MainActivity from its last button.
     */
    private void showGuide() {
        guideShown = true;
        ViewPager guidePager = (ViewPager) findViewById(R.id.vp_guide);
        DotGroup dotGroup = (DotGroup) findViewById(R.id.dg_guide);
        dotGroup.setDotCount(GUIDE_IMAGES.length);
        guidePager.setAdapter(new GuideAdapter(this, guidePager, dotGroup, GUIDE_IMAGES));
        guidePager.setVisibility(View.VISIBLE);
        dotGroup.setVisibility(View.VISIBLE);
    }

    /**
     * 显示MainActivity下载好的欢迎页广告
     */
    private void showWelcomeAdvert() {
        String advertUrl = ConfigStore.getString("welcome_adv");
        File image = new File(AppState.Paths.imageCacheDir + "welcome_adv");
        if (StringUtils.isEmpty(advertUrl) || !image.exists()) {
            return;
        }
        List<AdvertRecord> records = AdvertRecord.find(AdvertRecord.class, "appPlace = ?", String.valueOf(1));
        for (AdvertRecord record : records) {
            if (advertUrl.equalsIgnoreCase(record.adverturl)) {
                welcomeAdvert = record;
                break;
            }
        }
        ImageView advertView = (ImageView) findViewById(R.id.iv_welcome_adv);
        advertView.setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
        advertView.setVisibility(View.VISIBLE);
        advertView.setOnClickListener(this);
        advertDone = false;
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                advertDone = true;
                goOn();
            }
        }, ADVERT_SHOW_TIME);
    }

    /**
     * 加载APP配置及资料选项; without a server reply HomeDataParser reads the bundled assets instead.
     */
    private void loadAppConfig() {
        DynaRequest request = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
            @Override
            public void onResult(Object owner, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    HomeDataParser.saveAppConfig(ProtocolType.ResponseEvent.SUCCESS == event ? result : null);
                    MaxentTracking.init(InitActivity.this, DefaultSettings.productId, ApiUrls.getInstance().getTrackingUrl());
                    configLoaded = true;
                    goOn();
                }
            }
        });
        request.setUrl(ApiUrls.getInstance().getAppConfigUrl());
        request.send();
        DynaRequest jfRequest = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
            @Override
            public void onResult(Object owner, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    HomeDataParser.saveJfData(ProtocolType.ResponseEvent.SUCCESS == event ? result : null);
                }
            }
        });
        jfRequest.setUrl(ApiUrls.getInstance().getJfDataUrl());
        jfRequest.send();
    }

    /**
     * Once the config is saved and the advert has been shown: MainActivity, or back to the caller.
     */
    private void goOn() {
        if (guideShown || !configLoaded || !advertDone || isFinishing()) {
            return;
        }
        if (!returnToCaller) {
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
        }
        finish();
    }

    /**
     * 点击欢迎页广告: openmode 1 opens the page in WebActivity, which goes back to MainActivity;
     * openmode 3 hands it to the system and the start goes on.
     */
    @Override
    public void onClick(View v) {
        if (welcomeAdvert == null || StringUtils.isEmpty(welcomeAdvert.opencontent)) {
            return;
        }
        if (welcomeAdvert.openmode == 1) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", welcomeAdvert.opencontent);
            intent.putExtra("from", "init");
            startActivity(intent);
            finish();
        } else if (welcomeAdvert.openmode == 3) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(welcomeAdvert.opencontent)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            advertDone = true;
            goOn();
        }
    }
}
