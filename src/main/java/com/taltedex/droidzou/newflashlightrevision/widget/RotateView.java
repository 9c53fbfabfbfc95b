/*
 * Arranges twelve child views around a dial and turns touches into flashlight control events for a
 * ControlListener. On the first measure, bindViews looks up the children by index, places the
 * icons on a circle of 130 dp, shows the current state and may switch the light on. A touch either
 * presses the central toggle or turns the dial image, and on release the dial snaps to one of 25
 * levels shown by the DotView. isOn, currentType and level are shared by the touch, snap and click
 * paths and passed on to the listener.
 */
package com.taltedex.droidzou.newflashlightrevision.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.doudou.cartoon.flashlight.R;

/**
 * The toggle and every mode icon share the single onClick below.
 */
public class RotateView extends FrameLayout implements View.OnClickListener {

    /**
     * The modes the control can report; only FLASH, REACTION, SOS and FIX_FLASH are selected by
     * buttons here.
     */
    public enum ControlType {
        UI_TYPE_BROKEN,
        UI_TYPE_SCREEN,
        UI_TYPE_FLASH,
        UI_TYPE_REACTION,
        UI_TYPE_SOS,
        UI_TYPE_DISCO,
        UI_TYPE_FIX_FLASH
    }

    /**
     * Receives each user action from the dial, called on the same touch or click that caused it.
     */
    public interface ControlListener {

        void onPreviousClick();

        void onNextClick();

        void onDiscoClick();

        void onModeStopped(ControlType type);       // 关闭工作模式

        void onModeStarted(ControlType type, int mode);    // 开启工作模式

        void onLevelChanged(int level); // 档位变化

    }

    // 变量们
    private ControlType currentType;

    /**
     * Whether the light is on; only the toggle branch of onClick flips it.
     */
    private boolean isOn;

    /**
     * Set by a down in the dial ring and cleared on up or cancel; isTogglePressed works the same
     * way for the centre square.
     */
    private boolean isRotating;
    private boolean isTogglePressed;
    /**
     * Dial angle in degrees, kept within 108..252 while dragging; the start value -180 looks the
     * same as 180, the level-12 angle.
     */
    private float dialRotation;
    /**
     * Selected level 0..24; 12 matches the starting dial angle.
     */
    private int level;

    /**
     * Previous touch point; each move turns the dial by the angle between this point and the new
     * one.
     */
    private float lastTouchX, lastTouchY;

    /**
     * dialBounds is the 50–250 dp square and toggleBounds is the 100–200 dp square inside it. A
     * touch in toggleBounds presses the toggle. A touch in dialBounds but outside toggleBounds
     * turns the dial.
     */
    protected RectF dialBounds, toggleBounds;
    /**
     * Radius of the icon circle in pixels, 130 dp.
     */
    protected float radius;

    // Views
    private ImageView toggleButton;
    private DotView dotView;
    private ImageView dialImage;

    private ImageView flashIcon;
    private ImageView nextButton;
    private ImageView flashModeButton;
    private ImageView reactionModeButton;
    private ImageView sosModeButton;
    private ImageView discoButton;
    private ImageView fixFlashModeButton;

    private ControlListener listener;


    public RotateView(Context context) {
        this(context, null);
    }

    public RotateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Must be set before the first measure when the start-light preference is on, because
     * bindViews then calls onClick, which calls the listener.
     */
    public void setClickListener(ControlListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        // Only the children draw; the layout itself paints nothing.
        setWillNotDraw(true);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, context.getResources().getDisplayMetrics());
        float l = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
        dialBounds = new RectF(l, l, l * 5, l * 5);
        float r = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics());
        toggleBounds = new RectF(r, r, r * 2, r * 2);
        dialRotation = -180f;
        level = 12;
        // Flash mode is preselected, and bindViews shows its icon as active.
        currentType = ControlType.UI_TYPE_FLASH;
    }


    /**
     * Relies on the child order dial, toggle, DotView and then nine icons; a different order fails
     * the casts or wires the wrong views.
     */
    private void bindViews() {
        dialImage = (ImageView) getChildAt(0);
        toggleButton = (ImageView) getChildAt(1);
        dotView = (DotView) getChildAt(2);
        flashIcon = (ImageView) getChildAt(3);
        nextButton = (ImageView) getChildAt(4);
        flashModeButton = (ImageView) getChildAt(5);
        reactionModeButton = (ImageView) getChildAt(6);
        sosModeButton = (ImageView) getChildAt(7);
        discoButton = (ImageView) getChildAt(8);
        fixFlashModeButton = (ImageView) getChildAt(9);
        ImageView screenMode = (ImageView) getChildAt(10);
        ImageView brokenMode = (ImageView) getChildAt(11);

        flashIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        flashModeButton.setOnClickListener(this);
        reactionModeButton.setOnClickListener(this);
        sosModeButton.setOnClickListener(this);
        discoButton.setOnClickListener(this);
        fixFlashModeButton.setOnClickListener(this);

        // 36° 和 72° 方向上的偏移
        final float cos36 = (float) (radius * Math.cos(Math.PI / 5));
        final float sin36 = (float) (radius * Math.sin(Math.PI / 5));
        final float cos72 = (float) (radius * Math.cos(Math.PI / 5 * 2.0));
        final float sin72 = (float) (radius * Math.sin(Math.PI / 5 * 2.0));

        // Each icon is shifted by radius plus or minus a cosine and a sine, placing the icons on a
        // circle around (radius, radius) from their laid-out spot: flashIcon at the left end, the
        // next four 36 degrees apart across the top, disco at the right end and fixFlash at the
        // bottom.
        flashIcon.setTranslationY(radius);
        nextButton.setTranslationX(radius - cos36);
        nextButton.setTranslationY(radius - sin36);
        flashModeButton.setTranslationX(radius - cos72);
        flashModeButton.setTranslationY(radius - sin72);
        reactionModeButton.setTranslationX(radius + cos72);
        reactionModeButton.setTranslationY(radius - sin72);
        sosModeButton.setTranslationX(radius + cos36);
        sosModeButton.setTranslationY(radius - sin36);
        discoButton.setTranslationX(radius * 2);
        discoButton.setTranslationY(radius);
        fixFlashModeButton.setTranslationX(radius);
        fixFlashModeButton.setTranslationY(radius * 2);

        // 2π/15 radians is 24 degrees, so screenMode sits 24 degrees below the right end of the
        // circle.
        final float cos24 = (float) (radius * Math.cos(Math.PI * 2 / 15));
        final float sin24 = (float) (radius * Math.sin(Math.PI * 2 / 15));

        screenMode.setTranslationX(radius + cos24);
        screenMode.setTranslationY(radius + sin24);

        // brokenMode mirrors screenMode below the left end, at the same height but with a 105 dp
        // horizontal radius.
        float brokenRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105, getResources().getDisplayMetrics());
        brokenMode.setTranslationX(radius - (float) (brokenRadius * Math.cos(Math.PI * 2 / 15)));
        brokenMode.setTranslationY(radius + sin24);

        // Shows the starting dial angle and level before any touch.
        dialImage.setRotation(dialRotation);
        dotView.setProgress(level);

        // Only the current mode's icon gets its open image here; the other icons keep the images
        // from the layout.
        activateIcon(currentType);
        SharedPreferences sp = getContext().getSharedPreferences("flashlight_preferences", Context.MODE_PRIVATE);
        // Defaults to true, so without a saved preference the light switches on here and the
        // listener gets onModeStarted.
        if (sp.getBoolean("settingStartLight", true)) {
            onClick(toggleButton);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // fixFlashModeButton is the last field bindViews assigns, so a non-null value means
        // binding already ran; this runs it once, on the first measure, when the children exist.
        if (fixFlashModeButton == null) {
            bindViews();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                // A down outside dialBounds sets neither flag, so the rest of that gesture does
                // nothing; the toggle test comes second because toggleBounds lies inside
                // dialBounds.
                if (isInsideDialRect(lastTouchX, lastTouchY)) {
                    if (isInsideToggleRect(lastTouchX, lastTouchY)) {
                        isTogglePressed = true;
                    } else {
                        isRotating = true;
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (isRotating) {
                    final float centerX = getWidth() / 2;
                    final float centerY = getHeight() / 2;
                    final float currentX = event.getX();
                    final float currentY = event.getY();
                    // 两条线，一条向量AB，另一条向量PA，看两条向量的叉积大于0还是小于0即可得到旋转方向
                    final float delta = computeAngle(centerX, centerY, lastTouchX, lastTouchY, currentX, currentY);
                    // Moving the reference point forward keeps each delta small, and the deltas
                    // add up across the drag.
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    dialRotation += delta;
                    // Clamps to 108..252, which is 6 degrees beyond the outermost snap angles 114
                    // and 246.
                    dialRotation = normalizeAngle(dialRotation);
                    dialRotation %= 360;
                    dialImage.setRotation(dialRotation);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isRotating) {
                    // snapToLevel sets the image rotation and dialRotation is then read back from
                    // it, so it may be negative, for example -174.5 for level 13; normalizeAngle
                    // turns that into 185.5 on the next drag.
                    snapToLevel(dialImage.getRotation());
                    dialRotation = dialImage.getRotation();
                    isRotating = false;
                } else if (isTogglePressed) {
                    // The toggle fires only if the finger is still inside the toggle square on
                    // release.
                    if (isInsideToggleRect(event.getX(), event.getY())) {
                        onClick(toggleButton);
                    }
                    isTogglePressed = false;
                }
                break;
        }
        // Returning true keeps the move and up events coming after the down.
        return true;
    }


    /**
     * Wraps negative angles into 0..360, then clamps to 108..252; for example, -170 becomes 190
     * and stays, while 300 becomes 252.
     */
    private float normalizeAngle(float a) {
        while (a < 0) {
            a += 360;
        }
        if (a < 108) {
            a = 108;
        } else if (a > 252) {
            a = 252;
        }
        return a;
    }

    /**
     * 旋转拨盘后，自动贴到最近的角度
     *
     * @param rotation 角度
     */
    private void snapToLevel(float rotation) {
        while (rotation < 0) {
            rotation += 360;
        }
        // Levels are 5.5 degrees apart from 114 to 246, with each threshold halfway between two of
        // them; for example, 150 lies between 149.75 and 155.25, giving level 7 at 152.5. Angles
        // above 180 are set as their negative equivalents, so 246 is set as -114.
        if (rotation < 116.75) {
            dialImage.setRotation(114f);
            level = 0;
        } else if (rotation < 122.25) {
            dialImage.setRotation(119.5f);
            level = 1;
        } else if (rotation < 127.75) {
            dialImage.setRotation(125f);
            level = 2;
        } else if (rotation < 133.25) {
            dialImage.setRotation(130.5f);
            level = 3;
        } else if (rotation < 138.75) {
            dialImage.setRotation(136f);
            level = 4;
        } else if (rotation < 144.25) {
            dialImage.setRotation(141.5f);
            level = 5;
        } else if (rotation < 149.75) {
            dialImage.setRotation(147f);
            level = 6;
        } else if (rotation < 155.25) {
            dialImage.setRotation(152.5f);
            level = 7;
        } else if (rotation < 160.75) {
            dialImage.setRotation(158f);
            level = 8;
        } else if (rotation < 166.25) {
            dialImage.setRotation(163.5f);
            level = 9;
        } else if (rotation < 171.75) {
            dialImage.setRotation(169f);
            level = 10;
        } else if (rotation < 177.25) {
            dialImage.setRotation(174.5f);
            level = 11;
        } else if (rotation < 182.75) {
            dialImage.setRotation(180f);
            level = 12;
        } else if (rotation < 188.25) {
            dialImage.setRotation(-174.5f);
            level = 13;
        } else if (rotation < 193.75) {
            dialImage.setRotation(-169f);
            level = 14;
        } else if (rotation < 199.25) {
            dialImage.setRotation(-163.5f);
            level = 15;
        } else if (rotation < 204.75) {
            dialImage.setRotation(-158f);
            level = 16;
        } else if (rotation < 210.25) {
            dialImage.setRotation(-152.5f);
            level = 17;
        } else if (rotation < 215.75) {
            dialImage.setRotation(-147f);
            level = 18;
        } else if (rotation < 221.25) {
            dialImage.setRotation(-141.5f);
            level = 19;
        } else if (rotation < 226.75) {
            dialImage.setRotation(-136f);
            level = 20;
        } else if (rotation < 232.25) {
            dialImage.setRotation(-130.5f);
            level = 21;
        } else if (rotation < 237.75) {
            dialImage.setRotation(-125f);
            level = 22;
        } else if (rotation < 243.25) {
            dialImage.setRotation(-119.5f);
            level = 23;
        } else {
            dialImage.setRotation(-114.0f);
            level = 24;
        }
        // The DotView lights dots 0 through level.
        dotView.setProgress(level);

        // Only fixed-flash mode is told about a new level while the light is on; the other modes
        // receive -1 when they start.
        if (isOn && currentType == ControlType.UI_TYPE_FIX_FLASH) {
            listener.onLevelChanged(level);
        }
    }

    private boolean isInsideDialRect(float x, float y) {
        return dialBounds.contains(x, y);
    }

    private boolean isInsideToggleRect(float x, float y) {
        return toggleBounds.contains(x, y);
    }


    /**
     * 计算两条向量的夹角
     *
     * @param originX 向量坐标点x
     * @param originY 向量坐标点y
     * @param lastX   向量坐标点x
     * @param lastY   向量坐标点y
     * @param currentX   向量坐标点x
     * @param currentY   向量坐标点y
     * @return  返回夹角度数
     */
    private float computeAngle(float originX, float originY, float lastX, float lastY, float currentX, float currentY) {

        // Uses the law of cosines on the triangle formed by the centre, the last point and the
        // current point: u and v are the squared distances from the centre, and the squared chord
        // AB is subtracted.
        float ABx = currentX - lastX;
        float ABy = currentY - lastY;
        float APx = lastX - originX;
        float APy = lastY - originY;
        float BPx = currentX - originX;
        float BPy = currentY - originY;

        float u = APx * APx + APy * APy;
        float v = BPx * BPx + BPy * BPy;
        // The sign of this cross product gives the direction. With y pointing down, a positive
        // value means clockwise on screen, which gives a positive angle, the same sense as
        // setRotation.
        float product = APx * BPy - APy * BPx;
        double cos = (u + v - (ABy * ABy + ABx * ABx)) / (2.0 * Math.sqrt(u) * Math.sqrt(v));
        // Rounding can push the cosine slightly past ±1, where acos would return NaN.
        if (cos > 1) {
            cos = 1;
        } else if (cos < -1) {
            cos = -1;
        }
        double radians = Math.acos(cos);
        // For example, moving from (100, 0) to (0, 100) relative to the centre gives u = v = 10000
        // and AB² = 20000, so cos is 0; the positive cross product makes the result +90.
        double angle = product > 0 ? Math.toDegrees(radians) : -Math.toDegrees(radians);

        return (float) angle;
    }


    @Override
    public void onClick(View v) {
        // The toggle flips isOn, swaps the toggle and dial images, and reports a stop or a start
        // with the current level.
        if (v == toggleButton) {
            if (isOn) {
                toggleButton.setImageResource(R.drawable.new_control_close);
                dialImage.setImageResource(R.drawable.new_control_close_background);
                isOn = false;
                listener.onModeStopped(currentType);
            } else {
                toggleButton.setImageResource(R.drawable.new_control_open);
                dialImage.setImageResource(R.drawable.new_control_open_background);
                isOn = true;
                listener.onModeStarted(currentType, level);
            }
        } else if (v == flashIcon) {
            listener.onPreviousClick();

        } else if (v == nextButton) {
            listener.onNextClick();

        } else if (v == flashModeButton) {

            // Choosing another mode while the light is on stops the old mode before starting the
            // new one with -1 instead of a level; choosing the current mode again does nothing.
            if (currentType != ControlType.UI_TYPE_FLASH) {
                deactivateIcon(currentType);
                if (isOn) {
                    listener.onModeStopped(currentType);
                }
                currentType = ControlType.UI_TYPE_FLASH;
                activateIcon(currentType);
                if (isOn) {
                    listener.onModeStarted(currentType, -1);
                }
            }

        } else if (v == reactionModeButton) {
            if (currentType != ControlType.UI_TYPE_REACTION) {
                deactivateIcon(currentType);
                if (isOn) {
                    listener.onModeStopped(currentType);
                }
                currentType = ControlType.UI_TYPE_REACTION;
                activateIcon(currentType);
                if (isOn) {
                    listener.onModeStarted(currentType, -1);
                }
            }
        } else if (v == sosModeButton) {
            if (currentType != ControlType.UI_TYPE_SOS) {
                deactivateIcon(currentType);
                if (isOn) {
                    listener.onModeStopped(currentType);
                }
                currentType = ControlType.UI_TYPE_SOS;
                activateIcon(currentType);
                if (isOn) {
                    listener.onModeStarted(currentType, -1);
                }
            }
        } else if (v == discoButton) {
            // Switching off first makes onModeStopped come before onDiscoClick. currentType is
            // left unchanged.
            if (isOn) {
                onClick(toggleButton);
            }
            listener.onDiscoClick();

        } else if (v == fixFlashModeButton) {
            if (currentType != ControlType.UI_TYPE_FIX_FLASH) {
                deactivateIcon(currentType);
                if (isOn) {
                    listener.onModeStopped(currentType);
                }
                currentType = ControlType.UI_TYPE_FIX_FLASH;
                activateIcon(currentType);
                if (isOn) {
                    // Fixed flash starts with the dial level rather than -1.
                    listener.onModeStarted(currentType, level);
                }
            }
        }
    }


    /**
     * Shows the closed image for a button-selectable mode; other types have no icon here and are
     * left alone.
     */
    private void deactivateIcon(ControlType type) {
        switch (type) {
            case UI_TYPE_FLASH:
                flashModeButton.setImageResource(R.drawable.new_close_3);
                break;
            case UI_TYPE_REACTION:
                reactionModeButton.setImageResource(R.drawable.new_close_4);
                break;
            case UI_TYPE_SOS:
                sosModeButton.setImageResource(R.drawable.new_close_5);
                break;
            case UI_TYPE_FIX_FLASH:
                fixFlashModeButton.setImageResource(R.drawable.new_close_7);
                break;
            default:
                break;
        }
    }


    private void activateIcon(ControlType type) {
        switch (type) {
            case UI_TYPE_FLASH:
                flashModeButton.setImageResource(R.drawable.new_open_3);
                break;
            case UI_TYPE_REACTION:
                reactionModeButton.setImageResource(R.drawable.new_open_4);
                break;
            case UI_TYPE_SOS:
                sosModeButton.setImageResource(R.drawable.new_open_5);
                break;
            case UI_TYPE_FIX_FLASH:
                fixFlashModeButton.setImageResource(R.drawable.new_open_7);
                break;
            default:
                break;
        }
    }


    public ControlType getCurrentType() {
        return currentType;
    }
}
