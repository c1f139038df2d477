/*
 * Loads the plugin classes listed in the platform config and fans host activity lifecycle events
 * out to them. initialize must run first: it stores the activity, reads the disable flag, builds
 * the plugin list and name map, and calls each plugin's initialize with this middleware. Every
 * forwarding method then walks the list in config order, and does nothing when disabled. Instances
 * come from a lazily created singleton, and sendUnityMessege pushes strings to a Unity object
 * named by a static field.
 */
package com.elvorix.u3dplugins;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.elvorix.AppContext;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class PluginMiddleware {

    public static final String PLUGIN_PACKAGE_NAME = "com.ralsarel.plugins";
    /**
     * Public and static, so any code can change which Unity GameObject receives sendUnityMessege
     * calls; it is separate from the SDKMiddleware field of the same name.
     */
    public static String u3dCallbackObject = "PlatformUtils";
    /**
     * Stays false until initialize reads the config; while true, every forwarding method returns
     * at once.
     */
    public boolean disable = false;
    /**
     * Null until initialize builds it, and left null when plugins are disabled; plugins sit in
     * config order, which is the order callbacks reach them.
     */
    public List<PluginBase> plugins;
    /**
     * Keyed by the trimmed name exactly as written in the config, not the qualified class name; a
     * duplicate name keeps only the last instance here while the list holds both.
     */
    public HashMap<String, PluginBase> pluginsMap;
    private UnityPlayerActivity activity;
    private static PluginMiddleware instance;

    /**
     * Creates the single instance on the first call and returns that same one after.
     */
    public static PluginMiddleware getInstance() {
        if (instance == null) {
            instance = new PluginMiddleware();
        }
        return instance;
    }

    /**
     * A name that does not start with "com." is taken as relative to PLUGIN_PACKAGE_NAME, so "Foo"
     * loads com.ralsarel.plugins.Foo. The class needs a public no-argument constructor and must
     * extend PluginBase, or the cast throws.
     */
    private PluginBase loadPluginInstance(String name) throws Exception {
        if (!name.startsWith("com.")) {
            name = PLUGIN_PACKAGE_NAME + "." + name;
        }
        Class<?> theClass = Class.forName(name);
        Constructor<?> constructor = theClass.getConstructor();
        return (PluginBase) constructor.newInstance();
    }

    public UnityPlayerActivity currentActivity() {
        return activity;
    }

    public void initialize(UnityPlayerActivity hostActivity) {
        activity = hostActivity;
        try {
            // Only a value equal to the string "true" disables plugins; an absent key or any other
            // value leaves them on.
            disable = AppContext.platformConfig.has("disablePlugins") && AppContext.platformConfig.getString("disablePlugins").equals("true");
            if (!disable) {
                AppUtils.logD("will initialize PluginMiddleware ...");
                // Both collections are created before the plugins key is read, so a missing key
                // still leaves them empty and non-null, and the forwarding loops do nothing.
                pluginsMap = new HashMap<>();
                plugins = new ArrayList<>();
                String pluginsStr = AppContext.platformConfig.getString("plugins");
                // Example: "Foo, com.x.Bar,," loads Foo as com.ralsarel.plugins.Foo and com.x.Bar
                // as written, and skips the two empty entries.
                for (String entry : pluginsStr.split(",")) {
                    String pluginName = entry.trim();
                    if (!pluginName.isEmpty()) {
                        // Each plugin has its own try, so one bad class is logged and the rest
                        // still load.
                        try {
                            PluginBase plugin = loadPluginInstance(pluginName);
                            if (plugin != null) {
                                // The plugin is registered before its initialize runs, so if
                                // initialize throws, the error is logged but the plugin stays in
                                // the list and map and still receives lifecycle calls.
                                plugins.add(plugin);
                                pluginsMap.put(pluginName, plugin);
                                plugin.initialize(this);
                                AppUtils.logD("Plugin: " + pluginName + " instatiated and initialized !!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.logE("Instatiate plugin instance named: " + entry + " failed !!! what:" + e.toString());
                        }
                    }
                }
                AppUtils.logD("initialize PluginMiddleware finished!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.logE("parse plugins from platform failed !!! what:" + e.toString());
        }
    }

    public void onActivityBackPressed() {
        if (disable) {
            return;
        }
        for (PluginBase item : plugins) {
            item.onBackPressed();
        }
    }

    public void onActivityConfigurationChanged(Configuration config) {
        if (disable) {
            return;
        }
        for (PluginBase item : plugins) {
            item.onConfigurationChanged(config);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (disable) {
            return;
        }
        for (PluginBase item : plugins) {
            item.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onCreate() {
        if (disable) {
            return;
        }
        for (PluginBase item : plugins) {
            item.onActivityCreate();
        }
    }

    public void onDestroy() {
        if (disable) {
            return;
        }
        for (PluginBase item : plugins) {
            item.onActivityDestroy();
        }
    }

    /**
     * Key events are not passed to plugins; false leaves the key unhandled by this layer.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onNewIntent(Intent intent) {
        if (disable) {
            return;
        }
        for (PluginBase item : plugins) {
            item.onActivityNewIntent(intent);
        }
    }

    public void onPause() {
        if (disable) {
            return;
        }
        for (PluginBase item : plugins) {
            item.onActivityPause();
        }
    }

    public void onPlayerEvent(String event) {
        if (disable) {
            return;
        }
        for (PluginBase item : plugins) {
            item.onPlayerEvent(event);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (disable) {
            return;
        }
        for (PluginBase item : plugins) {
            item.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onRestart() {
        if (disable) {
            return;
        }
        for (PluginBase item : plugins) {
            item.onActivityRestart();
        }
    }

    public void onResume() {
        if (disable) {
            return;
        }
        for (PluginBase item : plugins) {
            item.onActivityResume();
        }
    }

    public void onStart() {
        if (disable) {
            return;
        }
        for (PluginBase item : plugins) {
            item.onActivityStart();
        }
    }

    public void onStop() {
        if (disable) {
            return;
        }
        for (PluginBase item : plugins) {
            item.onActivityStop();
        }
    }

    /**
     * Drops the message when initialize has not yet stored an activity.
     */
    public void sendUnityMessege(String method, String paramObj) {
        if (activity != null) {
            UnityPlayer.UnitySendMessage(u3dCallbackObject, method, paramObj);
        }
    }
}
