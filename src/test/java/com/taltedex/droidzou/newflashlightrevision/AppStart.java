/*
 * Uses AppTestBase for the fake devices and the launch. Native graphics mode makes drawing the
 * decor view produce real pixels for the saved image.
 */
package com.taltedex.droidzou.newflashlightrevision;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): the host's part only. Gives Robolectric's shadows a camera with a
 * torch and a light and a proximity sensor, launches the launcher activity and writes its window
 * to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        addCamera();
        addSensor(Sensor.TYPE_LIGHT);
        addSensor(Sensor.TYPE_PROXIMITY);
        launch();
        // Start light is on by default, so a lit torch shows the launch has finished its start-up
        // work before the capture.
        waitFor("torch on", this::torchOn);
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out: a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/app-start.png"))) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
