/*
 * Reacts to connectivity broadcasts by checking the active network and announcing connect or
 * disconnect on the MessageBus with fixed codes. On a connected Wi-Fi network with a logged-in
 * user, it also starts DeviceService with do_type 7.
 */
package com.taldania.finance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.base.manager.MessageBus;
import com.taldania.finance.service.DeviceService;
import com.taldania.finance.user.UserContext;

public class NetReceiver extends BroadcastReceiver{
    /**
     * Runtime class name, used as the log tag.
     */
    private String tag = getClass().getName();
    
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means there is no active network, and the check below treats it the same
        // as a disconnect.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if(info != null && info.isConnected()){
            //网络连接
            if(info.getState() == NetworkInfo.State.CONNECTED){
            	// Sent with no payload, so listeners can only tell connect from disconnect by this
            	// code versus 7777777.
            	MessageBus.getInstance().broadcastEmpty(6666666);
                if(info.getType() == ConnectivityManager.TYPE_WIFI){
                    Logger.debug(tag, "--> wifi connect...");
                    if(UserContext.isLoggedIn()){
                    	Intent intentService=new Intent(context, DeviceService.class);
                    	intentService.setAction("com.taldania.finance.action.device.SERVICE_TYPE");
                    	intentService.putExtra("do_type", 7);
                    	context.startService(intentService);
                    }
                }
            }
            // Logged for any connected network, even when the CONNECTED state check above did not
            // pass.
            Logger.debug(tag, "--> network connect...");
        }else{
            //网络断开
        	 MessageBus.getInstance().broadcastEmpty(7777777);
            Logger.debug(tag, "--> network disconnect...");
        }
    }

}
