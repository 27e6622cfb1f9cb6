/*
 * Process-wide singleton that fans integer-coded messages out to every registered Handler. Base
 * screens add their handler in onCreate and remove it in onDestroy, and presenters post to it
 * through BaseNotifier.
 */
package com.taldania.finance.platform.base.manager;

import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Vector;

public class MessageBus {

	private static MessageBus instance = null;
	
	/**
	 * Vector makes each add, remove and toArray call synchronized.
	 */
	private List<Handler> handlers = new Vector<Handler>();
	
	private MessageBus() {
		
	}
	
	public static MessageBus getInstance() {
		if(instance == null)  {
			instance = new MessageBus();
		}
		return instance;
	}
	
	public void broadcastEmpty(int what) {
		for(Handler handler : handlers) {
			handler.sendEmptyMessage(what);
		}
	}
	
	public void broadcastEmptyDelayed(int what , long delayMillis) {
		for(Handler handler : handlers) {
			handler.sendEmptyMessageDelayed(what, delayMillis);
		}
	}
	
	public void broadcast(int what , Object object) {
		Message message = new Message();
		message.obj = object;
		message.what = what;
		broadcastMessage(message);
	}
	
	public void addHandler(Handler handler) {
		handlers.add(handler);
	}
	
	public void broadcastMessage(Message message) {
		// It loops over a snapshot array and gives each handler its own Message.obtain copy,
		// because one Message object can sit in only one queue at a time.
		for(Handler handler : handlers.toArray(new Handler[0])) {
			handler.sendMessage(Message.obtain(message));
		}
	}
	
	public void removeMessages(int what) {
		for(Handler handler : handlers) {
			handler.removeMessages(what);
		}
	}
	
	public void removeHandler(Handler handler){
		handlers.remove(handler);
	}
}
