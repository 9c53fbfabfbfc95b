/*
 * Covers the three full-screen modes started from the home page's rotate view: broken screen at
 * child 3, screen light at child 4 and disco at child 8. Each test clicks the mode and takes the
 * started intent from the shadow activity. It then builds the target activity from that intent and
 * checks its views, sound, window brightness, colours or torch.
 */
package com.taltedex.droidzou.newflashlightrevision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.doudou.cartoon.flashlight.R;
import com.taltedex.droidzou.newflashlightrevision.activity.DiscoActivity;
import com.taltedex.droidzou.newflashlightrevision.activity.ScreenActivity;
import com.taltedex.droidzou.newflashlightrevision.widget.SoundTapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {

    @Test
    public void brokenScreenStartsAfterHomeAndTapPlaysSoundAndAddsMark() {
        // Start light is off, so the torch plays no part in this test.
        setStartLight(false);
        launch();
        click(rotateView().getChildAt(3));
        // the shadow hands back the latest start first
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The older start is a HOME-category intent, so the broken screen is started after going
        // home.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // broken1 is the mipmap name the activity resolves; a non-null drawable on the image view
        // shows the lookup succeeded.
        assertEquals("broken1", intent.getStringExtra("broken"));
        BrokenScreenActivity broken = Robolectric.buildActivity(BrokenScreenActivity.class, intent).setup().get();
        assertNotNull(((ImageView) broken.findViewById(R.id.broken_image)).getDrawable());
        SoundTapView tap = (SoundTapView) broken.findViewById(R.id.sound_tap_view);
        SoundPool pool = ReflectionHelpers.getField(tap, "soundPool");
        // A DOWN at (40, 50) must play that raw resource and record 40 as the first mark's x.
        tap.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 50, 0));
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.cfokwowbfv));
        List<Float> xs = ReflectionHelpers.getField(tap, "touchXs");
        assertEquals(40f, xs.get(0), 0f);
    }

    @Test
    public void screenLightSwipesSetBrightnessAndTapChangesColour() {
        setStartLight(false);
        launch();
        click(rotateView().getChildAt(4));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class, intent).setup().get();
        View lantern = screen.findViewById(R.id.lantern_view);
        float before = screen.getWindow().getAttributes().screenBrightness;
        // A horizontal swipe of 200 px must leave brightness unchanged; only vertical movement
        // adjusts it.
        swipe(lantern, 100, 400, 300, 400);
        assertEquals(before, screen.getWindow().getAttributes().screenBrightness, 0f);
        // Moving up 200 px must change the window's screenBrightness.
        swipe(lantern, 100, 400, 100, 200);
        float after = screen.getWindow().getAttributes().screenBrightness;
        assertNotEquals(before, after, 0f);
        int colour = ((ColorDrawable) lantern.getBackground()).getColor();
        // A 5 px movement is small enough to count as a tap, which switches to the next colour.
        swipe(lantern, 100, 400, 105, 405);
        assertNotEquals(colour, ((ColorDrawable) lantern.getBackground()).getColor());
    }

    @Test
    public void discoChangesColoursBlinksTheTorchAndLeavesItOff() {
        addCamera();
        launch();
        waitFor("torch on", this::torchOn);
        // Switching to disco turns the steady torch off before the disco screen starts its own
        // blinking.
        click(rotateView().getChildAt(8));
        waitFor("mode switched off", () -> !torchOn());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<DiscoActivity> disco = Robolectric.buildActivity(DiscoActivity.class, intent).setup();
        View view = disco.get().findViewById(R.id.disco_view);
        // The background becomes a ColorDrawable only once the first tick has arrived.
        waitFor("first colour", () -> view.getBackground() instanceof ColorDrawable);
        int first = ((ColorDrawable) view.getBackground()).getColor();
        // A different colour shows that the cycle advances.
        waitFor("next colour", () -> ((ColorDrawable) view.getBackground()).getColor() != first);
        waitFor("torch blinks on", this::torchOn);
        disco.pause().stop().destroy();
        waitFor("torch left off", () -> !torchOn());
        // 800 ms with no torch covers more than the 600 ms DiscoActivity passes to its blinker, so
        // a late blink step would be caught.
        SystemClock.sleep(800);
        assertTrue(!torchOn());
    }

    private static void swipe(View view, float x1, float y1, float x2, float y2) {
        // DOWN, MOVE and UP at event times 0, 10 and 20 ms; the move jumps straight to the end
        // point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }
}
