package com.elvorix.common;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elvorix.net.FileUtils;
import com.elvorix.net.InstallUtil;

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
import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;

import standin.Host;
import standin.UpdateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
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

        assertTrue(Host.runUntil(() -> server.events().containsAll(Arrays.asList("1000:", "1001:", "1002:", "1003:")), 5000));

        int requestsBefore = server.requests().size();
        JamLaunchActivity second = launch();
        assertNotNull(shadowOf(second).getNextStartedActivity());
        for (String request : server.requests().subList(requestsBefore, server.requests().size())) {
            assertTrue(request, !request.contains("/res/logic/2/") && !request.contains("/res/logic_zip/"));
        }
    }

    private static AlertDialog errorDialog(String message) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void failedVersionRequestsShowDialogsWhoseRetryRunsTheStepAgain() throws Exception {
        server.stop();
        JamLaunchActivity activity = launch();
        AlertDialog dialog = errorDialog("The update server could not be reached. Please check your network.");

        server = new UpdateServer(0);
        server.setVersionBody("<html>busy</html>");
        Host.redirect(Collections.singletonMap("127.0.0.1:18080", server.baseUrl()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog, 10000));
        AlertDialog parseDialog = errorDialog("The version information from the server is invalid.");

        server.setVersionBody(null);
        parseDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
        assertEquals(2, server.requests().stream().filter(r -> r.startsWith("GET /bdm/")).count());
    }

    @Test
    public void refusedVersionShowsQuitDialog() throws Exception {
        server.setVersionField("code", 1);
        JamLaunchActivity activity = launch();
        AlertDialog dialog = errorDialog("The server refused this version of the game. Please update it.");
        assertEquals("QUIT", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            fail("the quit button did not end the process");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withUpdatesOffTheLauncherGoesStraightToTheGame() throws Exception {
        InstallUtil.updateEnabled = false;
        try {
            JamLaunchActivity activity = launch();
            assertEquals(JamUnityActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(server.requests().isEmpty());
        } finally {
            InstallUtil.updateEnabled = true;
        }
    }
}
