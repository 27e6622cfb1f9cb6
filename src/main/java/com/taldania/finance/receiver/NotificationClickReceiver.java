/*
 * Handles clicks on push notifications by reading the attached NotifyInfo, opening a screen chosen
 * by its status, and then reporting the click to the push SDK and the statistics tracker. Most
 * statuses go through routeNotify. It starts InitActivity when the app is not alive, saving the
 * info in AppSettings under NOTIFY_INFO, or MainActivity with the info as an extra when it is.
 * OFFLINE, MAINTAIN and SYSUPDATE are broadcast on the MessageBus to a live app instead, and OPT
 * and PUSH_MASS open their URL. Statuses that match no branch open nothing, but the click is still
 * reported.
 */
package com.taldania.finance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.taldania.finance.activity.AskActivity;
import com.taldania.finance.activity.InitActivity;
import com.taldania.finance.activity.MainActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.model.NotifyInfo;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.base.manager.MessageBus;
import com.igexin.sdk.PushManager;
import com.evsania.statissdk.tracking.StatisFacade;

public class NotificationClickReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null)
		{
			String action = intent.getAction();
			
			if ("notification_clicked".equals(action)) 
			{
	            // The same NotifyInfo feeds both the routing and the task and message ids for the
	            // feedback call below.
	            NotifyInfo ntInfo = (NotifyInfo)intent.getSerializableExtra("notifyInfo");
				handleNotify(context,ntInfo);
		        // Sent after the screen has been started; the returned flag is only logged.
		        final boolean result= PushManager.getInstance().sendFeedbackMessage(context,
		        		ntInfo.taskid, ntInfo.messageid,
		                90002);
		        
		        StatisFacade.trackEvent("AE00212", ntInfo.pushId);

				
		        Logger.info("NotificationClickReceiver", "个推点击数回调------->" + result);
			}

		}
	}



	private void handleNotify(Context context, NotifyInfo ntInfo) {
		String status = ntInfo.status;
		
		// Each comparison puts the constant first, so a null status matches no branch and no
		// screen opens.
		if("REFUSE".equals(status))
		{
			routeNotify(context, ntInfo);
		}
		else if("FILLQUESTION".equals(status))
		{
			// FILLQUESTION ignores whether the app is alive, and the CLEAR_TASK flag in openAsk
			// makes AskActivity replace any running screens.
			openAsk(context,false);
		}
		else if("QUESTIONEXPIRED".equals(status))
		{
			routeNotify(context,ntInfo);
		}
		else if("SUCCESS".equals(status))
		{
			routeNotify(context,ntInfo);
		}
		else if("WITHDRASUCCESS".equals(status))
		{
			routeNotify(context,ntInfo);
		}
		else if("WITHDRAWFAIL".equals(status))
		{
			routeNotify(context,ntInfo);
		}
		else if("REPAYMENTSUCCESS".equals(status))
		{
			routeNotify(context,ntInfo);
		}
		else if("REPAYMENTFAIL".equals(status))
		{
			routeNotify(context,ntInfo);
		}
		else if("REPAYMENT".equals(status))
		{
			routeNotify(context,ntInfo);
		}
		else if("OVERDUE".equals(status))
		{
			routeNotify(context,ntInfo);
		}
		else if("CREDICHANGE".equals(status))
		{
			routeNotify(context,ntInfo);
		}
		else if("CREDITPASSED".equals(status))
		{
			routeNotify(context,ntInfo);
		}
		else if("OFFLINE".equals(status))
		{
			// Inside a live app the info travels as message 1111111 on the bus. Otherwise the
			// steps of openInit are done inline.
			if(ActivityUtils.isAppAlive(context))
			{
				Message t_msg = new Message();
				t_msg.what     = 1111111;
				t_msg.obj      = ntInfo;
				
				MessageBus.getInstance().broadcastMessage(t_msg);
			}
			else
			{
				Intent intentLogout = new Intent(context,InitActivity.class);
				AppSettings.getInstance().put("NOTIFY_INFO", ntInfo);
				intentLogout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentLogout);
			}
		}
		else if("MAINTAIN".equals(status) || "SYSUPDATE".equals(status))
		{
			// Same split as OFFLINE, but with message code 2222222 and the openInit helper.
			if(ActivityUtils.isAppAlive(context))
			{
				Message t_msg = new Message();
				t_msg.what     = 2222222;
				t_msg.obj      = ntInfo;
				
				MessageBus.getInstance().broadcastMessage(t_msg);
			}
			else
			{
				openInit(context,ntInfo);
			}
		}
		else if("CASHSUCCESS".equals(status))
		{
			routeNotify(context,ntInfo);
		}
		else if("CASHFAIL".equals(status))
		{
			routeNotify(context,ntInfo);
		}
		else if("GETGOOD".equals(status))
		{
			routeNotify(context,ntInfo);
		}
		else if("GOODUSABLE".equals(status))
		{
			routeNotify(context,ntInfo);
		}
		else if("OPT".equals(status))
		{
			// When the app is not running, the URL is not opened directly, and the info goes
			// through InitActivity like routed statuses.
			if (!ActivityUtils.isAppAlive(context))
			{
				openInit(context,ntInfo);
			}
			else
			{
				openUrl(context, ntInfo);
			}
		}
		else if("PUSH_MASS".equals(status))
		{
			if (!ActivityUtils.isAppAlive(context))
			{
				openInit(context,ntInfo);
			}
			else
			{
				openUrl(context, ntInfo);
			}
		}


	}



	private void openAsk(Context context, boolean flag)
	{
		Intent selectionIntent =  new Intent(context, AskActivity.class);
		selectionIntent.putExtra("isFinish", flag);
		// NEW_TASK is required to start an activity from a receiver's non-activity context, and
		// CLEAR_TASK removes activities already in that task.
		selectionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(selectionIntent);
	}


	private void routeNotify(Context context, NotifyInfo ntInfo)
	{
		// The single decision point for most statuses: the app's liveness picks InitActivity or
		// MainActivity.
		if(!ActivityUtils.isAppAlive(context)) {
			openInit(context,ntInfo);
		} else {
			openMain(context,ntInfo);
		}
	}


	private void openInit(Context context, NotifyInfo ntInfo)
	{
		// Stored before the launch so InitActivity can read the info from settings, since no extra
		// is attached here.
		AppSettings.getInstance().put("NOTIFY_INFO", ntInfo);
		Intent intent = new Intent(context, InitActivity.class);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}


	private void openMain(Context context, NotifyInfo ntInfo)
	{
		Intent intent = new Intent(context,MainActivity.class);
		// Unlike openInit, the info is passed directly as a serializable extra under the same key
		// the click intent used.
		intent.putExtra("notifyInfo", ntInfo);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}


	private void openUrl(Context context,NotifyInfo ntInfo)
	{
		// An empty URL falls back to routeNotify, so an OPT or PUSH_MASS push without a URL opens
		// MainActivity instead.
		if(StringUtils.isNotEmpty(ntInfo.url)) {
			// Only the string "0" opens an external viewer via ACTION_VIEW, and any other value,
			// including null, loads the URL in WebActivity.
			if("0".equals(ntInfo.jumpInner))//应用外打开
			{
				Intent intent_web = new Intent();
				intent_web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent_web.setAction(android.content.Intent.ACTION_VIEW);
				intent_web.setData(Uri.parse(ntInfo.url));
				context.startActivity(intent_web);
			}
			else
			{
				Intent intent = new Intent(context,WebActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putString("url", ntInfo.url);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		} else {
			routeNotify(context, ntInfo);
		}
	}
	
	
}
