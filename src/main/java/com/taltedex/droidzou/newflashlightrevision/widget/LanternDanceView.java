/*
 * Lets the user change the hosting activity window's brightness with vertical swipes across this
 * layout, in 11 steps from 0.0 to 1.0. The constructor reads the system brightness setting, rounds
 * it to the nearest step as the starting point, and keeps the window's layout parameters. On each
 * move the touch is compared with the last accepted point. A mostly vertical movement of at least
 * 55 px changes the step and writes the new value to the window. A release within 20 px of the
 * press counts as a click.
 */
package com.taltedex.droidzou.newflashlightrevision.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class LanternDanceView extends RelativeLayout {

    private PointF downPoint = new PointF();    //保存用户手指落下时的坐标
    /**
     * Latest touch position, written at the start of every event before the action is handled.
     */
    private PointF curPoint = new PointF();
    /**
     * Last point at which a move was accepted; swipe distances are measured from here, not from
     * the press.
     */
    private PointF lastPoint = new PointF();
    /**
     * Attributes of the host activity's window, changed in place and applied again after each step
     * change.
     */
    private WindowManager.LayoutParams windowParams;
    private Context context;
    /**
     * Index equals the step, so brightnessSteps[step] is step / 10.
     */
    private float[] brightnessSteps = new float[]{0.0f, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f};
    /**
     * stepCount is the array length and bounds step from above.
     */
    private int stepCount = 11, step = 0;
    private int originBrightness;

    public LanternDanceView(Context context) {
        this(context, null);
    }

    public LanternDanceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LanternDanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Falls back to 255 when the setting is absent; it is read only once, at construction.
        originBrightness = Settings.System.getInt(this.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        // Maps system brightness 0..255 to the nearest tenth. For example, 128 → 0.502 → step = 5.
        if (originBrightness / 255.0f < 0.05f) {
            step = 0;
        } else if (originBrightness / 255.0f < 0.15f) {
            step = 1;
        } else if (originBrightness / 255.0f < 0.25f) {
            step = 2;
        } else if (originBrightness / 255.0f < 0.35f) {
            step = 3;
        } else if (originBrightness / 255.0f < 0.45f) {
            step = 4;

        } else if (originBrightness / 255.0f < 0.55f) {
            step = 5;

        } else if (originBrightness / 255.0f < 0.65f) {
            step = 6;

        } else if (originBrightness / 255.0f < 0.75f) {
            step = 7;

        } else if (originBrightness / 255.0f < 0.85f) {
            step = 8;

        } else if (originBrightness / 255.0f < 0.95f) {
            step = 9;

        } else {
            step = 10;
        }
        // The context must be an Activity, because it is cast to one here and again on each
        // brightness change.
        windowParams = ((Activity) context).getWindow().getAttributes();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        curPoint.x = event.getX();
        curPoint.y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Smaller moves are ignored and lastPoint is left as it was, so small moves add up
            // until one of the two thresholds is crossed.
            if (Math.abs(curPoint.x - lastPoint.x) >= 80 || Math.abs(curPoint.y - lastPoint.y) >= 55) {

                // Angle of the whole gesture from the press point, 0 for horizontal and 90 for
                // vertical; for example, dx 30 and dy 60 give about 63 degrees, which counts as
                // vertical.
                double angle = Math.atan2(Math.abs(curPoint.y - downPoint.y), Math.abs(curPoint.x - downPoint.x)) * 180 / Math.PI;
                if (angle > 45) {
                    // Each full 55 px is one step. For example, dy = 120 → 2 steps darker. The
                    // clamps keep step within 0..10, so brightnessSteps[step] stays in bounds.
                    if ((curPoint.y - lastPoint.y) > 0) {
                        //手向下滑动则亮度降低
                        step = step - (int) ((curPoint.y - lastPoint.y) / 55);
                        if (step < 0) {
                            step = 0;
                        }

                    } else {
                        //向上滑动则亮度增加
                        step = step - (int) ((curPoint.y - lastPoint.y) / 55);

                        // dy is negative on this branch, so subtracting dy / 55 raises step; for
                        // example, dy = -60 gives (int) -1.09 = -1, so one step brighter.
                        if (step > stepCount - 1) {
                            step = stepCount - 1;
                        }

                    }

                    // Sets the brightness of this window only, leaving the system setting
                    // unchanged.
                    windowParams.screenBrightness = brightnessSteps[step];
                    ((Activity) context).getWindow().setAttributes(windowParams);
                }
                // Updated even for a mostly horizontal move, so a later vertical move is measured
                // from here.
                lastPoint.x = curPoint.x;
                lastPoint.y = curPoint.y;
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint.x = event.getX();
            downPoint.y = event.getY();
            // curPoint already holds this press, so the first move is measured from the press
            // point.
            lastPoint.x = curPoint.x;
            lastPoint.y = curPoint.y;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A release more than 20 px from the press is not a click and instead clears the
            // pressed state of the third child, so the layout needs at least three children.
            if (isWithinDistance(Math.round(curPoint.x), Math.round(curPoint.y), Math.round(downPoint.x), Math.round(downPoint.y), 20))
                performClick();
            else
                getChildAt(2).setPressed(false);
        }

        // Consumes every event so that the move and up events keep arriving.
        return true;
    }


    /**
     * 判断两点之间的距离是否不超过指定的距离
     *
     * @param x        第一个点的x坐标
     * @param y        第一个点的y坐标
     * @param midX     第二个点的x坐标
     * @param midY     第二个点的y坐标
     * @param distance 允许偏差距离
     * @return 距离不超过 distance 时返回 true
     */
    private boolean isWithinDistance(int x, int y, int midX, int midY, int distance) {
        int disX = Math.abs((x - midX));
        int disY = Math.abs((y - midY));
        // Euclidean distance truncated to an int; for example, dx 12 and dy 16 give exactly 20,
        // which still counts as within a distance of 20.
        int disOfCenter = (int) Math.sqrt(Math.pow(disX, 2) + Math.pow(disY, 2));
        if (disOfCenter <= distance) {
            return true;
        }
        return false;
    }

}
