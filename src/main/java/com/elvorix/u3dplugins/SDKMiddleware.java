/*
 * Routes Unity-side SDK requests to one channel adapter and routes its results back to Unity, all
 * on the main thread. Static entry points such as login and pay post a request code onto a
 * main-looper Handler, which calls the matching handle* method on the SDKBase instance. The
 * adapter answers through static on* methods that post result codes, and the handler forwards
 * those to a named Unity object with UnitySendMessage. getInstance must have created the singleton
 * before any static call, and initialize must have loaded the adapter chosen by config before
 * requests or lifecycle events arrive; activity callbacks go to the adapter directly.
 */
package com.elvorix.u3dplugins;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.elvorix.AppContext;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;

public class SDKMiddleware {

    public static final int SDK_LOGIN_BY_PASSWD = 0;
    public static final int SDK_LOGIN_BY_TOKEN = 1;
    public static final int SDK_PAY_SUCCESS = 0;
    public static final int SDK_PAY_FAIL = 1;
    public static final int SDK_PAY_CANCEL = 2;
    public static final int SDK_PAY_LIST_SUCCESS = 3;
    public static final int SDK_PAY_LIST_FAIL = 4;
    public static final int SDK_EVENT_METHOD_SUBMIT_ROLE_LOGIN = 0;
    public static final int SDK_EVENT_METHOD_SUBMIT_ROLE_LEVELUP = 1;
    public static final int SDK_EVENT_METHOD_CREATE_ROLE = 2;
    public static final int SDK_EVENT_METHOD_LOGOUT_ROLE = 3;
    /**
     * Request codes 1 to 10 each have a result code 100 higher, for example MSG_PAY 4 and
     * MSG_PAY_RESULT 104; a request code leads to an adapter call and a result code to a Unity
     * message.
     */
    private static final int MSG_LOGIN = 1;
    private static final int MSG_LOGOUT = 2;
    private static final int MSG_CHANGE_ACCOUNT = 3;
    private static final int MSG_PAY = 4;
    private static final int MSG_GAME_EVENT = 5;
    private static final int MSG_DID_EXIT = 6;
    private static final int MSG_EXIT = 7;
    private static final int MSG_INITSDK = 8;
    private static final int MSG_REALNAME = 9;
    private static final int MSG_ANTICONDITION = 10;
    private static final int MSG_LOGIN_RESULT = 101;
    private static final int MSG_GAME_EVENT_RESULT = 105;
    private static final int MSG_EXIT_RESULT = 107;
    private static final int MSG_INITSDK_RESULT = 108;
    private static final int MSG_REALNAME_RESULT = 109;
    private static final int MSG_ANTICONDITION_RESULT = 110;
    private static final int MSG_LOGOUT_RESULT = 102;
    private static final int MSG_CHANGE_ACCOUNT_RESULT = 103;
    private static final int MSG_PAY_RESULT = 104;
    private static final int MSG_DID_EXIT_RESULT = 106;
    private static SDKMiddleware instance;
    private static String bridgePackage = "com.whalesgame.sdkbridge";
    /**
     * Target GameObject for result messages; changed by setUnityCallbackObject and separate from
     * PluginMiddleware's field.
     */
    private static String u3dCallbackObject = "PlatformUtils";
    /**
     * Default adapter class name, replaced in initialize by the sdkInstance config value; it keeps
     * this default if that read fails.
     */
    public static String instanceName = "com.ralsarel.SDKInstance";
    private UnityPlayerActivity activity;
    /**
     * Set only by a successful initialize; the handle* and lifecycle methods call it directly, so
     * initialize must have succeeded before they run.
     */
    private SDKBase sdkInstance;
    /**
     * Bound to the main looper when the singleton is built, so handleMessage always runs on the UI
     * thread. It dispatches through the static instance, which is this object when created by
     * getInstance.
     */
    private Handler uiMsgHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOGIN:
                    instance.handleLogin((String) msg.obj);
                    break;
                case MSG_LOGOUT:
                    instance.handleLogout((String) msg.obj);
                    break;
                case MSG_CHANGE_ACCOUNT:
                    instance.handleChangeAccount((String) msg.obj);
                    break;
                case MSG_PAY:
                    instance.handlePay((String) msg.obj);
                    break;
                case MSG_GAME_EVENT:
                    instance.handleEmitGameEvent((String) msg.obj);
                    break;
                case MSG_INITSDK:
                    instance.handleInitSDK((String) msg.obj);
                    break;
                case MSG_REALNAME:
                    instance.handleRealName((String) msg.obj);
                    break;
                case MSG_ANTICONDITION:
                    instance.handleAntiCondition((String) msg.obj);
                    break;
                case MSG_DID_EXIT:
                    instance.handleDidExit((String) msg.obj);
                    break;
                case MSG_EXIT:
                    instance.handleExit((String) msg.obj);
                    break;

                // Result codes carry the adapter's string unchanged to the Unity method named in
                // each case.
                case MSG_LOGIN_RESULT:
                    instance.sendUnityMessage("OnLoginResult", (String) msg.obj);
                    break;
                case MSG_LOGOUT_RESULT:
                    instance.sendUnityMessage("OnLogoutResult", (String) msg.obj);
                    break;
                case MSG_CHANGE_ACCOUNT_RESULT:
                    instance.sendUnityMessage("OnChangeAccountResult", (String) msg.obj);
                    break;
                case MSG_PAY_RESULT:
                    instance.sendUnityMessage("OnPayResult", (String) msg.obj);
                    break;
                case MSG_DID_EXIT_RESULT:
                    instance.sendUnityMessage("OnDidExitSDKResult", (String) msg.obj);
                    break;
                case MSG_EXIT_RESULT:
                    instance.sendUnityMessage("OnExitSDKResult", (String) msg.obj);
                    break;
                case MSG_INITSDK_RESULT:
                    instance.sendUnityMessage("OnInitSDKResult", (String) msg.obj);
                    break;
                case MSG_REALNAME_RESULT:
                    instance.sendUnityMessage("OnRealNameResult", (String) msg.obj);
                    break;
                case MSG_ANTICONDITION_RESULT:
                    instance.sendUnityMessage("OnAntiResult", (String) msg.obj);
                    break;
                case MSG_GAME_EVENT_RESULT:
                    instance.sendUnityMessage("OnEmitGameEventResult", (String) msg.obj);
                    break;
                // A code with no case here is only logged and never reaches Unity.
                default:
                    AppUtils.logE("Unknow message code:" + msg.what + " for ui message handler");
                    break;
            }
        }
    };

    /**
     * Like every request entry point, returns 0 as soon as the message is queued; the real outcome
     * arrives later through the matching result message.
     */
    public static int changeAccount(String extension) {
        sendUIMessage(MSG_CHANGE_ACCOUNT, extension);
        return 0;
    }

    public static int didExitSDK(String extension) {
        sendUIMessage(MSG_DID_EXIT, extension);
        return 0;
    }

    public static int emitGameEvent(String content) {
        sendUIMessage(MSG_GAME_EVENT, content);
        return 0;
    }

    public static int exit(String extension) {
        sendUIMessage(MSG_EXIT, extension);
        return 0;
    }

    public static SDKMiddleware getInstance() {
        if (instance == null) {
            instance = new SDKMiddleware();
        }
        return instance;
    }

    /**
     * Unlike the request methods, these are synchronous: they call the adapter on the caller's
     * thread and need both instance and sdkInstance set.
     */
    public static String getSDKChannelInfo() {
        return instance.sdkInstance.getChannelInfo();
    }

    public static int getSDKLoginType() {
        return instance.sdkInstance.getLoginType();
    }

    public static int getSDKPayType() {
        return instance.sdkInstance.getPayType();
    }

    public static int initSDK(String config) {
        AppUtils.logD("call init sdk :" + config);
        sendUIMessage(MSG_INITSDK, config);
        return 0;
    }

    public static int login(String extension) {
        sendUIMessage(MSG_LOGIN, extension);
        return 0;
    }

    public static int logout(String extension) {
        sendUIMessage(MSG_LOGOUT, extension);
        return 0;
    }

    /**
     * Serializes the params to JSON with toString before queuing, so Unity gets a JSON string
     * through OnAntiResult.
     */
    public static void onAntiInfo(SodaAntiParams param) {
        sendUIMessage(MSG_ANTICONDITION_RESULT, param.toString());
    }

    public static void onChangeAccount(String info) {
        sendUIMessage(MSG_CHANGE_ACCOUNT_RESULT, info);
    }

    public static void onDidSDKExit(String info) {
        sendUIMessage(MSG_DID_EXIT_RESULT, info);
    }

    public static void onEmitGameEvent(String info) {
        sendUIMessage(MSG_GAME_EVENT_RESULT, info);
    }

    public static void onInitSDK(String info) {
        sendUIMessage(MSG_INITSDK_RESULT, info);
    }

    /**
     * Adapters may call these from any thread; each posts a result code so the Unity message is
     * sent on the main thread.
     */
    public static void onLogin(String info) {
        sendUIMessage(MSG_LOGIN_RESULT, info);
    }

    public static void onLogout(String info) {
        sendUIMessage(MSG_LOGOUT_RESULT, info);
    }

    public static void onPay(String info) {
        sendUIMessage(MSG_PAY_RESULT, info);
    }

    public static void onSDKExit(String info) {
        sendUIMessage(MSG_EXIT_RESULT, info);
    }

    public static int pay(String paramObjJson) {
        sendUIMessage(MSG_PAY, paramObjJson);
        return 0;
    }

    public static int queryAntiAddiction(String extension) {
        sendUIMessage(MSG_ANTICONDITION, extension);
        return 0;
    }

    public static int realNameRegister(String extension) {
        sendUIMessage(MSG_REALNAME, extension);
        return 0;
    }

    /**
     * Queues the message onto the main looper, so SDK calls and UnitySendMessage run on the UI
     * thread whatever thread called in.
     */
    private static void sendUIMessage(int what, Object obj) {
        // obtainMessage takes a pooled Message; instance must already exist, or a
        // NullPointerException is thrown before anything is queued.
        Message msg = instance.uiMsgHandler.obtainMessage(what);
        msg.obj = obj;
        instance.uiMsgHandler.sendMessage(msg);
    }

    /**
     * Affects only later result messages from this class; PluginMiddleware keeps its own target
     * name.
     */
    public static void setUnityCallbackObject(String name) {
        u3dCallbackObject = name;
    }

    private void handleAntiCondition(String extension) {
        sdkInstance.queryAntiAddiction(extension);
    }

    private void handleChangeAccount(String extension) {
        sdkInstance.changeAccount(extension);
    }

    private void handleDidExit(String extension) {
        sdkInstance.didExit(extension);
    }

    /**
     * The adapter sees the event first, then the same raw content goes to every plugin through
     * PluginMiddleware, which skips it when plugins are disabled.
     */
    private void handleEmitGameEvent(String content) {
        sdkInstance.emitGameEvent(content);
        PluginMiddleware.getInstance().onPlayerEvent(content);
    }

    private void handleExit(String extension) {
        sdkInstance.exit(extension);
    }

    private void handleInitSDK(String config) {
        sdkInstance.init(config);
    }

    private void handleLogin(String extension) {
        sdkInstance.login(extension);
    }

    private void handleLogout(String extension) {
        sdkInstance.logout(extension);
    }

    private void handlePay(String paramObj) {
        sdkInstance.pay(paramObj);
    }

    private void handleRealName(String extension) {
        sdkInstance.realNameRegister(extension);
    }

    /**
     * Results that arrive before initialize has stored an activity are dropped here, not queued.
     */
    private void sendUnityMessage(String method, String paramObj) {
        if (activity != null) {
            UnityPlayer.UnitySendMessage(u3dCallbackObject, method, paramObj);
        }
    }

    public UnityPlayerActivity currentActivity() {
        return activity;
    }

    public void initialize(UnityPlayerActivity hostActivity) {
        activity = hostActivity;
        try {
            // A missing sdkInstance key throws JSONException here, so instanceName keeps its
            // default and no adapter is built.
            instanceName = AppContext.platformConfig.getString("sdkInstance");
            AppUtils.logD("will initialize SDKMiddleware :" + instanceName);
            Class<?> theClass = Class.forName(instanceName);
            // getClass() is SDKMiddleware, so the adapter needs a public constructor taking
            // exactly that type; it receives this middleware.
            Constructor<?> constructor = theClass.getConstructor(getClass());
            sdkInstance = (SDKBase) constructor.newInstance(this);
            AppUtils.logD("initialize SDKMiddleware finished!");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sdkInstance.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        sdkInstance.onBackPressed();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        sdkInstance.onConfigurationChanged(newConfig);
    }

    /**
     * The adapter's onCreate runs before the app-pull parameter reaches processAppPullOnCreate,
     * and the default form of that method needs the parameter non-null.
     */
    public void onCreate() {
        sdkInstance.onCreate();
        sdkInstance.processAppPullOnCreate(AppUtils.getAppPullParamter());
    }

    public void onDestroy() {
        sdkInstance.onDestroy();
    }

    /**
     * Returns the adapter's answer; the default SDKBase onKeyDown shows an exit dialog for the
     * back key and returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return sdkInstance.onKeyDown(keyCode, event);
    }

    public void onNewIntent(Intent intent) {
        sdkInstance.onNewIntent(intent);
    }

    public void onPause() {
        sdkInstance.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        sdkInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onRestart() {
        sdkInstance.onRestart();
    }

    public void onResume() {
        sdkInstance.onResume();
    }

    public void onStart() {
        sdkInstance.onStart();
    }

    public void onStop() {
        sdkInstance.onStop();
    }
}
