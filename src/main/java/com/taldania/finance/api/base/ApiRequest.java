/*
 * Base class for API calls. A subclass supplies the URL, its own parameters, an empty result
 * object and a parser, and send() uses them in that order, then adds the login token and device
 * settings and executes the request asynchronously. Each response event comes back through the
 * listener into handleResponse. That method builds a fresh result, dispatches by event to
 * onResponse, onError or onProgress, and hands the result to the ResultCallback along with the
 * owner given at construction. A body with code 200 goes to parseResult, while other codes may be
 * broadcast on the MessageBus.
 */
package com.taldania.finance.api.base;

import com.taldania.finance.user.DefaultSettings;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.platform.api.base.DownloadProgress;
import com.taldania.finance.platform.base.manager.MessageBus;
import com.taldania.finance.platform.net.base.HttpResponse;
import com.taldania.finance.platform.net.base.ProtocolType;
import com.taldania.finance.platform.net.base.ResponseListener;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.platform.net.http.HttpRequest;
import com.taldania.finance.platform.net.http.ResponseDataType;
import com.taldania.finance.platform.util.DateUtils;
import com.taldania.finance.platform.util.Logger;

public abstract class ApiRequest<T extends com.taldania.finance.platform.api.base.CommonResult> {
    protected String logTag = getClass().getSimpleName();
    protected ResultCallback<T> callback;
    /**
     * Created anew by each send() and read later by the response handlers for the request and
     * response data types; it is null until send() runs.
     */
    protected HttpRequest httpRequest;
    /**
     * This class never reads it; it is passed back as the first argument of every callback.
     */
    protected Object owner;

    public ApiRequest(Object owner, ResultCallback<T> callback) {
        this.owner = owner;
        this.callback = callback;
    }

    protected abstract T createResult();
    protected abstract String getUrl();
    protected abstract void fillParams();
    protected abstract void parseResult(T result, ResultItem item);
    
    /**
     * Final, so subclasses shape a request only through the four abstract hooks, which it calls in
     * a fixed order.
     */
    public final void send() {
        httpRequest = new HttpRequest(new ResponseListener() {
			
			@Override
			public void onResponse(ProtocolType.ResponseEvent event, HttpResponse response) {
				handleResponse(event, response);
				
			}
		});
        httpRequest.setAsync(true);
        httpRequest.setCharset("UTF-8");
        String url = getUrl();
        httpRequest.setUrl(url);
        // Subclass parameters go in here, through the httpRequest field set just above; calling
        // fillParams any earlier would find that field null or still holding a previous request.
        fillParams();
        //添加登录用户的token
        httpRequest.addParam("token", UserContext.token);
        // Logs only whether a token exists, never its value.
        Logger.info(logTag,"-->request token present = "+(UserContext.token != null));
        		httpRequest.addParam("ver", DefaultSettings.ver);
        		httpRequest.addParam("verno", DefaultSettings.verno);
        		httpRequest.addParam("deviceId", DefaultSettings.deviceId);
        		httpRequest.addParam("deviceType", DefaultSettings.deviceType);
        		// The timestamp is taken at send time as 14 digits, from year down to second.
        		httpRequest.addParam("timestamp", DateUtils.formatNow("yyyyMMddHHmmss"));
        		httpRequest.addParam("productId", DefaultSettings.productId);
        		httpRequest.addParam("channelId", DefaultSettings.channelId);
        		httpRequest.addParam("deviceToken", DefaultSettings.deviceToken);
        		httpRequest.addParam("vertype", DefaultSettings.vertype);
        		httpRequest.addParam("mjbname", DefaultSettings.mjbname);
        // With async set, results arrive through the listener above rather than from this call.
        httpRequest.execute();
    }
    
    /**
     * Runs once per response event. START passes a null result straight to the callback. Every
     * other event gets a new result from createResult, so no fields carry over between events of
     * one request.
     */
    private void handleResponse(ProtocolType.ResponseEvent event, HttpResponse response) {
        boolean delivered = false;
        try {
            T result = null;
            
            if (event != ProtocolType.ResponseEvent.START) {
                result = createResult();
                
                // Only transfer requests get a progress holder; PROGRESS events on plain requests
                // are dropped below without reaching the callback.
                if (ResponseDataType.RequestType.DOWNLOAD == httpRequest.getRequestType()
                        || ResponseDataType.RequestType.UPLOAD == httpRequest.getRequestType()) {
                    result.progress = new DownloadProgress();
                }
            }
            
            if (event == ProtocolType.ResponseEvent.SUCCESS) {
                onResponse(result, response);
            } else if (event == ProtocolType.ResponseEvent.ERROR
                    || event == ProtocolType.ResponseEvent.CANCEL) {
                onError(result, response);
                
            } else if (event == ProtocolType.ResponseEvent.PROGRESS) {
                
                if (result.progress == null) {
                    Logger.w(logTag, "no progress no docallBack:" + result);
                    return;
                }
                
                onProgress(result, response);
            }else if(event == ProtocolType.ResponseEvent.NO_NETWORK){
            		// NO_NETWORK does no parsing; after this broadcast the callback still receives
            		// the empty result.
            		MessageBus.getInstance().broadcastEmpty(1000007);
            }
            // Set before the callback so that an exception thrown inside the callback does not
            // cause a second delivery as ERROR.
            delivered = true;
            ((ResultCallback) callback).onResult(owner, event, result);
          
        } catch (Exception e) {
            // Any exception is logged. If it came before the callback ran, the owner receives an
            // ERROR event with a fresh result instead.
            e.printStackTrace();
            Logger.error(logTag, "doCallBack Exception:" + e.toString());
            if (!delivered) {
                try {
                    ((ResultCallback) callback).onResult(owner, ProtocolType.ResponseEvent.ERROR, createResult());
                } catch (Exception e2) {
                    Logger.error(logTag, "doCallBack Exception:" + e2.toString());
                }
            }
        }
    }
    
    /**error happen*/
    protected void onError(T result, HttpResponse response) {
        // The response may be null, in which case the result carries no error.
        if (response != null) {
            result.error = response.getError();
        }
    }
    
    protected void onResponse(T result, HttpResponse response) {
        if (response != null) {
            
            // File responses have no JSON body to read, so retcode becomes -1 and parseResult
            // receives a null root.
            if (httpRequest.getResponseDataType() == ResponseDataType.FILE) {
                result.retcode = -1;
                parseResult(result, null);
            } else {
                ResultItem rootItem = response.parse(ResultItem.class);
                
                // If the body cannot be parsed, the result keeps retcode 0 and still goes to the
                // callback.
                if (rootItem != null) {
                    // A body without a code field yields -1, which fails the 200 test and is
                    // ignored by handleResultCode.
                    result.retcode = rootItem.getInt("code", -1);
                    result.msg = rootItem.getString("msg");
                    result.setJsonString(rootItem.getJsonString());
                    // Only code 200 fills subclass fields; for any other code the result holds
                    // just the code, message and raw JSON.
                    if(result.retcode == 200)
                    		parseResult(result, rootItem);
                    else
                    		handleResultCode(result.retcode);
                }
            }
        }
    }
    /**
     * Turns selected server codes into MessageBus broadcasts with no payload. Codes 1000000 and
     * 1000002 to 1000006 are broadcast under the same number, code 2 shares the event of 1000006,
     * and code 1 has an event of its own. Any other code, 1000001 included, broadcasts nothing.
     */
    private void handleResultCode(int code){
    	 if(code == 1)
    		MessageBus.getInstance().broadcastEmpty(268435459);
    	 else if(code == 2)
    		 MessageBus.getInstance().broadcastEmpty(1000006);
    	 else if(code == 1000000)
    		 MessageBus.getInstance().broadcastEmpty(1000000);
    	 else if(code == 1000002)
    		 MessageBus.getInstance().broadcastEmpty(1000002);
    	 else if(code == 1000003)
    		 MessageBus.getInstance().broadcastEmpty(1000003);
    	 else if(code == 1000004)
    		 MessageBus.getInstance().broadcastEmpty(1000004);
    	 else if(code == 1000005)
    		 MessageBus.getInstance().broadcastEmpty(1000005);
    	 else if(code == 1000006)
    		 MessageBus.getInstance().broadcastEmpty(1000006);
    }

    /**
     * Reached only when progress is non-null; copies the running total and completed sizes from
     * the response into the fresh result.
     */
    protected void onProgress(T result, HttpResponse response) {
        result.progress.totalSize = response.getTotalSize();
        result.progress.completeSize = response.getCompleteSize();
    }
}
