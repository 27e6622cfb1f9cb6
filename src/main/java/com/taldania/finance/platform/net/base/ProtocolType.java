package com.taldania.finance.platform.net.base;

/**
 * Holder of the events a request reports to its {@link ResponseListener}.
 */
public class ProtocolType {

	public enum ResponseEvent {
		START, PROGRESS, SUCCESS, ERROR, CANCEL, NO_NETWORK;

		/** True for the events that end a request: SUCCESS, ERROR, CANCEL and NO_NETWORK. */
		public static boolean isFinish(ResponseEvent event) {
			return event == SUCCESS || event == ERROR || event == CANCEL || event == NO_NETWORK;
		}
	}
}
