/*
 * Plays a tap sound and marks each touch-down with a bitmap, keeping the last four positions on
 * screen. The sound is loaded into a SoundPool in the constructor and released when the view
 * leaves its window. touchXs and touchYs are parallel lists kept in step by index, and onDraw
 * centres the bitmap on each stored point.
 */
package com.taltedex.droidzou.newflashlightrevision.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import com.doudou.cartoon.flashlight.R;

import java.util.ArrayList;

public class SoundTapView extends View {

    /**
     * Maps key 1 to the sample id returned by SoundPool.load, and playTapSound looks it up by that
     * key.
     */
    private SparseIntArray soundIds = new SparseIntArray();
    private SoundPool soundPool;

    private ArrayList<Float> touchXs;
    private ArrayList<Float> touchYs;

    private Bitmap dotBitmap;
    /**
     * Number of stored points, equal to the size of each list.
     */
    private int tapCount = 0;

    public SoundTapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setKeepScreenOn(true);
        setFocusable(true);
        setLongClickable(true);

        // Up to 5 sounds can play at once, on the music stream.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
        soundIds.put(1, soundPool.load(context, R.raw.cfokwowbfv, 1));
        dotBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.broken10);
        touchXs = new ArrayList<>();
        touchYs = new ArrayList<>();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                playTapSound();
                touchXs.add(event.getX());
                touchYs.add(event.getY());

                // 最多保留最近 4 次点击的位置
                if (tapCount == 4) {
                    // Index 0 is the oldest point; on the fifth tap the lists briefly hold five
                    // points and then four.
                    touchXs.remove(0);
                    touchYs.remove(0);
                    tapCount--;
                }
                tapCount++;
                invalidate();

                break;

        }
        // Passing the event to the superclass keeps the normal click and long-click handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < touchXs.size(); i++) {
            // Subtracting half the bitmap's size centres it on the touch point.
            canvas.drawBitmap(dotBitmap, touchXs.get(i) - dotBitmap.getWidth() / 2, touchYs.get(i) - dotBitmap.getHeight() / 2, null);
        }
    }

    public void playTapSound() {
        soundPool.play(soundIds.get(1), 1, 1, 0, 0, 1);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        soundPool.release();
    }
}
