package com.taldania.finance.platform.base.notify;

/**
 * What every presenter ("service") offers: it answers by posting on the MessageBus. Presenter
 * interfaces extend it and are looked up with ServiceRegistry.get.
 */
public interface Notifier {

	void postMessage(int what, Object object);

	void postEmptyMessage(int what);
}
