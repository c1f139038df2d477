/*
 * The README's start command: runs the program under Robolectric as its host. It starts the
 * stand-in update and SDK servers on this machine with data it makes (a remote logic list that
 * adds one file and changes another), starts the app and its launcher from the manifest, runs the
 * launch flow to the game screen, then plays Unity's part: initSDK, login (pressing the dialog's
 * login button), pay, logout and HideSplash. It prints what the launch screen shows, the files
 * downloaded, what the game receives and the order the SDK server took. Surefire leaves it out of
 * the tests unless it is named with -Dtest=StartProgram.
 */
package standin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import com.elvorix.common.JamLaunchActivity;
import com.elvorix.common.JamUnityActivity;
import com.elvorix.net.AppLog;
import com.elvorix.u3dplugins.AppUtils;
import com.elvorix.u3dplugins.SDKMiddleware;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartProgram {
    private static final String[] SCREEN = {"launch_percent", "launch_speed", "launch_version_local", "launch_version_remote"};

    @Test
    public void run() throws Exception {
        Properties config = new Properties();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("config.properties")) {
            config.load(in);
        }
        UpdateServer updates = new UpdateServer(0);
        SdkServer sdk = new SdkServer(config.getProperty("yx_appkey"));
        try {
            updates.putFile(2, Host.INSTALLED_LIB, "engine library, logic version 2\n".getBytes(), false);
            updates.putFile(2, "dex/game.dex", "game code, logic version 2\n".getBytes(), true);
            updates.publish(2);
            Map<String, String> hosts = new HashMap<>();
            hosts.put("127.0.0.1:18080", updates.baseUrl());
            hosts.put("sdk.example", sdk.baseUrl());
            hosts.put("sdk.mixhost.example", sdk.baseUrl());
            Host.redirect(hosts);
            Host.installPackage(RuntimeEnvironment.getApplication());

            AppLog.setLogLevel(0);
            final JamLaunchActivity launcher = Robolectric.buildActivity(JamLaunchActivity.class).setup().get();
            final String[] shown = {""};
            final List<String> steps = new ArrayList<>();
            Host.runUntil(() -> {
                int printed = steps.size();
                steps.clear();
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                    if (item.msg.startsWith("launch step")) {
                        steps.add(item.msg);
                    }
                }
                for (String step : steps.subList(printed, steps.size())) {
                    System.out.println(step);
                }
                String screen = screen(launcher);
                if (!screen.equals(shown[0])) {
                    System.out.println("  screen: " + screen);
                    shown[0] = screen;
                }
                return shadowOf(launcher).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null;
            }, 30000);
            Set<String> files = new LinkedHashSet<>();
            for (String request : updates.requests()) {
                if (request.matches("GET /res/logic(_zip)?/\\d+/.*")) {
                    files.add(request.split(" ")[1]);
                }
            }
            System.out.println("downloaded: " + files);
            Intent game = shadowOf(launcher).getNextStartedActivity();
            if (game == null) {
                System.out.println("launch stopped: " + ShadowAlertDialog.getLatestAlertDialog().isShowing());
                return;
            }
            System.out.println("game screen: " + game.getComponent().getClassName());
            Robolectric.buildActivity(JamUnityActivity.class, game).setup();

            SDKMiddleware.initSDK("{}");
            SDKMiddleware.login("");
            Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.runUntil(() -> sent().contains("OnLoginResult"), 10000);
            SDKMiddleware.pay("{\"serverId\":\"1\",\"serverName\":\"S1\",\"spayAmount\":\"6\",\"orderId\":\"g-1\",\"productId\":\"gem60\","
                    + "\"productName\":\"60 gems\",\"productPrice\":\"6\",\"productCount\":\"1\",\"sdkUid\":\"\",\"roleId\":\"r1\",\"roleName\":\"Hero\"}");
            Host.runUntil(() -> !sdk.orders().isEmpty(), 10000);
            SDKMiddleware.logout("");
            AppUtils.HideSplash();
            Host.runUntil(() -> sent().contains("OnLogoutResult"), 5000);

            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
                System.out.println("game received: " + item.msg);
            }
            System.out.println("orders the SDK server took: " + sdk.orders());
        } finally {
            updates.stop();
            sdk.stop();
        }
    }

    private static String sent() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    private static String screen(JamLaunchActivity activity) {
        StringBuilder sb = new StringBuilder();
        for (String id : SCREEN) {
            TextView view = (TextView) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
            sb.append(sb.length() == 0 ? "" : " | ").append(view.getText());
        }
        return sb.toString();
    }
}
