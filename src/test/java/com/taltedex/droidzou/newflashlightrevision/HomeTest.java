/*
 * Drives the home page through MainActivity: launch with the default start light, the centre
 * toggle, the mode buttons on the rotate view, the dial that sets blink timing, and the dialogs
 * shown when no camera exists. The mode buttons are SOS at child 7, steady flash at 5, fixed blink
 * at 9 and sensor reaction at 6. Torch state is read from the shadow CameraManager, and sensor
 * readings are injected through the shadow SensorManager. waitFor covers the delay until the app's
 * background work shows up.
 */
package com.taltedex.droidzou.newflashlightrevision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.TextView;

import com.doudou.cartoon.flashlight.R;
import com.taltedex.droidzou.newflashlightrevision.service.ScreenService;
import com.taltedex.droidzou.newflashlightrevision.util.BlinkThread;
import com.taltedex.droidzou.newflashlightrevision.widget.DotView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    @Test
    public void launchShowsBothPagesStartsServiceAsksPermissionsAndStartsLight() {
        // One camera and no stored start-light value, so the default applies and launch turns the
        // torch on.
        addCamera();
        launch();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertNotNull(activity.findViewById(R.id.rotate_view));
        assertNotNull(activity.findViewById(R.id.checkbox_1));
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(ScreenService.class.getName(), service.getComponent().getClassName());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
        // Checked last and with waitFor, because switching the torch on may finish after the
        // checks above.
        waitFor("torch on at launch", this::torchOn);
    }

    @Test
    public void startLightUnsetLeavesTorchOffAndToggleTurnsItOnAndOff() throws Exception {
        addCamera();
        setStartLight(false);
        launch();
        // Gives any start-up switching time to happen before asserting that the torch stayed off.
        Thread.sleep(200);
        assertFalse(torchOn());
        // Each tap flips the torch: off to on, then on to off.
        tapToggle();
        waitFor("torch on", this::torchOn);
        tapToggle();
        waitFor("torch off", () -> !torchOn());
    }

    @Test
    public void noCameraShowsPermissionDialogAndItsPositiveButtonFallsBackToDefaultDialog() {
        // No camera is added, so this launch ends in the permission dialog checked below.
        launch();
        waitFor("permission dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_message_open),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button leads to a second dialog with the default message; idle runs the
        // posted work before it is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog fallback = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_default_message),
                ((TextView) fallback.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void sosBlinksTheTorchUntilTheModeIsSwitched() {
        addCamera();
        launch();
        waitFor("torch on", this::torchOn);
        // Child 7 starts SOS; the torch must go dark and then light again to show that it is
        // pulsing.
        click(rotateView().getChildAt(7));
        waitFor("sos dark step", () -> !torchOn());
        waitFor("sos lit step", this::torchOn);
        // Child 5 replaces SOS with a steady torch.
        click(rotateView().getChildAt(5));
        waitFor("flash mode steady", this::torchOn);
        // The toggle turns it off, and the check that follows makes sure no leftover SOS step
        // turns it back on.
        tapToggle();
        waitFor("torch off", () -> !torchOn());
        assertTorchStaysOff();
    }

    @Test
    public void fixedFlashBlinksAndTheDialChangesLevelAndInterval() {
        addCamera();
        launch();
        // Child 9 starts fixed blinking.
        click(rotateView().getChildAt(9));
        waitFor("blink off", () -> !torchOn());
        waitFor("blink on", this::torchOn);
        // blinkTask is read from the fragment's private field to check the timing it was given.
        BlinkThread blink = (BlinkThread) ReflectionHelpers.getField(homeFragment(), "blinkTask");
        // 650 = 50 × (12 + 1), the value for dial progress 12, the same formula checked after the
        // drag.
        assertEquals(650, (int) ReflectionHelpers.getField(blink, "onDelay"));
        // drag the dial's ring from below the centre towards the left
        touch(MotionEvent.ACTION_DOWN, 150, 240);
        // Moving away from the start point turns the ring; only a change from 12 is required, not
        // a particular new value.
        touch(MotionEvent.ACTION_MOVE, 100, 225);
        touch(MotionEvent.ACTION_UP, 100, 225);
        DotView dots = (DotView) rotateView().getChildAt(2);
        assertTrue(dots.getProgress() != 12);
        // The blink task follows the dial: progress p gives onDelay 50 × (p + 1), so progress 5
        // would give 300.
        assertEquals(50 * (dots.getProgress() + 1), (int) ReflectionHelpers.getField(blink, "onDelay"));
        tapToggle();
        waitFor("torch off", () -> !torchOn());
        assertTorchStaysOff();
    }

    @Test
    public void reactionModeFollowsTheLightAndProximitySensors() {
        addCamera();
        addSensor(Sensor.TYPE_LIGHT);
        addSensor(Sensor.TYPE_PROXIMITY);
        setStartLight(false);
        launch();
        // Child 6 is the sensor reaction mode; the toggle then arms it while the torch is still
        // off.
        click(rotateView().getChildAt(6));
        tapToggle();
        // Lux 5 counts as dark and lux 100 as bright; the threshold lies somewhere between them
        // and is not pinned down here.
        sendSensor(Sensor.TYPE_LIGHT, 5);
        waitFor("dark turns torch on", this::torchOn);
        sendSensor(Sensor.TYPE_LIGHT, 100);
        waitFor("bright turns torch off", () -> !torchOn());
        sendSensor(Sensor.TYPE_LIGHT, 5);
        waitFor("dark again", this::torchOn);
        // Distance 0 means the sensor is covered, which turns the torch off even though the light
        // reading is still dark.
        sendSensor(Sensor.TYPE_PROXIMITY, 0);
        waitFor("covered turns torch off", () -> !torchOn());
    }

    @Test
    public void reactionModeWithoutLightSensorShowsSensitizationToast() {
        // No sensors are added, so reaction mode finds no light sensor and says so with a toast.
        setStartLight(false);
        launch();
        click(rotateView().getChildAt(6));
        tapToggle();
        idle();
        assertEquals(activity.getString(R.string.sensitization), latestToast());
    }

    private void sendSensor(int type, float value) {
        ShadowSensorManager shadow = shadowOf(sensorManager);
        // The event is attributed to the default sensor of that type, so addSensor must have been
        // called for it first; the reading goes in values[0].
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sensorManager.getDefaultSensor(type))
                .setValues(new float[]{value}).setTimestamp(System.nanoTime()).build();
        shadow.sendSensorEventToListeners(event);
    }

    private void assertTorchStaysOff() {
        // Fifteen checks 100 ms apart: for 1.5 s the torch must stay off, catching a background
        // step that switches it back on after a stop.
        for (int i = 0; i < 15; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            assertFalse("torch came back on after stop", torchOn());
        }
    }
}
