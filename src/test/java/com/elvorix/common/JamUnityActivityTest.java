/*
 * Drives the game app under Robolectric, from its launcher through the game screen, and checks
 * what reaches Unity, the plugins, the channel SDK and the Android services. Each test goes
 * through launch, which builds the launcher activity, waits for the intent it starts and hands
 * that intent to JamUnityActivity, so the game screen gets whatever the launcher forwarded.
 * Messages to Unity are read back from the log under UnityPlayer's tag, after tasks posted to the
 * main looper have been run with idle. InstallUtil.updateEnabled is static and shared, so launch
 * sets it and tearDown puts it back to true.
 */
package com.elvorix.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.support.v4.content.FileProvider;

import com.elvorix.AppContext;
import com.elvorix.net.InstallUtil;
import com.elvorix.res.ResourceHelper;
import com.elvorix.res.ThemeContextWrapper;
import com.elvorix.u3dplugins.AppUtils;
import com.elvorix.u3dplugins.PluginBase;
import com.elvorix.u3dplugins.PluginMiddleware;
import com.elvorix.u3dplugins.SDKMiddleware;
import com.ralsarel.MixSDKInstance;
import com.ralsarel.plugins.SPhotoer;
import com.talrorel.yueyou.guopan.R;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.Host;
import standin.UpdateServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JamUnityActivityTest {
    @After
    public void tearDown() {
        // Later tests in the same process see this static flag, so it is reset to true after each
        // test, whichever value launch set.
        InstallUtil.updateEnabled = true;
    }

    /** Launcher from the manifest; returns the intent it started the game screen with. */
    private static Intent launch(Intent launch, boolean updates) throws Exception {
        // Set before the launcher is built, so the launcher's setup runs with this value.
        InstallUtil.updateEnabled = updates;
        final JamLaunchActivity launcher = Robolectric.buildActivity(JamLaunchActivity.class, launch).setup().get();
        // The game screen may be started after setup returns, so this polls through Host.runUntil
        // for up to 20000 ms; peek leaves the intent queued for the next line.
        Host.runUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null, 20000);
        // getNextStartedActivity removes the intent from the shadow's queue, unlike the peek
        // above.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("launcher did not open the game", next);
        return next;
    }

    /** Launcher from the manifest, then the game screen from the intent it started. */
    private static ActivityController<JamUnityActivity> startGame(Intent launch, boolean updates) throws Exception {
        // setup runs create, start and resume on the game screen with the launcher's intent, so it
        // gets the extras and data the launcher forwarded.
        return Robolectric.buildActivity(JamUnityActivity.class, launch(launch, updates)).setup();
    }

    private static JamUnityActivity startGame() throws Exception {
        return startGame(new Intent(Intent.ACTION_MAIN), false).get();
    }

    /**
     * Collects every message logged under UnityPlayer.TAG, in order; the tests match the game's
     * calls to Unity there in the form Object.Method(argument).
     */
    private static List<String> sent() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void sdkAnswersInitAndAntiAddiction() throws Exception {
        startGame();
        SDKMiddleware.initSDK("{}");
        SDKMiddleware.queryAntiAddiction("");
        // Both answers may be posted to the main looper, so the looper is drained before the log
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = sent();
        assertTrue(sent.toString(), sent.contains("PlatformUtils.OnInitSDKResult({\"result\":0})"));
        // The last OnAntiResult message wins; its argument is the text between the prefix and the
        // final character, the closing parenthesis, so "PlatformUtils.OnAntiResult({...})" gives
        // "{...}".
        String prefix = "PlatformUtils.OnAntiResult(", anti = null;
        for (String m : sent) {
            if (m.startsWith(prefix)) anti = m.substring(prefix.length(), m.length() - 1);
        }
        assertNotNull(sent.toString(), anti);
        JSONObject json = new JSONObject(anti);
        assertEquals(18, json.getInt("age"));
        assertEquals(1, json.getInt("isRealName"));
    }

    @Test
    public void splashCoversTheGameUntilHideSplash() throws Exception {
        JamUnityActivity game = startGame();
        // The splash view is found by resource name in the app package; findViewById returns null
        // once the view is removed.
        int id = game.getResources().getIdentifier("ll_background", "id", game.getPackageName());
        assertNotNull(game.findViewById(id));
        AppUtils.HideSplash();
        // HideSplash may post the removal, so the looper is drained before checking that the view
        // is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(game.findViewById(id));
    }

    @Test
    public void themedContextInflatesThroughItself() {
        Context app = RuntimeEnvironment.getApplication();
        ThemeContextWrapper themed = new ThemeContextWrapper(app, new ResourceHelper(app.getResources(), app.getClassLoader(), app.getPackageName()));
        // The inflater handed out by the wrapper must be bound to the wrapper itself, not to the
        // application, so layouts inflated with it get the wrapper as their context.
        assertSame(themed, ((LayoutInflater) themed.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).getContext());
    }

    /**
     * Records each callback in order; an event delivered off the main thread is recorded as "off
     * the main thread" instead of its text, so a test comparing events also checks the delivery
     * thread. It overrides no stop callback, so its lists have no entry for stop.
     */
    static class Recorder extends PluginBase {
        final List<String> calls = new ArrayList<>();
        @Override public void onPlayerEvent(String event) { calls.add(Looper.myLooper() == Looper.getMainLooper() ? event : "off the main thread"); }
        @Override public void onActivityPause() { calls.add("pause"); }
        @Override public void onActivityResume() { calls.add("resume"); }
        @Override public void onActivityNewIntent(Intent intent) { calls.add("newIntent"); }
        @Override public void onActivityDestroy() { calls.add("destroy"); }
        @Override public void onConfigurationChanged(Configuration config) { calls.add("config " + config.orientation); }
    }

    /** The channel SDK, as platform.json's sdkInstance names it, recording what reaches it. */
    public static class RecordingSdk extends MixSDKInstance {
        /**
         * Static because the SDK object is built from the class name in the config rather than by
         * the test, which then has no instance to read calls from.
         */
        static final List<String> calls = new ArrayList<>();
        public RecordingSdk(SDKMiddleware middleware) { super(middleware); }
        /**
         * Records before calling through, so "create" comes before anything the base onCreate
         * triggers.
         */
        @Override public void onCreate() { calls.add("create"); super.onCreate(); }
        @Override public void onConfigurationChanged(Configuration config) { calls.add("config " + config.orientation); }
    }

    @Test
    public void rotationKeepsTheGameScreenAndReachesSdkAndPlugins() throws Exception {
        Intent game = launch(new Intent(Intent.ACTION_MAIN), false);
        // sdkInstance is replaced after the launcher has run and before the game screen is built,
        // so the SDK the game screen creates is RecordingSdk.
        AppContext.platformConfig.put("sdkInstance", RecordingSdk.class.getName());
        ActivityController<JamUnityActivity> controller = Robolectric.buildActivity(JamUnityActivity.class, game).setup();
        JamUnityActivity screen = controller.get();
        AppUtils.HideSplash();
        shadowOf(Looper.getMainLooper()).idle();
        // The recorder is added after the splash is hidden, so its list holds only what the
        // rotation delivers.
        Recorder recorder = new Recorder();
        PluginMiddleware.getInstance().plugins.add(recorder);

        Configuration rotated = new Configuration(screen.getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // ORIENTATION_LANDSCAPE is 2, hence the expected "config 2" entries; assertSame then
        // checks that the activity took the change in place rather than being recreated.
        controller.configurationChange(rotated);
        assertSame(screen, controller.get());
        assertEquals(Arrays.asList("create", "config 2"), RecordingSdk.calls);
        assertEquals(Collections.singletonList("config 2"), recorder.calls);
        // Rotation must not bring the splash back once it has been hidden.
        assertNull(screen.findViewById(screen.getResources().getIdentifier("ll_background", "id", screen.getPackageName())));
    }

    @Test
    public void pluginsGetGameEventsAndLifecycle() throws Exception {
        ActivityController<JamUnityActivity> controller = startGame(new Intent(Intent.ACTION_MAIN), false);
        // The bundled SPhotoer plugin is registered under its name while the game screen is
        // created.
        assertTrue(PluginMiddleware.getInstance().pluginsMap.get("SPhotoer") instanceof SPhotoer);
        Recorder recorder = new Recorder();
        PluginMiddleware.getInstance().plugins.add(recorder);
        String event = "{\"method\":0,\"roleId\":\"r1\"}";
        // The event is emitted on a separate thread; after join and a looper drain the recorder
        // must hold the event text itself, which shows it was delivered on the main thread.
        Thread unity = new Thread(() -> SDKMiddleware.emitGameEvent(event));
        unity.start();
        unity.join();
        shadowOf(Looper.getMainLooper()).idle();
        // stop is driven but is absent from the expected list because Recorder has no stop
        // override; pause appears twice, once for each pause call.
        controller.pause().resume().newIntent(new Intent()).pause().stop().destroy();
        assertEquals(Arrays.asList(event, "pause", "resume", "newIntent", "pause", "destroy"), recorder.calls);
    }

    @Test
    public void photoPickedAndCroppedReachesUnity() throws Exception {
        JamUnityActivity game = startGame();
        ShadowActivity shadow = shadowOf(game);
        // Starts the pick step, a picker activity for result with request code RID_PHOTOSELECT;
        // 256 and 128 come back below as the crop's outputX and outputY.
        SPhotoer.cropPhoto(0, 256, 128);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(SPhotoer.RID_PHOTOSELECT, pick.requestCode);

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Delivering the picked image through the activity result makes the game start the crop
        // step on that same Uri.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(SPhotoer.RID_PHOTOZOOM, crop.requestCode);
        assertEquals(picked, crop.intent.getData());
        assertEquals(256, crop.intent.getIntExtra("outputX", 0));
        assertEquals(128, crop.intent.getIntExtra("outputY", 0));
        // The crop writes to ralsarel/croped.jpg in the external cache, shared through the
        // authority packageName + ".provider"; the Uri must be both in EXTRA_OUTPUT and in the
        // clip data, with write permission granted, so the crop activity can write it.
        File croped = new File(game.getExternalCacheDir(), "ralsarel/croped.jpg");
        Uri output = FileProvider.getUriForFile(game, game.getPackageName() + ".provider", croped);
        assertEquals(output, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertEquals(output, crop.intent.getClipData().getItemAt(0).getUri());
        assertTrue((crop.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);

        // The test writes the cropped file itself before sending the crop result, which carries no
        // data Intent; the game then reports the file's absolute path to Unity as
        // OnPortraitCallback(0;path).
        Files.write(croped.toPath(), new byte[] {1, 2, 3});
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertTrue(sent().toString(), sent().contains("PlatformUtils.OnPortraitCallback(0;" + croped.getAbsolutePath() + ")"));
    }

    @Test
    public void showDeviceIdLinkOpensTheAppAndShowsTheDeviceId() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("guopan://open/showDeviceID")).addCategory(Intent.CATEGORY_BROWSABLE);
        // The deep link must resolve to exactly one activity, the launcher, through a browsable
        // VIEW filter in the manifest.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link, 0);
        assertEquals(1, found.size());
        assertEquals(JamLaunchActivity.class.getName(), found.get(0).activityInfo.name);
        // Launched as an explicit intent to the resolved component, keeping the link's data so the
        // launcher can pass it on.
        startGame(link.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name), false);
        // The full link text is kept as the pull parameter, and the showDeviceID path makes the
        // game show a DeviceID dialog with the device id as its message.
        assertEquals("guopan://open/showDeviceID", AppUtils.getAppPullParamter());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("DeviceID", shadowOf(dialog).getTitle().toString());
        assertEquals(AppUtils.getDeviceID(), shadowOf(dialog).getMessage().toString());
        assertFalse(AppUtils.getDeviceID().isEmpty());
    }

    @Test
    public void clipboardTextComesBackAsCopied() throws Exception {
        startGame();
        AppUtils.setClipboardText("copied text");
        assertEquals("copied text", AppUtils.getClipboardText(""));
    }

    @Test
    public void scheduledNotificationShowsTitleAndHintAndACancelledOneNever() throws Exception {
        JamUnityActivity game = startGame();
        long now = System.currentTimeMillis();
        // The arguments 1 and 30 are expected to put the alarm 90 minutes ahead (1 × 60 + 30),
        // checked below against now with 5000 ms of slack.
        AppUtils.setLocalNotifition(1, "Energy full", "Come back and play", 1, 30);
        AppUtils.setLocalNotifition(2, "Gift", "A gift waits", 0, 5);
        // Cancelling id 2 must remove its alarm, leaving one scheduled.
        AppUtils.cancelLocalNotifition(2);

        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(90 * 60000L, alarms.get(0).getTriggerAtMs() - now, 5000);
        // Robolectric records alarms but does not fire them, so the PendingIntent's saved intent
        // is delivered by hand to the receiver the manifest declares for its component, which is
        // instantiated by class name.
        Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        String receiver = game.getPackageManager().getReceiverInfo(fired.getComponent(), 0).name;
        ((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(game, fired);

        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shown notification uses the id given to setLocalNotifition, with the title and hint
        // as its title and text and the app icon as its small icon.
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("Energy full", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and play", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.app_icon, shown.getSmallIcon().getResId());
        assertEquals(1, shadowOf(manager).size());
        // cancelLocalNotifition also clears a notification that is already shown, not just its
        // alarm.
        AppUtils.cancelLocalNotifition(1);
        assertEquals(0, shadowOf(manager).size());

        // Each listed drawable's constant in the compiled R class must equal the id that the
        // packaged resources resolve by name, so code using R.drawable and code looking images up
        // by name find the same image.
        for (String name : new String[] {"loading", "sdk_dlg_bg", "splash_0"}) {
            assertEquals(name, R.drawable.class.getField(name).getInt(null), game.getResources().getIdentifier(name, "drawable", game.getPackageName()));
        }
    }

    /**
     * Encrypts text with AES in ECB mode with PKCS5 padding, using the key string's UTF-8 bytes as
     * the key, and returns the result as Base64; a 32-character ASCII key gives AES-256.
     */
    private static String aes(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
    }

    @Test
    public void appUtilsReadsAssetsPluginConfigAndPluginKeys() throws Exception {
        String realKey = "0123456789abcdef0123456789ABCDEF";
        UpdateServer server = new UpdateServer(0);
        try {
            // Two layers: the version's key field holds realKey encrypted under the fixed key, and
            // the plugin field holds the plugin JSON encrypted under realKey, so the app must
            // decrypt the key before it can read plugin keys.
            server.setVersionField("key", aes(realKey, "PLACEHOLDER_AES_KEY_0123456789AB"));
            server.setVersionField("plugin", aes("{\"SPhotoer\":{\"appKey\":\"k-42\"}}", realKey));
            Host.redirect(Collections.singletonMap("127.0.0.1:18080", server.baseUrl()));
            Host.installPackage(RuntimeEnvironment.getApplication());
            startGame(new Intent(Intent.ACTION_MAIN), true);
        } finally {
            // Stopped in finally so that a failing launch does not leave the server running; the
            // values are checked after this, so the app must already hold them.
            server.stop();
        }
        assertEquals("k-42", AppUtils.decodePluginKey("SPhotoer", "appKey"));
        // A key absent from the plugin's JSON comes back as an empty string rather than null, and
        // queryPluginConfig below does the same.
        assertEquals("", AppUtils.decodePluginKey("SPhotoer", "missing"));

        assertTrue(AppUtils.existInStreamingAssets("platform.json"));
        assertFalse(AppUtils.existInStreamingAssets("no-such-file.json"));
        // The streaming-assets loader must return the packaged platform.json byte for byte,
        // compared with the source file read relative to the module directory.
        byte[] expected = Files.readAllBytes(new File("src/main/assets/platform.json").toPath());
        assertArrayEquals(expected, AppUtils.loadFromStreamingAssets("platform.json"));
        assertEquals("400", AppUtils.queryPluginConfig("SPhotoer", "cropSize"));
        assertEquals("", AppUtils.queryPluginConfig("SPhotoer", "missing"));
    }
}
