/*
 * Builds the launcher screen from layout, view and string resources looked up by name. It then
 * creates a JamLauncher for this activity and starts it with a NetUtils and an ActivityMessenger.
 * The launcher drives the screen back through onMessage, setVersionText and showDialog, and
 * permission results are passed on to it. It ends the flow with onLaunchFinished, which opens
 * JamUnityActivity and closes this screen.
 */
package com.elvorix.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvorix.AppContext;
import com.elvorix.net.AppLog;
import com.elvorix.net.DialogCallback;
import com.elvorix.res.ResourceHelper;

/**
 * The launcher screen: runs JamLauncher's flow, shows its steps, progress and versions, then
 * hands over to the game screen.
 */
public class JamLaunchActivity extends Activity {
    ProgressBar m_ProgressBar;
    TextView m_percentTextView;
    String m_PercentFormat;
    TextView m_SpeedView;
    String m_SpeedFormat;
    TextView m_TipsTextView;
    String[] TIPS;
    long m_LastTipsTime;
    private TextView m_LocalVersionView;
    private TextView m_RemoteVersionView;
    private String m_LocalVersionFormat;
    private String m_RemoteVersionFormat;
    private String[] m_Steps;
    private JamLauncher launcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout, view ids and strings are all looked up by resource name through ResourceHelper.
        ResourceHelper res = new ResourceHelper(getResources(), getClassLoader(), getPackageName());
        setContentView(res.getLayoutId("jam_launch"));
        m_ProgressBar = (ProgressBar) findViewById(res.getId("launch_progress"));
        m_percentTextView = (TextView) findViewById(res.getId("launch_percent"));
        m_SpeedView = (TextView) findViewById(res.getId("launch_speed"));
        m_TipsTextView = (TextView) findViewById(res.getId("launch_tips"));
        m_LocalVersionView = (TextView) findViewById(res.getId("launch_version_local"));
        m_RemoteVersionView = (TextView) findViewById(res.getId("launch_version_remote"));
        m_PercentFormat = res.getString("launch_percent_format");
        m_SpeedFormat = res.getString("launch_speed_format");
        m_LocalVersionFormat = res.getString("launch_version_local_format");
        m_RemoteVersionFormat = res.getString("launch_version_remote_format");
        // getIdentifier returns 0 for a missing array and getStringArray then throws, so both
        // arrays must exist in the package.
        TIPS = getResources().getStringArray(getResources().getIdentifier("launch_tips", "array", getPackageName()));
        m_Steps = getResources().getStringArray(getResources().getIdentifier("launch_steps", "array", getPackageName()));

        // Created last, once every view and format field the callbacks use has been set.
        launcher = new JamLauncher(this);
        launcher.init(new NetUtils(this), new ActivityMessenger(this));
    }

    /**
     * Shows the launch step that JamLauncher has reached.
     */
    void onMessage(int step, Object... args) {
        // Step 0 and out-of-range steps are ignored; e.g. with five step texts only steps 1 to 4
        // are shown.
        if (step > 0 && step < m_Steps.length) {
            m_TipsTextView.setText(m_Steps[step]);
            AppLog.logDebug("launch step " + step + ": " + m_Steps[step]);
        }
    }

    void setVersionText(String local, String remote) {
        // Each format string receives its version as the only argument.
        m_LocalVersionView.setText(String.format(m_LocalVersionFormat, local));
        m_RemoteVersionView.setText(String.format(m_RemoteVersionFormat, remote));
    }

    void showDialog(String title, String message, String leftText, String rightText, DialogCallback callback) {
        AppLog.showDialog(this, title, message, leftText, rightText, callback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission result goes straight to the launcher.
        launcher.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The launch flow is done: the game screen opens, with the intent that started the launcher
     * kept for it.
     */
    void onLaunchFinished(int requestCode, Object... args) {
        // Stored before the game screen starts, so the intent that opened the app stays reachable
        // after this activity finishes.
        AppContext.launchIntent = getIntent();
        startActivity(new Intent(this, JamUnityActivity.class));
        // Finishing takes the launcher off the back stack, so back from the game does not return
        // here.
        finish();
    }
}
