/*
 * Shows short toasts through one shared Toast with a custom layout, anchored bottom-center 70dp
 * above the screen edge. The Toast is built once and only its text changes afterwards.
 */
package com.taltedex.droidzou.newflashlightrevision.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.doudou.cartoon.flashlight.R;

/**
 * Toast 单例工具类，位于屏幕底部上方 70dp 处
 */
public class ToastUtil {
    private static Toast toast = null;
    private static TextView textView = null;

    /**
     * Double-checked locking builds the Toast and TextView once. It uses the application context,
     * so the cached objects do not keep a caller's Activity alive.
     */
    private static void ensureToast (Context context) {
        if (toast == null || textView == null) {
            synchronized (ToastUtil.class) {
                if (toast == null || textView == null) {
                    LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
                    View container = inflater.inflate(R.layout.toast_view, null);
                    textView = (TextView) container.findViewById(R.id.toast_text);
                    toast = new Toast(context.getApplicationContext());
                    // Converts 70dp to pixels: at density 3.0 the y offset is 210 px.
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, Math.round(70 * context.getResources().getDisplayMetrics().density));
                    toast.setView(container);
                }
            }
        }
    }

    /**
     * Because the Toast instance is reused, a call while a toast is still visible replaces its
     * text instead of queueing a second toast.
     */
    public static void showToast (Context context, String text) {
        ensureToast(context);
        textView.setText(text);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
