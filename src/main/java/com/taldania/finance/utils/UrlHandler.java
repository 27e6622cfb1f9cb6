/*
 * Handles an intercepted link whose query string describes the page to open. The query is parsed
 * into decoded key/value pairs and copied into a Bundle. The url is then shown in an in-app web
 * activity, either full-screen or normal, or handed to an outside app. toJsonString separately
 * turns a string map into a JSON object string.
 */
package com.taldania.finance.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.taldania.finance.R;
import com.taldania.finance.activity.FullScreenTransWebView;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.platform.util.CollectionUtils;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlHandler {

    /**
     * A null map gives an empty string; null or empty values are written as empty strings rather
     * than dropped.
     */
    public static String toJsonString(Map<String, String> dict) {
        String jsonString = "";
        if (dict == null) {
            return jsonString;
        }
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> key : dict.entrySet()) {
            try {
                String value = key.getValue();
                if (StringUtils.isEmpty(value)) {
                    value = "";
                }
                jsonObject.put(key.getKey(), value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    private static Map<String, String> parseQuery(String query) {
        if (StringUtils.isEmpty(query)) {
            return null;
        }
        Map<String, String> params = null;
        // Each pair is split at its first '=' only, so url=a=b keeps a=b as the value. Pieces
        // without '=' are ignored, and a repeated key keeps its last value.
        String[] queryParams = query.split("&");
        if (queryParams.length > 0) {
            params = new HashMap<String, String>();
            for (String param : queryParams) {
                if (StringUtils.isNotEmpty(param) && param.contains("=")) {
                    String[] kv = param.split("=", 2);
                    if (kv.length > 0 && kv.length == 2) {
                        params.put(Uri.decode(kv[0]), Uri.decode(kv[1]));
                    }
                }
            }
        } else {
            if (query.contains("=")) {
                params = new HashMap<String, String>();
                String[] kv = query.split("=");
                if (kv.length > 0 && kv.length == 2) {
                    params.put(Uri.decode(kv[0]), Uri.decode(kv[1]));
                }
            }
        }
        return params;
    }

    /**
     * url 拦截处理
     */
    public static void openUrl(final Activity activity, final WebBridge bridge, Uri uri, boolean finish, boolean fullScreen) {
        // The raw encoded query is used so that separators inside encoded values, such as %26,
        // survive splitting; each pair is decoded afterwards.
        String query = uri.getEncodedQuery();
        Map<String, String> params = parseQuery(query);
        // When no usable parameters are found, nothing is opened.
        if (CollectionUtils.isEmpty(params)) {
            return;
        }
        Bundle bundle = new Bundle();
        String title = params.get("title");
        bundle.putString("title", title);
        String isOpenInner = params.get("open_inner");
        String url = params.get("url");
        bundle.putString("url", url);
        bundle.putString("tag", params.get("tag"));
        bundle.putString("refresh", params.get("refresh"));
        // A missing or empty open_inner, or true in any case, opens inside the app; any other
        // value, such as false, goes to an outside app.
        if (isOpenInner(isOpenInner)) {
            Logger.debug("WebUtils》》openWin", url);
            if (fullScreen) {
                // Request code 9923 tags the full-screen page's result for this activity's
                // onActivityResult.
                UiUtils.startActivityForResultSafely(activity, FullScreenTransWebView.class, bundle, 9923);
                activity.overridePendingTransition(R.anim.fullscreen_enter, R.anim.dialog_exit);
            } else {
                UiUtils.startActivitySafely(activity, WebActivity.class, bundle, finish);
            }
        } else {
            // Opening outside the app needs a url; without one, nothing happens.
            if (StringUtils.isNotEmpty(url)) {
                try {
                    bridge.dismissLoading();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    activity.startActivity(intent);
                    if (finish) {
                        activity.finish();
                    }
                    Logger.debug("WebUtils》》onpenOutSide", url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 是否新开ActionBar方式新开webView
     */
    private static boolean isOpenInner(String isOpenInner) {
        if (!StringUtils.isNotEmpty(isOpenInner) ||
                isOpenInner.equalsIgnoreCase("true")) {
            return true;
        } else {
            return false;
        }
    }
}
