/*
 * Flashes SOS in Morse while holding a wake lock, looping PATTERN until stopSos. Code 1 is a 200
 * ms flash plus 200 ms gap, 3 is a 600 ms flash plus 600 ms gap, and 2 adds a 600 ms pause. One
 * pass of the 12 codes gives three short flashes, three long flashes, then three short flashes.
 */
package com.taltedex.droidzou.newflashlightrevision.util;

import android.content.Context;

public class SosThread extends Thread {
	private final int[] PATTERN = {1, 1, 1, 2, 3, 3, 3, 2, 1, 1, 1 ,2};
	private final int shortDelay = 200;
	private final int longDelay = 600;
	private final int pauseDelay = 600;
	private volatile boolean running = true;
	private Context context;

	public SosThread (Context context) {
		this.context = context;
	}

	@Override
	public void run () {
		SystemUtils.acquireWakeLock(context);
		int step = 0;
		while (running) {
			playStep(PATTERN[step]);
			step++;
			// Wraps back to index 0 after the twelfth code, so the signal repeats.
			step = step % PATTERN.length;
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

	private void playStep (int step) {
		switch (step) {
			case 1:
				boolean success = FlashlightController.turnOn(context);
				// If the light fails to turn on or stopping was requested, it forces the light off
				// and skips both pauses, so a stop takes effect without waiting out the delays.
				if (!success || !running) {
					FlashlightController.turnOff(context);
					break;
				}
				pause(shortDelay);

				success = FlashlightController.turnOff(context);
				// The trailing gap is skipped after a stop or a failed turnOff, shortening the
				// wait before the loop sees the flag.
				if (success && running) {
					pause(shortDelay);
				}
				break;
			case 2:
				pause(pauseDelay);
				break;
			case 3:
				success = FlashlightController.turnOn(context);
				if (!success || !running) {
					FlashlightController.turnOff(context);
					break;
				}
				pause(longDelay);

				success = FlashlightController.turnOff(context);
				if (success && running) {
					pause(longDelay);
				}
				break;
			default:
				break;
		}
	}

	public void stopSos () {
		running = false;
	}
}
