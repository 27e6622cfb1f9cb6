/*
 * Receives push SDK callbacks and turns JSON payloads into notifications and MessageBus messages.
 * onReceiveMessageData decodes the payload and hands it to handleRawMessage. That method routes by
 * the content status, either to notifyWithTag or to handleStatusMessage, and handleStatusMessage
 * in turn picks dispatchNotify or sendToHandler. Bus listeners get code 8888888 with the push id,
 * and codes 1111111 or 3333333 with a NotifyInfo. The ConfigStore flag is_has_notification is set
 * by notifyWithTag and by foreground dispatches. The client-id callback stores the device token,
 * and command results are only logged.
 */
package com.taldania.finance.service.getui;

import android.content.Context;
import android.os.Message;

import com.taldania.finance.helper.NotificationHelper2;
import com.taldania.finance.model.NotifyInfo;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.MessageBus;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.user.DefaultSettings;
import com.taldania.finance.user.UserContext;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiveService extends GTIntentService {
	/**
	 * In the background the NotifyInfo is broadcast under msgID, and a notification is shown
	 * unless msgID is 1111111. In the foreground only the notification is shown and the flag is
	 * set, with nothing broadcast. So an OFFLINE push reaches bus listeners in the background and
	 * the user in the foreground.
	 */
	private void dispatchNotify(Context context, NotifyInfo notifyInfo, String title, String text, int msgID) {

		if (!ActivityUtils.isAppInForeground(context)) {
			// 后台
			Message msg = new Message();
			msg.what = msgID;
			msg.obj = notifyInfo;
			MessageBus.getInstance().broadcastMessage(msg);
			if(msgID!= 1111111){
			NotificationHelper2.getInstance().showNotification(context, title, text, notifyInfo);
			}

		} else {
			// 前台
			NotificationHelper2.getInstance().showNotification(context, title, text, notifyInfo);
			ConfigStore.put("is_has_notification", Boolean.valueOf(true));
		}

	}

	/**
	 * Used for PUSH_MASS and OPT pushes: the push id goes out under 8888888 before the
	 * notification is shown, whatever the foreground state.
	 */
	private void notifyWithTag(Context context, NotifyInfo notifyInfo, String title, String text, String tag) {
		// event logic
		MessageBus.getInstance().broadcast(8888888, tag);

		// notification
		NotificationHelper2.getInstance().showNotification(context, title, text, notifyInfo);
		ConfigStore.put("is_has_notification", Boolean.valueOf(true));
	}

	/**
	 * Needs title and text, plus a content object with status, type, desc, userId and pushId. A
	 * missing key throws JSONException, which is caught at the end, so the push is dropped.
	 * Statuses other than MAINTAIN, SYSUPDATE and PUSH_MASS are handled only when the logged-in
	 * account id equals userId, so pushes for another account are ignored.
	 */
	private void handleRawMessage(Context context, String in, String taskID, String messageID, int msgID) {
		Message msg = Message.obtain();
		msg.what = msgID;
		msg.obj = in;

		Logger.debug("GTIntentService", "-->" + in);
		try {
			JSONObject body = new JSONObject(in);
			String title = body.getString("title");
			String text = body.getString("text");

			JSONObject content = body.getJSONObject("content");
			String status = content.getString("status");
			String type = content.getString("type");
			String desc = content.getString("desc");
			String userId = content.getString("userId");
			String pushId = content.getString("pushId");

			// jumpInner and url are optional with empty defaults, and only the notifyWithTag paths
			// copy them onto the NotifyInfo.
			String jumpInner = content.has("jumpInner")?content.getString("jumpInner"):"";
			String url = content.has("url")?content.getString("url"):"";
			if ("MAINTAIN".equals(status) || "SYSUPDATE".equals(status)) {
				handleStatusMessage(context, userId, title, text, status, type, desc, pushId, taskID, messageID);
			}
			else if ("PUSH_MASS".equals(status)) {
				NotifyInfo notifyInfo = new NotifyInfo(userId, status, type, desc, pushId, taskID, messageID);
				notifyInfo.jumpInner = jumpInner;
				notifyInfo.url = url;
				notifyWithTag(context, notifyInfo, title, text, pushId);
			} else if (UserContext.isLoggedIn() && UserContext.getUser() != null &&
					!StringUtils.isEmpty(UserContext.getUser().getAccountId()) &&
					UserContext.getUser().getAccountId().equals(userId)) {
				if ("OPT".equals(status)) {
					NotifyInfo notifyInfo = new NotifyInfo(userId, status, type, desc, pushId, taskID, messageID);
					notifyInfo.jumpInner = jumpInner;
					notifyInfo.url = url;
					notifyWithTag(context, notifyInfo, title, text, pushId);
				} else {
					// Any other status for this account, for example OFFLINE or OFFLINEALL, goes
					// through the status table below.
					handleStatusMessage(context, userId, title, text, status, type, desc, pushId, taskID, messageID);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void sendToHandler(NotifyInfo notifyInfo, int msgID) {
		Message msg = new Message();
		msg.what = msgID;
		msg.obj = notifyInfo;
		MessageBus.getInstance().broadcastMessage(msg);
	}

	/**
	 * 处理客户端与GeTui相关的状态信息
	 */
	void handleStatusMessage(Context context, String userId, String title, String text, String status, String type,
			String desc, String pushId, String taskId, String messageId) {
		// Sent for every status, including MAINTAIN, which does nothing beyond this broadcast.
		MessageBus.getInstance().broadcast(8888888, pushId);

		NotifyInfo notify = new NotifyInfo(userId, status, type, desc, pushId, taskId, messageId);
		// OFFLINE goes through dispatchNotify with 1111111, and OFFLINEALL only broadcasts that
		// same code. Any other status, such as SYSUPDATE, uses 3333333, which also shows a
		// notification in the background.
		if (status.equals("OFFLINE")) {
			dispatchNotify(context, notify, title, text, 1111111);
		} else if (status.equals("MAINTAIN")) {

		}
		else if (status.equals("OFFLINEALL")) {
			sendToHandler(notify, 1111111);
		} else {
			dispatchNotify(context, notify, title, text, 3333333);
		}
	}

	@Override
	public void onReceiveClientId(Context context, String clientId) {
		Logger.info("GTIntentService", "onReceiveClientId -> clientid = " + clientId);
		// The client id is stored before the broadcast, so receivers of 268435479 can read
		// DefaultSettings.deviceToken.
		DefaultSettings.deviceToken = clientId;
		MessageBus.getInstance().broadcastEmpty(268435479);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        if (payload == null) {
            Logger.debug("GTIntentService", "receiver payload = null");
        } else {
            String taskid = msg.getTaskId();
            String messageid = msg.getMessageId();
            // new String uses the platform default charset, which is UTF-8 on Android.
            String data = new String(payload);
            handleRawMessage(context, data, taskid, messageid, 0);
        }
        Logger.verbose("GTIntentService", "----------------------------------------------------------------------------------------------");
    }

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		Logger.info("GTIntentService", "-->onReceiveOnlineState-->" + online);

	}

	@Override
	public void onReceiveServicePid(Context context, int pid){

	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		Logger.debug("GTIntentService", "-->onReceiveCommandResult");
		int action = cmdMessage.getAction();

		// The casts rely on the SDK sending these subclasses for action codes 10009 and 10006;
		// other actions only get the log line above.
		if (action == 10009) {
			SetTagCmdMessage tag = (SetTagCmdMessage) cmdMessage;
			logSetTagResult(tag);
		} else if (action == 10006) {
			FeedbackCmdMessage feedback = (FeedbackCmdMessage) cmdMessage;
			logFeedbackResult(feedback);
		}
	}

	/**
	 * Writes every feedback field into one multi-line debug entry; nothing is stored or forwarded.
	 */
	private void logFeedbackResult(FeedbackCmdMessage feedback) {
		String appid = feedback.getAppid();
		String taskid = feedback.getTaskId();
		String actionid = feedback.getActionId();
		String result = feedback.getResult();
		long timestamp = feedback.getTimeStamp();
		String cid = feedback.getClientId();

		Logger.debug("GTIntentService", "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid + "\nresult = " + result
				+ "\ncid = " + cid + "\ntimestamp = " + timestamp);
	}

	/**
	 * Maps the SDK's code string to a Chinese explanation that is only logged; for example "20003"
	 * gives the duplicate-tag message and "0" gives success.
	 */
	private void logSetTagResult(SetTagCmdMessage tag) {
		String sn = tag.getSn();
		String code = tag.getCode();
		String text = "设置标签失败, 未知异常";

		// Unlisted, null or non-numeric codes keep the default failure text.
		switch (StringUtils.isNumeric(code) ? Integer.valueOf(code) : -1) {
		case 0:
			text = "设置标签成功";
			break;
		case 20001:
			text = "设置标签失败, tag数量过大, 最大不能超过200个";
			break;
		case 20002:
			text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
			break;
		case 20003:
			text = "设置标签失败, 标签重复";
			break;
		case 20004:
			text = "设置标签失败, 服务未初始化成功";
			break;
		case 20005:
			text = "设置标签失败, 未知异常";
			break;
		case 20006:
			text = "设置标签失败, tag 为空";
			break;
		case 20008:
			text = "还未登陆成功";
			break;
		case 20009:
			text = "该应用已经在黑名单中,请联系售后支持!";
			break;
		case 20010:
			text = "已存 tag 超过限制";
			break;
		default:
			break;
		}
		Logger.debug("GTIntentService", "settag result sn = " + sn + ", code = " + code + ", text = " + text);
	}
}
