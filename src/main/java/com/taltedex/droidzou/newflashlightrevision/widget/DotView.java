/*
 * Draws a ring of 25 small ovals and colours those whose index is up to the progress value in one
 * colour and the rest in another. onSizeChanged derives the ring size from the smaller side of the
 * view. onDraw rotates the canvas one step at a time, so every oval is drawn at the same local
 * position. Every fourth oval is drawn larger, and setProgress stores the value and requests a
 * redraw.
 */
package com.taltedex.droidzou.newflashlightrevision.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class DotView extends View {

    /**
     * Half of the smaller side in pixels, set in onSizeChanged; onDraw translates to (radius,
     * radius), which is the centre when the view is square.
     */
    private int radius;
    private Paint paint;
    protected RectF bounds;
    private int progress;
    /**
     * angleStep is the number of degrees between neighbouring ovals, and baseRadius is the inner
     * radius of the ring, 10 dp inside radius.
     */
    private float angleStep, baseRadius;

    private float smallDotWidth, smallDotOffset, smallDotHalfHeight;
    private float bigDotWidth, bigDotOffset, bigDotHalfHeight;

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 设置点亮到第几个圆点，序号不大于 progress 的圆点显示为点亮颜色
     *
     * @param progress 点亮的最后一个圆点序号，-1 表示全部未点亮
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        bounds = new RectF();
        // 25 ovals at 5.5 degrees apart span 24 × 5.5 = 132 degrees from the first to the last.
        angleStep = 5.5f;
        smallDotWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
        smallDotHalfHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, context.getResources().getDisplayMetrics());
        smallDotOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.5f, context.getResources().getDisplayMetrics());
        bigDotWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
        bigDotHalfHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, context.getResources().getDisplayMetrics());
        bigDotOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, context.getResources().getDisplayMetrics());
        // -1 leaves all 25 ovals unlit until setProgress is called.
        progress = -1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // For example, a 300 × 200 px view gives radius 100.
        radius = w <= h ? w / 2 : h / 2;
        baseRadius = radius - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(radius, radius);
        // Starts the arc 24 degrees clockwise from the positive x axis, so the last oval sits at
        // 24 + 132 = 156 degrees.
        canvas.rotate(24);

        for (int i = 0; i < 25; i++) {

            if (i <= progress) {
                paint.setColor(0xFFFCDBB6);
            } else {
                paint.setColor(0xFF208198);

            }
            // Indices 0, 4, 8, 12, 16, 20 and 24 get the big oval, seven in all.
            if (i % 4 == 0) {
                // Each oval lies on the local x axis just outside baseRadius and is centred on it
                // vertically, so the current canvas rotation places it on the ring.
                bounds.set(baseRadius + bigDotOffset, -bigDotHalfHeight, baseRadius + bigDotOffset + bigDotWidth, bigDotHalfHeight);
            } else {
                bounds.set(baseRadius + smallDotOffset, -smallDotHalfHeight, baseRadius + smallDotOffset + smallDotWidth, smallDotHalfHeight);
            }
            canvas.drawOval(bounds, paint);
            canvas.rotate(angleStep);
        }
        canvas.rotate(-angleStep);
    }

}
