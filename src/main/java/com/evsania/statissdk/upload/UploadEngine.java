/*
 * Sends one batch as a POST request, with the device fields and current coordinates as parameters,
 * and reports the result to its callback. upload takes two strings: the JSON body first, then the
 * value handed back on success, which StatisCore fills with the comma-joined event ids. Success
 * needs both a SUCCESS event and a parsed result whose code is 200. An unparsable reply, any other
 * code, an error or no network is reported as failure.
 */
package com.evsania.statissdk.upload;

import android.text.TextUtils;

import com.taldania.finance.platform.net.base.HttpResponse;
import com.taldania.finance.platform.net.base.ProtocolType;
import com.taldania.finance.platform.net.base.ResponseListener;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.platform.net.http.HttpRequest;
import com.taldania.finance.platform.net.http.ResponseDataType;
import com.taldania.finance.platform.util.Logger;
import com.evsania.statissdk.config.StatisConfig;
import com.evsania.statissdk.model.DeviceInfo;

/**
 * json格式的上传引擎
 */

public class UploadEngine {

    private UploadCallback callback;
    private String uploadUrl;
    private String json;

    public UploadEngine(UploadCallback callback) {
        this.callback=callback;
    }

    /**
     * One listener is shared by every request this engine makes, and it reads the json field when
     * the reply arrives.
     */
    ResponseListener listener=
            new ResponseListener() {
                @Override
                public void onResponse(ProtocolType.ResponseEvent event, HttpResponse response) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                       ResultItem result= response.parse(ResultItem.class);
                        if (result!=null) {
                            if(result.getInt("code")==200){
                                // This hands back the second upload argument, not the JSON body;
                                // the caller uses it to delete the sent rows.
                                callback.onUploadSuccess(json);
                                Logger.info("StatisNetEngine", "-->事件上传成功");
                                return;
                            }else {
                                Logger.error("StatisNetEngine", "-->事件上传失败，msg=" + result.getString("msg"));
                            }

                        }
                        // Reached when the reply cannot be parsed or its code is not 200.
                        callback.onUploadFailure();
                    } else if (ProtocolType.ResponseEvent.ERROR == event || ProtocolType.ResponseEvent.NO_NETWORK == event) {
                        callback.onUploadFailure();
                        Logger.error("StatisNetEngine", "-->事件上传失败，无网络或者404、500等");
                    }
                }
            };

    public void upload(DeviceInfo deviceInfo, String... params) {
         // params must hold at least two entries: index 0 is the JSON body and index 1 is the
         // value returned on success.
         json = params[1];
         // The url is read fresh on every upload, so a new setUploadConfig takes effect with the
         // next batch.
         uploadUrl = StatisConfig.uploadUrl;
        if (TextUtils.isEmpty(uploadUrl)) {
            if(callback!=null){
                callback.onUploadFailure();
            }
            Logger.info("StatisNetEngine", "-->上传地址为空，停止上传。");
            return;
        }

        HttpRequest httpRequest= new HttpRequest(listener);
        httpRequest.setUrl(uploadUrl);
        httpRequest.setMethod(ResponseDataType.HttpMethod.POST);
        httpRequest.setDataType(ResponseDataType.JSON);
        httpRequest.addParam("productId", deviceInfo.appId);
        httpRequest.addParam("source", deviceInfo.source);
        httpRequest.addParam("channel", deviceInfo.channel);
        httpRequest.addParam("model", deviceInfo.model);
        httpRequest.addParam("brand", deviceInfo.brand);
        httpRequest.addParam("deviceId", deviceInfo.imei);
        httpRequest.addParam("deviceVersion", deviceInfo.mobileSystem);
        httpRequest.addParam("appVersion", deviceInfo.appVersion);
        httpRequest.addParam("mac", deviceInfo.mac);
        httpRequest.addParam("mobileSystem", deviceInfo.os);
        // Coordinates are sent as "longitude;latitude", or as ";" when GpsManager found no
        // provider.
        httpRequest.addParam("gps", (StatisConfig.longitude+";"+ StatisConfig.latitude));
        httpRequest.addParam("city", deviceInfo.city);
        // The JSON body goes as a single parameter alongside the device fields.
        httpRequest.addParam("json", params[0]);
        httpRequest.execute();
    }

}
