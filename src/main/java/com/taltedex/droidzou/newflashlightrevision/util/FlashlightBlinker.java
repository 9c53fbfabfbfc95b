/*
 * Background thread that switches the torch on and off at a set period while holding a partial
 * wake lock, until stopBlinking is called.
 */
package com.taltedex.droidzou.newflashlightrevision.util;

import android.content.Context;

public class FlashlightBlinker extends Thread {
	
	public static boolean blinkEnabled = true;
	
	private int halfPeriod;
	
	private volatile boolean running = true;
	private Context context;
	
	public FlashlightBlinker(Context context, int period){
		this.context = context;
		// Half of each period is spent lit and half dark, so 1000 ms gives 500 ms on and 500 ms
		// off; integer division drops an odd millisecond.
		this.halfPeriod = period / 2;
	}
	
	public void setPeriod(int period){
		this.halfPeriod = period / 2;
	}
	
	public void stopBlinking(){
		running = false;
	}

	private void sleepQuietly(long time){
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void run() {
		SystemUtils.acquireWakeLock(context);
		// The flag is checked once per cycle, so a stop takes effect after the current dark half.
		// The wake lock is then released.
		while (running) {
			FlashlightController.turnOn(context);
			sleepQuietly(halfPeriod);
			FlashlightController.turnOff(context);
			sleepQuietly(halfPeriod);
		}
		SystemUtils.releaseWakeLock();
	}
}
