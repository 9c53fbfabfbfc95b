/*
 * Drives the flashlight's home page: a RotateView reports control events to this fragment, which
 * starts one of four light modes (sensor-reactive, SOS, steady, blinking) and stops them all when
 * a mode ends. Every torch switch and every SOS or blink task goes through a single executor, so
 * hardware calls leave the UI thread and run in the order they were submitted. The reactive mode
 * pairs a light sensor, which turns the torch on in the dark, with an optional proximity sensor
 * whose covered flag vetoes that. flashOn, covered and the task fields are shared between the UI
 * thread, the sensor callbacks and the executor worker.
 */
package com.taltedex.droidzou.newflashlightrevision.fragment;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.doudou.cartoon.flashlight.R;
import com.taltedex.droidzou.newflashlightrevision.BrokenScreenActivity;
import com.taltedex.droidzou.newflashlightrevision.activity.DiscoActivity;
import com.taltedex.droidzou.newflashlightrevision.activity.ScreenActivity;
import com.taltedex.droidzou.newflashlightrevision.util.App;
import com.taltedex.droidzou.newflashlightrevision.util.BlinkThread;
import com.taltedex.droidzou.newflashlightrevision.util.FlashlightController;
import com.taltedex.droidzou.newflashlightrevision.util.SosThread;
import com.taltedex.droidzou.newflashlightrevision.util.SystemUtils;
import com.taltedex.droidzou.newflashlightrevision.util.ToastUtil;
import com.taltedex.droidzou.newflashlightrevision.widget.RotateView;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HomeFragment extends Fragment implements RotateView.ControlListener {
    protected View rootView;
    protected RotateView rotateView;

    private SosThread sosTask;
    private BlinkThread blinkTask;
    /**
     * Records whether applyFlashlight last switched the torch on, so repeated on or off requests
     * skip the hardware call; it is written from the executor thread.
     */
    private boolean flashOn = false;
    private SensorManager sensorManager;
    private Sensor lightSensor;
    private Sensor proximitySensor;
    /**
     * True while the listeners are registered; this keeps onModeStarted from registering twice and
     * lets stopAll unregister only what was actually registered.
     */
    private boolean sensorRegistered = false;
    /**
     * Set during initView when the device lists a light sensor; without one, the reactive mode
     * only shows a toast.
     */
    private boolean hasLightSensor;
    private LightSensorListener lightListener;
    private ProximitySensorListener proximityListener;
    private ThreadPoolExecutor executor;

    /**
     * Set by the proximity listener while something sits over the sensor; the light listener then
     * refuses to turn the torch on, even in darkness.
     */
    private boolean covered = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle bundle) {
        // The view is inflated and wired once per fragment instance; later calls return the cached
        // view, so initView, with its executor creation and sensor lookup, runs only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_pager, container, false);
            initView(rootView);
        }
        return rootView;
    }

    private void initView(View root) {
        rotateView = (RotateView) root.findViewById(R.id.rotate_view);
        rotateView.setClickListener(this);

        // The queue is unbounded, so the pool never grows past its single core thread: tasks run
        // one at a time in submission order, and the maximum of 10 is never reached. DiscardPolicy
        // silently drops any task submitted after shutdown.
        executor = new ThreadPoolExecutor(1, 10, Integer.MAX_VALUE, TimeUnit.DAYS, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardPolicy());

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        App.finishIfWrongPackage(getActivity());
        if (sensorManager != null) {
            // Scans every sensor and records the default light and proximity sensors; a device
            // with several sensors of one type just reassigns the same default. A missing
            // proximity sensor leaves proximitySensor null, which the register and unregister
            // calls check.
            for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
                if (Sensor.TYPE_LIGHT == sensor.getType()) {
                    lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                    hasLightSensor = true;
                    lightListener = new LightSensorListener();
                } else if (Sensor.TYPE_PROXIMITY == sensor.getType()) {
                    proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                    proximityListener = new ProximitySensorListener();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After shutdown, queued tasks still finish but no new ones are accepted; any later
        // setFlashlight call is dropped by the discard policy.
        executor.shutdown();
    }

    @Override
    public void onPreviousClick() {
        // Sends the user to the launcher first, then opens BrokenScreenActivity on top of it with
        // the "broken1" extra.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);

        Intent intent = new Intent(getContext(), BrokenScreenActivity.class);
        intent.putExtra("broken", "broken1");
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);
    }

    @Override
    public void onNextClick() {
        startActivity(new Intent(getContext(), ScreenActivity.class));
        getActivity().overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);
    }

    @Override
    public void onDiscoClick() {
        startActivity(new Intent(getContext(), DiscoActivity.class));
        getActivity().overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);
    }

    @Override
    public void onLevelChanged(int level) {
        if (null != blinkTask) {
            // Uses the same mapping as UI_TYPE_FIX_FLASH: level 0 gives 50 and level 3 gives 200,
            // so a higher level blinks more slowly. The call is ignored while no blink task
            // exists.
            blinkTask.setInterval(50 * (level + 1));
        }
    }

    @Override
    public void onModeStarted(RotateView.ControlType type, int level) {
        switch (type) {
            case UI_TYPE_REACTION:
                // The wake lock taken on this path is released only in stopAll, under the same
                // sensorRegistered check.
                if (hasLightSensor) {
                    if (!sensorRegistered) {
                        SystemUtils.acquireWakeLock(getContext());
                        if (proximitySensor != null) {
                            sensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
                        }
                        sensorManager.registerListener(lightListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
                        sensorRegistered = true;
                    }
                } else {
                    ToastUtil.showToast(getContext(), getString(R.string.sensitization));
                }
                break;
            case UI_TYPE_SOS:
                // A new SosThread is created on each start and queued on the executor; the field
                // keeps the reference so stopAll can stop it.
                sosTask = new SosThread(getContext());
                executor.execute(sosTask);
                break;
            case UI_TYPE_FLASH:
                setFlashlight(true);
                break;
            case UI_TYPE_FIX_FLASH:
                // Worked example: level 2 gives 150, which is passed as both intervals to
                // BlinkThread.
                int interval = 50 * (level + 1);
                blinkTask = new BlinkThread(getContext(), interval, interval);
                executor.execute(blinkTask);
                break;
        }
    }

    @Override
    public void onModeStopped(RotateView.ControlType type) {
        // Whatever the mode, ending it tears down everything that may be running.
        stopAll();
    }

    /**
     * Method to stop whatever light effect is underway.
     */
    public void stopAll() {
        // Stop sos light
        if (sosTask != null) {
            // Nulling the field after stopping means a second stopAll, or a later onLevelChanged,
            // no longer touches the old task.
            sosTask.stopSos();
            sosTask = null;
        }
        // Stop blinking
        if (blinkTask != null) {
            blinkTask.stopBlinking();
            blinkTask = null;
        }

        // Stop sensor-driven light
        if (hasLightSensor && sensorRegistered) {
            if (proximitySensor != null) {
                sensorManager.unregisterListener(proximityListener, proximitySensor);
            }
            sensorManager.unregisterListener(lightListener, lightSensor);
            sensorRegistered = false;
            SystemUtils.releaseWakeLock();

            setFlashlight(false);
        }

        // Stop Flash light
        setFlashlight(false);
    }

    private void setFlashlight(final boolean on) {
        // Runs the switch on the executor, so it queues behind any earlier task and never blocks
        // the caller, including the sensor callbacks.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                applyFlashlight(on);
            }
        });
    }

    /**
     * Helper method for <code>setFlashlight()</code>.
     *
     * @param on true to turn on flashLight, else off
     */
    private void applyFlashlight(boolean on) {
        // Runs on the executor thread. Turning on is tried only while flashOn is false; a failed
        // attempt leaves flashOn false so the next request retries, and the permission dialog is
        // posted to the UI thread.
        if (on) {
            if (!flashOn) {
                boolean success = FlashlightController.turnOn(getContext());
                if (success) {
                    flashOn = true;
                } else {
                    // Could not turn on, show the dialog on the UI thread
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FlashlightController.showPermissionDialog(getContext());
                        }
                    });
                }
            }
        } else {
            // disableFlash is called only when this class turned the torch on, so redundant off
            // requests cost nothing.
            if (flashOn) {
                FlashlightController.disableFlash(getContext());
                flashOn = false;
            }
        }
    }

    class LightSensorListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // values[0] of a light sensor is illuminance in lux. At 12 or below the torch is
            // requested on unless the proximity sensor reports covered; above 12 it is requested
            // off. Example: 8 lux with nothing over the sensor turns it on, and 40 lux turns it
            // off.
            float currentValue = event.values[0];

            if (currentValue <= 12) {
                if (!covered) {
                    setFlashlight(true);
                }
            } else {
                setFlashlight(false);
            }
        }
    }

    class ProximitySensorListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // values[0] of a proximity sensor is distance in centimetres; a reading below 1 counts
            // as covered and forces the torch off. Uncovering only clears the flag, leaving the
            // next light reading to turn the torch back on.
            float currentValue = event.values[0];

            if (currentValue < 1) {
                covered = true;
                setFlashlight(false);
            } else {
                covered = false;
            }
        }
    }
}
