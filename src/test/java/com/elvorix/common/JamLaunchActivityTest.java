package com.elvorix.common;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.elvorix.net.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import standin.Host;
import standin.UpdateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JamLaunchActivityTest {
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        server = new UpdateServer(0);
        Host.redirect(Collections.singletonMap("127.0.0.1:18080", server.baseUrl()));
        Host.installPackage(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JamLaunchActivity launch() throws Exception {
        final JamLaunchActivity activity = Robolectric.buildActivity(JamLaunchActivity.class).setup().get();
        Host.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null
                || ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
        return activity;
    }

    private static String text(JamLaunchActivity activity, String id) {
        return ((TextView) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()))).getText().toString();
    }

    @Test
    public void launchDownloadsWhatChangedThenOpensTheGame() throws Exception {
        byte[] engine = "engine, logic version 2".getBytes();
        byte[] dex = "game code".getBytes();
        server.putFile(2, "lib/armeabi-v7a/libjamain.so", engine, false);
        server.putFile(2, "dex/game.dex", dex, true);
        server.publish(2);

        JamLaunchActivity activity = launch();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(JamUnityActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Local 1.1.1", text(activity, "launch_version_local"));
        assertEquals("Remote 1.1.2", text(activity, "launch_version_remote"));
        assertEquals("Starting the game…", text(activity, "launch_tips"));
        assertTrue(activity.isFinishing());
        assertEquals("engine, logic version 2", new String(Files.readAllBytes(new File(FileUtils.getLibsDir(), "libjamain.so").toPath())));
        assertEquals("game code", new String(Files.readAllBytes(new File(FileUtils.getDexDir(), "game.dex").toPath())));
        assertTrue(new String(Files.readAllBytes(new File(FileUtils.getLogicDir(), "logic.lvl").toPath())).startsWith("2\n"));

        int requestsBefore = server.requests().size();
        JamLaunchActivity second = launch();
        assertNotNull(shadowOf(second).getNextStartedActivity());
        for (String request : server.requests().subList(requestsBefore, server.requests().size())) {
            assertTrue(request, !request.contains("/res/logic/2/") && !request.contains("/res/logic_zip/"));
        }
    }
}
