/*
 * Blinks the flashlight in a loop, on for onDelay ms and off for offDelay ms, holding a wake lock
 * until stopBlinking clears the flag.
 */
package com.taltedex.droidzou.newflashlightrevision.util;

import android.content.Context;

public class BlinkThread extends Thread {
	private volatile int onDelay, offDelay;
	private volatile boolean running = true;
	private Context context;

	public BlinkThread (Context context, int onDelay, int offDelay) {
		this.onDelay = onDelay;
		this.offDelay = offDelay;
		this.context = context;
	}

	/**
	 * The delays are volatile and reread every cycle, so a new interval takes effect at the next
	 * pause.
	 */
	public void setInterval (int interval) {
		this.onDelay = this.offDelay = interval;
	}

	@Override
	public void run () {
		SystemUtils.acquireWakeLock(context);
		// The flag is checked only after the off phase, so the loop always ends with the light
		// off, up to onDelay + offDelay ms after stopBlinking.
		while (running) {
			FlashlightController.turnOn(context);
			pause(onDelay);
			FlashlightController.turnOff(context);
			pause(offDelay);
		}
		SystemUtils.releaseWakeLock();
	}

	private void pause (long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void stopBlinking () {
		running = false;
	}
}
