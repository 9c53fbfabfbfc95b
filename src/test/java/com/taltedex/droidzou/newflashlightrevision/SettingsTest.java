/*
 * Exercises the settings page and the screens it opens: the stored checkboxes and the
 * keep-screen-on flag, the version row and signature toast, and the maker-specific permission row.
 * It also covers the feedback form and the update check against a local ServerStub, and the
 * screen-off keep-alive cycle run by ScreenService. Two tests overwrite Build.MANUFACTURER, so it
 * is restored after every test, and the stub is stopped even when a test fails midway.
 */
package com.taltedex.droidzou.newflashlightrevision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.doudou.cartoon.flashlight.R;
import com.taltedex.droidzou.newflashlightrevision.activity.FeedBackActivity;
import com.taltedex.droidzou.newflashlightrevision.activity.KeepLiveActivity;
import com.taltedex.droidzou.newflashlightrevision.service.ScreenService;
import com.taltedex.droidzou.newflashlightrevision.util.SignatureHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;

import stubs.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ServerStub server;
    /**
     * Captured when the test object is built, before any test changes it.
     */
    private final String manufacturer = Build.MANUFACTURER;

    @After
    public void stopServer() {
        if (server != null) server.stop();
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
    }

    @Test
    public void checkboxesPersistAndKeepScreenOnApplies() {
        // Launched with default preferences, so both options start on.
        launch();
        SharedPreferences prefs = context.getSharedPreferences("flashlight_preferences", 0);
        // The window flag is already set at launch because the option is on by default.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        click(activity.findViewById(R.id.checkbox_1));
        click(activity.findViewById(R.id.checkbox_2));
        // Reading with a default of true shows that false was actually stored, not just that the
        // key is absent.
        assertFalse(prefs.getBoolean("settingStartLight", true));
        assertFalse(prefs.getBoolean("settingOftenLight", true));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void versionTextShowsVersionNameAndTapShowsSignature() {
        launch();
        // The version name with a leading space and a V prefix.
        assertEquals(" V1.0", ((TextView) activity.findViewById(R.id.system_version)).getText().toString());
        click(activity.findViewById(R.id.setting_version));
        // Exactly one toast, so the tap showed nothing besides the signature.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(SignatureHelper.getSignature(context), latestToast());
    }

    @Test
    public void permissionRowHiddenForUnlistedMaker() {
        // A maker that is not on the app's list hides the whole permission row.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "unlisted");
        launch();
        assertEquals(View.GONE, activity.findViewById(R.id.permission_setting_parent).getVisibility());
    }

    @Test
    public void permissionRowShownForListedMakerAndOpensItsPage() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        ComponentName page = new ComponentName("com.miui.powerkeeper",
                "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity");
        // Registered so that the maker's page resolves in the shadow package manager.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(page);
        launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permission_setting_parent).getVisibility());
        click(activity.findViewById(R.id.permission_setting));
        // The page is started through the application context, so it is read from the
        // application's shadow.
        assertEquals(page, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }

    @Test
    public void feedbackReachesTheStubAndThanks() throws Exception {
        // The stub stores what it receives in this file, which the test reads back.
        Path stored = temp.getRoot().toPath().resolve("feedback.txt");
        server = ServerStub.start(2, stored);
        FeedBackActivity form = openFeedback().get();
        ((EditText) form.findViewById(R.id.feedback_content)).setText("灯太暗");
        click(form.findViewById(R.id.feedback_send));
        // Finishing is the thanks branch (message 130) closing the form.
        waitFor("thanks", () -> form.isFinishing());
        assertEquals(form.getString(R.string.feedback_thanks), latestToast());
        String line = new String(Files.readAllBytes(stored), "UTF-8");
        // The contact field was left empty, and the stored line reads contact=unknown; the line
        // itself is the failure message.
        assertTrue(line, line.contains("content=灯太暗") && line.contains("contact=unknown"));
    }

    @Test
    public void feedbackOverLimitIsCutAndCounterReadsFull() {
        FeedBackActivity form = openFeedback().get();
        EditText content = (EditText) form.findViewById(R.id.feedback_content);
        // 310 characters, 10 over the limit.
        content.setText(new String(new char[310]).replace('\0', 'a'));
        assertEquals(300, content.getText().length());
        assertEquals("300/300", ((TextView) form.findViewById(R.id.feedback_counter)).getText().toString());
        // Besides trimming, the watcher toasts the limit message.
        assertEquals("文字数不能超过  300", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackWithStubDownShowsFailure() {
        FeedBackActivity form = openFeedback().get();
        // No stub is running, so the request fails and the form must stay open.
        click(form.findViewById(R.id.feedback_send));
        waitFor("failure toast", () -> form.getString(R.string.feedback_fail).equals(latestToast()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void updateCheckAgainstTheStub() throws Exception {
        launch();
        // With a stub started with 2, the check ends in a toast equal to the app signature.
        server = ServerStub.start(2, temp.newFile().toPath());
        click(activity.findViewById(R.id.setting_update));
        waitFor("update found", () -> ShadowToast.shownToastCount() == 1);
        assertEquals(SignatureHelper.getSignature(context), latestToast());
        server.stop();

        // Started with 1, the stub leads to the no-update message.
        server = ServerStub.start(1, temp.newFile().toPath());
        click(activity.findViewById(R.id.setting_update));
        waitFor("no need", () -> activity.getString(R.string.update_no_need).equals(latestToast()));
        server.stop();
        server = null;

        // With the stub stopped, the request fails.
        click(activity.findViewById(R.id.setting_update));
        waitFor("fail", () -> activity.getString(R.string.update_fail).equals(latestToast()));

        // Leaving the screen before the reply arrives: the reply is dropped.
        activity.findViewById(R.id.setting_update).performClick();
        // Destroyed before the reply arrives; controller is cleared so closeActivity does not tear
        // it down a second time.
        controller.pause().stop().destroy();
        controller = null;
        // Gives the reply up to five seconds to be posted to the main looper.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) Thread.sleep(10);
        // A pending task shows that the reply arrived; running it must not add a fourth toast.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        idle();
        // Three toasts: update found, no need and failure.
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void screenOffStartsKeepLiveAndScreenOnFinishesIt() {
        // startCommand with flags 0 and start id 1; from then on the service reacts to the screen
        // broadcasts sent below.
        Robolectric.buildService(ScreenService.class).create().startCommand(0, 1);
        // The second round has a garbage collection while the screen is off.
        for (int round = 1; round <= 2; round++) {
            // Screen off makes the service start KeepLiveActivity.
            context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(started);
            assertEquals(KeepLiveActivity.class.getName(), started.getComponent().getClassName());
            KeepLiveActivity keepLive = Robolectric.buildActivity(KeepLiveActivity.class, started).setup().get();
            // The window is one pixel wide.
            assertEquals(1, keepLive.getWindow().getAttributes().width);
            // Forces a collection while the screen is off, when the helper is reachable through
            // the activity's field.
            if (round == 2) System.gc();
            context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            idle();
            // Screen on finishes the keep-alive activity, in round 2 even after the collection.
            assertTrue(keepLive.isFinishing());
        }
    }

    /**
     * Reaches the form the way a user would, from the settings row, and checks the intent's target
     * before building the activity from it.
     */
    private ActivityController<FeedBackActivity> openFeedback() {
        launch();
        click(activity.findViewById(R.id.setting_feedback));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FeedBackActivity.class, intent).setup();
    }
}
