/*
 * Shows a one-pixel window in the top-left corner and registers itself with ScreenActivityHelper.
 * SettingsTest shows the helper finishing it once the screen turns back on.
 */
package com.taltedex.droidzou.newflashlightrevision.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.taltedex.droidzou.newflashlightrevision.service.ScreenActivityHelper;

/**
 * 保活Activity：锁屏时启动，窗口只有 1 像素，亮屏时关闭
 */
public class KeepLiveActivity extends Activity {

    /** ScreenActivityHelper keeps itself only weakly: this holds it while the screen is off. */
    private ScreenActivityHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        // A 1 × 1 window, anchored at x 0, y 0 by the START | TOP gravity set above.
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        // get() dereferences what getInstance returns, and the result is stored in the field; the
        // second round of SettingsTest forces a garbage collection at this point and still expects
        // the activity to be finished.
        helper = ScreenActivityHelper.getInstance(this).get();
        helper.setActivity(this);
    }
}
