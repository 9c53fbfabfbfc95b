/*
 * Registers one receiver for screen-on and screen-off broadcasts and forwards each one to the
 * ScreenListener. setListener stores the listener and then registers the receiver, so no broadcast
 * can arrive before a listener exists. unregister must be called before the context goes away.
 */
package com.taltedex.droidzou.newflashlightrevision.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 注册和销毁广播
 */
public class ScreenReceiverManager {

	private Context context;
	private ScreenReceiver receiver;

	public ScreenReceiverManager(Context context) {
		this.context = context;
		receiver = new ScreenReceiver();
	}

	private ScreenListener listener;

	public void setListener(ScreenListener listener) {
		this.listener = listener;
		registerScreenReceiver();
	}

	private void registerScreenReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// Screen on and off broadcasts only reach receivers registered in code, which is why
		// registration happens at runtime here.
		context.registerReceiver(receiver,filter);
	}

	/**
	 * 取消注册
	 */
	public void unregister() {
		context.unregisterReceiver(receiver);
	}

	private class ScreenReceiver extends BroadcastReceiver {

		private String lastAction = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other action is ignored; only these two actions are in the filter.
			lastAction = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {
				listener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
				listener.onScreenOff();
			}
		}
	}

	interface ScreenListener {

		/**
		 * 屏幕打开
		 */
		void onScreenOn();

		/**
		 * 屏幕关闭
		 */
		void onScreenOff();
	}
}
