package com.elvorix.common;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.elvorix.br.EventReporter;
import com.elvorix.net.AppLog;
import com.elvorix.net.FileUtils;
import com.elvorix.net.InstallUtil;
import com.elvorix.u3dplugins.AppUtils;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.Host;
import standin.UpdateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JamLaunchActivityTest {
    /**
     * Not final: one test replaces it mid-run, and tearDown stops whichever instance is current
     * then.
     */
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, which baseUrl then reflects.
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
        // Either outcome ends the wait, so tests expecting the game and tests expecting an error
        // dialog share this helper; the 20000 limit bounds a stuck launch.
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
        // The library is put with false and the dex with true; later assertions expect the dex
        // under /res/logic_zip/ and the library under /res/logic/.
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
        // logic.lvl must begin with "2\n", the version just published.
        assertTrue(new String(Files.readAllBytes(new File(FileUtils.getLogicDir(), "logic.lvl").toPath())).startsWith("2\n"));

        // Events arrive as "id:text"; the ids 1000 to 1003 carry empty text and may arrive after
        // the hand-off, hence the wait.
        assertTrue(Host.runUntil(() -> server.events().containsAll(Arrays.asList("1000:", "1001:", "1002:", "1003:")), 5000));

        // Only requests made after this count are checked, so the first launch's downloads do not
        // count.
        int requestsBefore = server.requests().size();
        JamLaunchActivity second = launch();
        assertNotNull(shadowOf(second).getNextStartedActivity());
        for (String request : server.requests().subList(requestsBefore, server.requests().size())) {
            // An up-to-date install must not fetch any version 2 file again by either path.
            assertTrue(request, !request.contains("/res/logic/2/") && !request.contains("/res/logic_zip/"));
        }
    }

    @Test
    public void percentOnlyRisesOverSeveralFilesAndEndsAtFull() throws Exception {
        server.putFile(2, "lib/armeabi-v7a/libjamain.so", "engine 2".getBytes(), false);
        server.putFile(2, "dex/game.dex", "game code".getBytes(), true);
        server.putFile(2, "dex/extra.dex", "extra code".getBytes(), false);
        server.publish(2);
        final JamLaunchActivity activity = Robolectric.buildActivity(JamLaunchActivity.class).setup().get();
        final List<Integer> percents = new ArrayList<>();
        activity.m_percentTextView.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) {
                // Keeps digits only, e.g. "57%" becomes 57.
                percents.add(Integer.parseInt(s.toString().replaceAll("\\D", "")));
            }
        });
        assertTrue(Host.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 20000));
        // Each recorded value must be at least the one before it; the whole list is shown on
        // failure.
        for (int i = 1; i < percents.size(); i++) {
            assertTrue(percents.toString(), percents.get(i) >= percents.get(i - 1));
        }
        assertEquals(percents.toString(), 100, (int) percents.get(percents.size() - 1));
    }

    @Test
    public void aDamagedFileIsDownloadedAgainOnTheNextStart() throws Exception {
        server.putFile(2, "lib/armeabi-v7a/libjamain.so", "engine 2".getBytes(), false);
        server.putFile(2, "dex/game.dex", "game code".getBytes(), true);
        server.publish(2);
        assertNotNull(shadowOf(launch()).getNextStartedActivity());
        File dex = new File(FileUtils.getDexDir(), "game.dex");
        // Deleting the installed dex is the damage the next start must repair.
        assertTrue(dex.delete());

        int requestsBefore = server.requests().size();
        assertNotNull(shadowOf(launch()).getNextStartedActivity());
        List<String> requests = server.requests().subList(requestsBefore, server.requests().size());
        // Only the missing dex is fetched again, and the intact library is left alone.
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.contains("/res/logic_zip/2/dex/game.dex")));
        assertFalse(requests.toString(), requests.stream().anyMatch(r -> r.contains("/res/logic/2/lib/")));
        assertEquals("game code", new String(Files.readAllBytes(dex.toPath())));
        assertTrue(new String(Files.readAllBytes(new File(FileUtils.getLogicDir(), "logic.lvl").toPath())).startsWith("2\n"));
    }

    @Test
    public void statsTextsArriveAsGiven() throws Exception {
        launch();
        // The text carries & and =, which must reach the server unchanged, neither split nor
        // encoded.
        AppUtils.eventAnalysis(5001, "gold=120&gems=5");
        assertTrue(server.events().toString(), Host.runUntil(() -> server.events().contains("5001:gold=120&gems=5"), 5000));
    }

    /** Presses a launch error's QUIT in a process of its own; args[0] is the stats URL. */
    public static class QuitProcess {
        public static void main(String[] args) {
            AppLog.setLogLevel(3); // no log: android.util.Log needs Robolectric, which this process lacks
            // The parent passes its own server's stats URL, so the event lands where the test can
            // read it.
            EventReporter.setUrl(args[0]);
            // Passing 0 presses QUIT; the parent then expects this JVM to exit with status 0 after
            // the event is sent.
            new LaunchErrorExitHandler(new JamLauncher(), "refused", -21).onChoice(0);
        }
    }

    @Test
    public void quitEventReachesTheStatsUrlBeforeTheProcessEnds() throws Exception {
        // Starts the same java binary with the test classpath, so the child sees these classes;
        // inheritIO shows its output in the test log.
        Process quit = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), QuitProcess.class.getName(), server.baseUrl() + "/sa/1.gif")
                .inheritIO().start();
        assertTrue(quit.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, quit.exitValue());
        // Exactly one event, the quit report, must have reached the server before the child ended.
        assertEquals(Collections.singletonList("1571:launch error and exit"), server.events());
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
        // Stopping the server first makes the version request fail to connect.
        server.stop();
        JamLaunchActivity activity = launch();
        AlertDialog dialog = errorDialog("The update server could not be reached. Please check your network.");

        // The new server starts with no requests, so the count at the end covers only the attempt
        // that failed to parse and the retry that succeeded.
        server = new UpdateServer(0);
        // An HTML body in place of version data makes the next attempt fail at parsing rather than
        // connecting.
        server.setVersionBody("<html>busy</html>");
        Host.redirect(Collections.singletonMap("127.0.0.1:18080", server.baseUrl()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog, 10000));
        AlertDialog parseDialog = errorDialog("The version information from the server is invalid.");

        server.setVersionBody(null);
        parseDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
        // Two version requests on the new server: the one that failed to parse and the retry that
        // passed.
        assertEquals(2, server.requests().stream().filter(r -> r.startsWith("GET /bdm/")).count());
    }

    @Test
    public void refusedVersionShowsQuitDialog() throws Exception {
        // A version reply with code 1 is what makes the launcher refuse.
        server.setVersionField("code", 1);
        JamLaunchActivity activity = launch();
        AlertDialog dialog = errorDialog("The server refused this version of the game. Please update it.");
        assertEquals("QUIT", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The refusal dialog offers only QUIT; its negative button is hidden.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        SecurityManager before = System.getSecurityManager();
        // Permits every check except exit, which becomes a SecurityException carrying the status,
        // so an exit call cannot end the test JVM.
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
            // Runs the work the click posted to the main looper; reaching fail means no exit was
            // attempted.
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
        // updateEnabled is a static switch, reset in finally so other tests keep updates on.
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
