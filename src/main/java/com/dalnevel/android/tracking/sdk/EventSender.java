/*
 * Posts tracking events to an HTTP endpoint on one background thread and reports each outcome to
 * the per-type callbacks held in TrackingRegistry. send wraps an event in a SendTask and queues it
 * on a lazily created single-thread executor, so events go out one at a time in the order they
 * were submitted. Each task picks a path from the event type and form-encodes the app key, sdk
 * version, tick and a JSON copy of the params. It retries with pauses and, on a 200 reply, applies
 * the reply's command to shared preferences. It then calls the success or error handler for the
 * event's kind, passing JSON made from the tick and the message param with two internal keys cut
 * out.
 */
package com.dalnevel.android.tracking.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

class EventSender {
    /**
     * Created on the first send rather than in the constructor. Tasks run one after another, so
     * the retries and sleeps of one event delay every event queued behind it.
     */
    private ExecutorService executor;
    private final Context context;
    private final String endpointUrl;
    /**
     * Starts true, and is cleared by the first SendTask to run, which alone waits one second
     * before posting. It is touched only inside run, on the executor thread.
     */
    private boolean firstSend;

    EventSender(String endpointUrl, Context context) {
        this.endpointUrl = endpointUrl;
        this.context = context;
        this.firstSend = true;
    }

    private void ensureExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Builds the failure text from the last HTTP status and the last exception, joined by a space.
     * For example, status "404:Not Found" with no exception gives "404:Not Found " with a trailing
     * space, and an exception alone gives just its toString.
     */
    private void notifyErrorHandlers(TrackingEvent event, String status, Exception lastException) {

        String responseMsg = "";
        if (status != null) {
            responseMsg += status;
            responseMsg += " ";
        }
        if (lastException != null) {
            responseMsg += lastException;
        }

        String param = event.getParams().get("message");
        // substring(1) drops the message's opening brace so the tick field can be spliced in
        // front: message {"a":1} with tick "t7" becomes {"tick":"t7","a":1}. The message is
        // expected to be JSON object text; an empty string makes substring throw.
        String trackingStr = "{\"tick\":\"" + event.getTick() + "\"," + param.substring(1, param.length());
        trackingStr = sanitizeJson(trackingStr);

        // Only the slot matching the event's own kind is called, and nothing happens when that
        // slot is null. The value all has no case here, so it falls to default. The handler runs
        // on the executor thread, not the caller's.
        switch (event.getErrorHandlerType()) {
            case activation:
                if (TrackingRegistry.activationErrorHandler != null) {
                    TrackingRegistry.activationErrorHandler.getNetworkFeedback(NetworkErrorHandler.ErrorHandlerType.activation, event.getTrackingId(), responseMsg, trackingStr);
                }
                break;
            case createAccount:
                if (TrackingRegistry.createAccountErrorHandler != null) {
                    TrackingRegistry.createAccountErrorHandler.getNetworkFeedback(NetworkErrorHandler.ErrorHandlerType.createAccount, event.getTrackingId(), responseMsg, trackingStr);
                }
                break;
            case login:
                if (TrackingRegistry.loginErrorHandler != null) {
                    TrackingRegistry.loginErrorHandler.getNetworkFeedback(NetworkErrorHandler.ErrorHandlerType.login, event.getTrackingId(), responseMsg, trackingStr);
                }
                break;
            case transaction:
                if (TrackingRegistry.transactionErrorHandler != null) {
                    TrackingRegistry.transactionErrorHandler.getNetworkFeedback(NetworkErrorHandler.ErrorHandlerType.transaction, event.getTrackingId(), responseMsg, trackingStr);
                }
                break;
            case updateAccount:
                if (TrackingRegistry.updateAccountErrorHandler != null) {
                    TrackingRegistry.updateAccountErrorHandler.getNetworkFeedback(NetworkErrorHandler.ErrorHandlerType.updateAccount, event.getTrackingId(), responseMsg, trackingStr);
                }
                break;
            case logout:
                if (TrackingRegistry.logoutErrorHandler != null) {
                    TrackingRegistry.logoutErrorHandler.getNetworkFeedback(NetworkErrorHandler.ErrorHandlerType.logout, event.getTrackingId(), responseMsg, trackingStr);
                }
                break;
            case customizeEvent:
                if (TrackingRegistry.customizeEventErrorHandler != null) {
                    TrackingRegistry.customizeEventErrorHandler.getNetworkFeedback(NetworkErrorHandler.ErrorHandlerType.customizeEvent, event.getTrackingId(), responseMsg, trackingStr);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same tick splicing and key stripping as the error path, so success and failure
     * callbacks receive the message in the same shape.
     */
    private void notifySuccessHandlers(TrackingEvent event) {
        
        String param = event.getParams().get("message");
        String trackingStr = "{\"tick\":\"" + event.getTick() + "\"," + param.substring(1, param.length());
        trackingStr = sanitizeJson(trackingStr);

        switch (event.getSuccessHandlerType()) {
            case activation:
                if (TrackingRegistry.activationSuccessHandler != null) {
                    TrackingRegistry.activationSuccessHandler.getNetworkFeedback(NetworkSuccessHandler.SuccessHandlerType.activation, event.getTrackingId(), trackingStr);
                }
                break;
            case createAccount:
                if (TrackingRegistry.createAccountSuccessHandler != null) {
                    TrackingRegistry.createAccountSuccessHandler.getNetworkFeedback(NetworkSuccessHandler.SuccessHandlerType.createAccount, event.getTrackingId(), trackingStr);
                }
                break;
            case login:
                if (TrackingRegistry.loginSuccessHandler != null) {
                    TrackingRegistry.loginSuccessHandler.getNetworkFeedback(NetworkSuccessHandler.SuccessHandlerType.login, event.getTrackingId(), trackingStr);
                }
                break;
            case transaction:
                if (TrackingRegistry.transactionSuccessHandler != null) {
                    TrackingRegistry.transactionSuccessHandler.getNetworkFeedback(NetworkSuccessHandler.SuccessHandlerType.transaction, event.getTrackingId(), trackingStr);
                }
                break;
            case updateAccount:
                if (TrackingRegistry.updateAccountSuccessHandler != null) {
                    TrackingRegistry.updateAccountSuccessHandler.getNetworkFeedback(NetworkSuccessHandler.SuccessHandlerType.updateAccount, event.getTrackingId(), trackingStr);
                }
                break;
            case logout:
                if (TrackingRegistry.logoutSuccessHandler != null) {
                    TrackingRegistry.logoutSuccessHandler.getNetworkFeedback(NetworkSuccessHandler.SuccessHandlerType.logout, event.getTrackingId(), trackingStr);
                }
                break;
            case customizeEvent:
                if (TrackingRegistry.customizeEventSuccessHandler != null) {
                    TrackingRegistry.customizeEventSuccessHandler.getNetworkFeedback(NetworkSuccessHandler.SuccessHandlerType.customizeEvent, event.getTrackingId(), trackingStr);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Strips "__privileged" and "__risk_alist1" entries before handlers see them. Each cut starts
     * at the quote before the key. The first ends after the next comma, or at the next "}" when no
     * comma follows; the second ends at the
     * next "]", so its value must be an array. {"a":1,"__privileged":true,"b":2} becomes
     * {"a":1,"b":2}.
     */
    String sanitizeJson(String source) {
        if(source.contains("__privileged")) {
            int begin = source.indexOf("__privileged") - 1;
            int end = source.indexOf(",", begin) + 1;
            if (end == 0) {
                end = source.indexOf("}", begin);
            }

            source = source.substring(0, begin) + source.substring(end);
        }
        if (source.contains("__risk_alist1")) {
            int begin = source.indexOf("__risk_alist1") - 1;
            int end = source.indexOf("]", begin) + 1;

            source = source.substring(0, begin) + source.substring(end);
        }

        // Cutting __risk_alist1 stops at "]" and leaves both neighbouring commas behind:
        // {"a":1,"__risk_alist1":[1],"b":2} becomes {"a":1,,"b":2}, and this replace turns that
        // into {"a":1,"b":2}.
        source = source.replace(",,", ",");

        int end = source.length();
        // Tidies a key cut from the end of the object: {"a":1,"__privileged":true} is first cut to
        // {"a":1,} because the cut stops at "}", and then becomes {"a":1}.
        if (source.endsWith(",}")) {
            source = source.substring(0, end - 2) + "}";
        }

        return source;
    }

    /**
     * Returns at once. The task captures endpointUrl now, and the event itself is processed later
     * on the executor thread.
     */
    void send(TrackingEvent event) {
        SendTask task = new SendTask(event, endpointUrl);
        ensureExecutor();
        executor.submit(task);
    }

    /**
     * Delivers one event. As an inner class it reads and writes the outer firstSend and context.
     */
    private class SendTask implements Runnable {
        private final TrackingEvent event;
        private final String baseUrl;

        private SendTask(TrackingEvent event, String baseUrl) {
            this.event = event;
            this.baseUrl = baseUrl;
        }

        /**
         * Chooses the path from the type. "0" goes to /act; "1", "2", "99" and any type missing
         * from TrackingRegistry.eventNames go to /event; listed names go to /ngevent. For example,
         * the "active" type used for activation is listed, so it goes to /ngevent.
         */
        private String buildUrl() {
            if (event.getType().equals("0")) {
                return baseUrl + "/act";
            } else if (event.getType().equals("1") || event.getType().equals("2")) {
                return baseUrl + "/event";
            } else if(event.getType().equals("99")){
                return baseUrl + "/event";
            }
            else {

                if (TrackingRegistry.eventNames.contains(event.getType())) {
                    return baseUrl + "/ngevent";
                } else {
                    return baseUrl + "/event";
                }
            }
        }

        /**
         * Reads the whole body with its line breaks dropped and parses it as JSON. getString
         * throws when "command" is missing, and run counts that as a failed attempt, so a 200
         * reply without a command is posted again.
         */
        private void readResponse(HttpURLConnection httpsURLConnection) throws IOException, JSONException {
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();

            JSONObject jsonObject = new JSONObject(body.toString());
            String commandStr = jsonObject.getString("command");
            Log.e("maxent", "receive " + jsonObject.toString());
            SharedPreferences prefs = context.getSharedPreferences("MAXENT_TRACKING", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            // The "slience" command stores a flag that MaxentTracker.isPostbackEnabled reads. Once
            // it is set, track builds and sends nothing.
            if (commandStr.equals("slience")) {
                editor.putBoolean("POSTBACKSETTING", true);
            } else if (commandStr.equals("record")) {
                try {
                    PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    String savedVersion = pi.versionName + '.' + String.valueOf(pi.versionCode);
                    editor.putString("APPVERSION", savedVersion);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("maxent", "receive NameNotFoundException " + e.toString());
                }
            }
            // apply writes to disk asynchronously. An unknown command still applies an empty edit.
            editor.apply();
        }

        /**
         * Opens the connection and writes the body, but reads nothing; run reads the status code
         * from the returned connection.
         */
        private HttpURLConnection postEvent() throws IOException {
            URL url = new URL(buildUrl());
            HttpURLConnection httpsURLConnection = (HttpURLConnection) url.openConnection();

            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setConnectTimeout(10000);
            httpsURLConnection.setReadTimeout(10000);
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.connect();
            OutputStream out = httpsURLConnection.getOutputStream();

            List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            params.add(Pair.create("tid", event.getAppKey()));
            params.add(Pair.create("sdkversion", event.getSdkVersion()));
            params.add(Pair.create("tick", event.getTick()));
            // Must run before mxpara is serialized, so each retry carries the current time. It
            // also rewrites the shared params map, so the handler text built later shows the
            // refreshed time.
            event.refreshTimestamp();
            Map<String, String> messageParams = event.getParams();
            params.add(Pair.create("mxpara", new JSONObject(messageParams).toString()));

            Log.e("maxent", "send event.");
            StringBuilder postDataBuilder = new StringBuilder();
            for (Pair<String, String> pair : params) {
                // Every pair is prefixed with "&", and the first one is removed below, giving
                // "tid=...&sdkversion=...&tick=...&mxpara=..." with each key and value URL-encoded
                // as UTF-8.
                postDataBuilder.append("&");
                postDataBuilder.append(URLEncoder.encode(pair.first, "UTF-8"));
                postDataBuilder.append("=");
                postDataBuilder.append(URLEncoder.encode(pair.second, "UTF-8"));
            }

            postDataBuilder.replace(0, 1, "");

            // The body is pure ASCII after URL encoding, so the default charset of getBytes does
            // not change the bytes.
            out.write(postDataBuilder.toString().getBytes());
            out.flush();
            out.close();

            return httpsURLConnection;
        }

        @Override
        public void run() {
            String status = null;
            Exception lastException = null;
            boolean success = false;

            // Only the first task after construction waits one second before its first post.
            if (firstSend) {
                firstSend = false;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.e("maxent", e.toString());
                }
            }

            HttpURLConnection httpsURLConnection = null;

            // Makes maxRetries + 1 attempts; with 3 that is 4 posts, with 3-second pauses between
            // them and none after the last. A 200 reply whose body reads and parses breaks out
            // early.
            for (int attempt = 0; attempt <= TrackingRegistry.maxRetries; attempt++) {
                try {
                    httpsURLConnection = postEvent();

                    int code = httpsURLConnection.getResponseCode();
                    if (code == 200) {
                        readResponse(httpsURLConnection);

                        success = true;

                        break;
                    } else {
                        // Keeps the status of the latest non-200 reply. lastException keeps the
                        // latest exception, so the two can come from different attempts and both
                        // reach the error handler.
                        status = code + ":" + httpsURLConnection.getResponseMessage();
                    }
                } catch (Exception e) {
                    lastException = e;
                    Log.e("maxent", lastException.toString());
                }
                if (attempt < TrackingRegistry.maxRetries) {
                    try {
                        Thread.sleep(3 * 1000);
                    } catch (InterruptedException e) {
                        Log.e("maxent", e.toString());
                    }
                }
            }
            // Disconnects the connection from the final attempt made.
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
            if (success) {
                notifySuccessHandlers(event);
            } else {
                notifyErrorHandlers(event, status, lastException);
            }
        }

    }
}
