/*
 * Thread that sends message 3 to the given handler and then sleeps for interval milliseconds,
 * repeating until stopTicker is called. The first message goes out at once.
 */
package com.taltedex.droidzou.newflashlightrevision.util;

import android.os.Handler;

/**
 * 每隔interval毫秒触发一次Handler message
 */
public class MessageTicker extends Thread {
	
	private Handler handler;
	private int interval;
	
	private volatile boolean running=true;
	
	public MessageTicker(Handler handler, int interval){
		this.handler = handler;
		this.interval = interval;
	}
	
	public void setInterval(int interval){
		this.interval = interval;
	}
	
	public void stopTicker(){
		running = false;
	}
	
	@Override
	public void run() {
		while(running){
			// The handler decides what message 3 means and runs it on its own thread.
			handler.sendEmptyMessage(3);
			sleepQuietly(interval);
		}
	}

	private void sleepQuietly(long time){
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
}
