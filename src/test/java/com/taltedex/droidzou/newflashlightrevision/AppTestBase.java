/*
 * Base for the app's Robolectric tests. Before each test it resets static state held by the app's
 * utilities and fetches the shadowed camera and sensor managers. Subclasses then add devices, set
 * the start-light preference, launch MainActivity and drive it through touches, clicks and looper
 * idling. After each test it stops the home page's modes and tears the activity down. waitFor
 * bridges the main looper and the app's own threads, so torch checks can wait for work done off
 * the main thread.
 */
package com.taltedex.droidzou.newflashlightrevision;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.doudou.cartoon.flashlight.R;
import com.taltedex.droidzou.newflashlightrevision.activity.MainActivity;
import com.taltedex.droidzou.newflashlightrevision.fragment.HomeFragment;
import com.taltedex.droidzou.newflashlightrevision.util.FlashlightController;
import com.taltedex.droidzou.newflashlightrevision.util.SystemUtils;
import com.taltedex.droidzou.newflashlightrevision.util.ToastUtil;
import com.taltedex.droidzou.newflashlightrevision.widget.RotateView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Shared set-up: the devices Robolectric's shadows stand in for, the app's static state, the launch. */
public abstract class AppTestBase {

    protected Context context;
    protected CameraManager cameraManager;
    protected SensorManager sensorManager;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void resetStatics() {
        context = RuntimeEnvironment.getApplication();
        // Static fields outlive a single test in the same JVM, so the torch flag, the cached
        // camera manager, the wake lock and the toast views are reset here; otherwise a test would
        // inherit objects from the previous test's application.
        FlashlightController.flashOn = false;
        ReflectionHelpers.setStaticField(FlashlightController.class, "cameraManager", null);
        ReflectionHelpers.setStaticField(FlashlightController.class, "camera2Supported", true);
        ReflectionHelpers.setStaticField(SystemUtils.class, "wakeLock", null);
        ReflectionHelpers.setStaticField(ToastUtil.class, "toast", null);
        ReflectionHelpers.setStaticField(ToastUtil.class, "textView", null);
        cameraManager = context.getSystemService(CameraManager.class);
        sensorManager = context.getSystemService(SensorManager.class);
    }

    @After
    public void closeActivity() {
        if (controller != null) {
            // Stops whatever the home page started before destroying the activity, so nothing
            // keeps switching the torch into the next test.
            homeFragment().stopAll();
            controller.pause().stop().destroy();
        }
    }

    /**
     * Searched by type among the support fragment manager's fragments; the test fails if the pager
     * has not added one.
     */
    protected HomeFragment homeFragment() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) return (HomeFragment) fragment;
        }
        throw new AssertionError("no HomeFragment");
    }

    protected void addCamera() {
        // Camera id "0" is the id torchOn queries; a test that skips this call runs with no camera
        // at all.
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    protected void addSensor(int type) {
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(type));
    }

    protected boolean torchOn() {
        try {
            // Any failure here counts as off, which covers a test with no camera added.
            return shadowOf(cameraManager).getTorchMode("0");
        } catch (Exception e) {
            return false;
        }
    }

    protected void setStartLight(boolean on) {
        // commit writes synchronously, so the value is stored before a following launch.
        context.getSharedPreferences("flashlight_preferences", Context.MODE_PRIVATE).edit().putBoolean("settingStartLight", on).commit();
    }

    protected MainActivity launch() {
        // setup drives create, start, post-create, resume and visible, so views are laid out for
        // touches and drawing.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs tasks posted during start-up before the test continues.
        idle();
        return activity;
    }

    protected RotateView rotateView() {
        return (RotateView) activity.findViewById(R.id.rotate_view);
    }

    /** Taps the centre toggle, as a finger would. */
    protected void tapToggle() {
        // A DOWN followed by an UP at the same point, with no MOVE, so it reads as a tap and not a
        // drag of the ring.
        touch(MotionEvent.ACTION_DOWN, 150, 150);
        touch(MotionEvent.ACTION_UP, 150, 150);
    }

    protected void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0; the event goes straight to the rotate
        // view rather than through the window, and is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        rotateView().dispatchTouchEvent(event);
        event.recycle();
    }

    protected void click(View view) {
        // performClick runs the listener synchronously; idle then runs anything it posted to the
        // main looper.
        view.performClick();
        idle();
    }

    protected static void idle() {
        // Only the main looper is drained; work on other threads is not waited for here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, or fails after five seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Deadline measured in wall-clock time, since the torch may be switched by real background
        // threads.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            idle();
            try {
                // The sleep lets background threads, which idle does not run, make progress
                // between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String latestToast() {
        // Null when no toast has been shown in this test.
        if (ShadowToast.getLatestToast() == null) return null;
        View view = ShadowToast.getLatestToast().getView();
        // Toasts with a custom layout carry their text in toast_text; plain toasts fall back to
        // the text the shadow recorded.
        TextView text = view == null ? null : (TextView) view.findViewById(R.id.toast_text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
