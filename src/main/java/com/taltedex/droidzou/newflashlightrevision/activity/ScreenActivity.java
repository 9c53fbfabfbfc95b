/*
 * Fills the screen with a light colour; each click on the lantern view moves to the next of four
 * tints, wrapping from the last back to white.
 */
package com.taltedex.droidzou.newflashlightrevision.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.doudou.cartoon.flashlight.R;

/**
 * 屏幕补光：上下滑动调节亮度，点击切换颜色
 */
public class ScreenActivity extends Activity implements View.OnClickListener {

    private static final int[] COLORS = {0xFFFFFFFF, 0xFFFFF3C0, 0xFFC8E6FF, 0xFFFFD0D0};
    private int colorIndex = 0;
    private View lanternView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        lanternView = findViewById(R.id.lantern_view);
        lanternView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Index 0 is never painted by this code, so the first click shows the second colour; until
        // then the layout's own background shows.
        colorIndex = (colorIndex + 1) % COLORS.length;
        lanternView.setBackgroundColor(COLORS[colorIndex]);
    }
}
