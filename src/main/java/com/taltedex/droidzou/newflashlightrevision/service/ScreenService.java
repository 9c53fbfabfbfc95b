/*
 * Long-running service that owns a ScreenReceiverManager. When the screen turns off, it asks the
 * shared ScreenActivityHelper to start the keep-live activity; when the screen turns on, it asks
 * the helper to finish it. The receiver is created in onCreate and unregistered in onDestroy.
 */
package com.taltedex.droidzou.newflashlightrevision.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 开启保活的Service
 */
public class ScreenService extends Service {

	protected ScreenReceiverManager receiverManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Guards against registering a second receiver on this instance.
		if (receiverManager == null) {
			receiverManager = new ScreenReceiverManager(this);
			receiverManager.setListener(new ScreenReceiverManager.ScreenListener() {
				@Override
				public void onScreenOn() {
					// A null result means the helper was collected, so the event is skipped.
					ScreenActivityHelper helper = ScreenActivityHelper.getInstance(ScreenService.this).get();
					if (helper != null) {
						helper.finishActivity();
					}
				}

				@Override
				public void onScreenOff() {
					ScreenActivityHelper helper = ScreenActivityHelper.getInstance(ScreenService.this).get();
					if (helper != null) {
						helper.startKeepLiveActivity();
					}
				}
			});
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiverManager != null) {
			receiverManager.unregister();
			// The field is cleared so a repeated onDestroy cannot unregister twice.
			receiverManager = null;
		}
	}

}
