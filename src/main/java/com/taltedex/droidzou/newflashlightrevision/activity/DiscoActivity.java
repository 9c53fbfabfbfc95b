/*
 * Flashes the screen through a fixed colour cycle. A MessageTicker is given the handler and
 * INTERVAL, and each message with what 3 paints the next colour. If FlashlightBlinker.blinkEnabled
 * is set, a blinker also runs with twice that interval. Both are started in onCreate and stopped
 * in onDestroy.
 */
package com.taltedex.droidzou.newflashlightrevision.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.doudou.cartoon.flashlight.R;
import com.taltedex.droidzou.newflashlightrevision.util.FlashlightBlinker;
import com.taltedex.droidzou.newflashlightrevision.util.MessageTicker;

/**
 * 迪斯科：每次 MessageTicker 的消息换一种颜色，闪光灯同时闪烁
 */
public class DiscoActivity extends Activity {

    private static final int INTERVAL = 300;
    private static final int[] COLORS = {0xFFFF1744, 0xFF00E676, 0xFF2979FF, 0xFFFFEA00, 0xFFD500F9};
    private int colorIndex = 0;
    private View discoView;
    private MessageTicker ticker;
    private FlashlightBlinker blinker;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 3) {
                discoView.setBackgroundColor(COLORS[colorIndex]);
                // Wraps after the last entry: with five colours, index 4 becomes (4 + 1) % 5 = 0,
                // back to the first.
                colorIndex = (colorIndex + 1) % COLORS.length;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disco);
        discoView = findViewById(R.id.disco_view);
        ticker = new MessageTicker(handler, INTERVAL);
        ticker.start();
        if (FlashlightBlinker.blinkEnabled) {
            // Receives 300 * 2 = 600, two colour steps.
            blinker = new FlashlightBlinker(this, INTERVAL * 2);
            blinker.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ticker.stopTicker();
        // blinker stays null when blinking was disabled at creation, hence the check.
        if (blinker != null) {
            blinker.stopBlinking();
        }
    }
}
