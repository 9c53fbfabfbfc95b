/*
 * Holds one shared helper that launches KeepLiveActivity in a new task when the screen turns off,
 * and finishes whichever activity was registered through setActivity when the screen turns back
 * on.
 */
package com.taltedex.droidzou.newflashlightrevision.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.taltedex.droidzou.newflashlightrevision.activity.KeepLiveActivity;

import java.lang.ref.WeakReference;

/**
 * 保活帮助类
 */
public class ScreenActivityHelper {

	private Activity activity;
	private Context context;

	private static WeakReference<ScreenActivityHelper> instanceRef = null;

	private ScreenActivityHelper(Context context) {
		this.context = context;
	}

	/**
	 * Returns the weak reference rather than the helper, so callers must call get() and check for
	 * null; a new helper is built whenever the old one has been collected.
	 */
	public static WeakReference<ScreenActivityHelper> getInstance(Context context) {
		if (instanceRef == null || instanceRef.get() == null) {
			// The application context is kept instead of the caller's, so the helper never holds
			// an activity alive.
			instanceRef = new WeakReference<>(new ScreenActivityHelper(context.getApplicationContext()));
		}
		return instanceRef;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void finishActivity() {
		// setActivity must have been called first, because activity starts out null.
		activity.finish();
	}

	public void startKeepLiveActivity() {
		Intent intent = new Intent(context, KeepLiveActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
