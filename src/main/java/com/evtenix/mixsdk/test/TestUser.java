/*
 * IUser implementation for the test channel that drives ChannelSdk and reports results through
 * ProxySDK callback codes. login and exit show AlertDialogs whose buttons are this package's
 * listener classes. The login dialog only appears after the lifecycle listener has marked the SDK
 * initialized. State queries delegate to the ChannelSdk singleton, and realNameRegister,
 * submitExtraData and switchLogin do nothing.
 */
package com.evtenix.mixsdk.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.evtenix.mixsdk.ProxySDK;
import com.evtenix.mixsdk.ProxyUser;
import com.evtenix.mixsdk.bean.User;
import com.evtenix.mixsdk.bean.UserExtraData;
import com.evtenix.mixsdk.constant.ArraysUtil;
import com.evtenix.mixsdk.listener.IUser;

public class TestUser implements IUser {

    /*
     * 支持的功能：ChannelSdk中实现了哪些功能，就添加到这里
     */
    private String[] supportedMethods = new String[] { "logout", "exit" };

    private Activity activity;

    public TestUser(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void exit() {
        ChannelSdk sdk = ChannelSdk.getInstance();
        new AlertDialog.Builder(activity).setTitle("确定退出游戏吗?")
                .setPositiveButton("确定",
                        new ExitConfirmListener(sdk))

                .setNegativeButton("取消",
                new ExitCancelListener(sdk)).show();

    }

    @Override
    public User getUser() {
        return ChannelSdk.getInstance().getUser();
    }

    @Override
    public void initSDK() {
        ChannelSdk.getInstance().initChannel(activity);
    }

    @Override
    public boolean isInited() {
        return ChannelSdk.getInstance().isInited();
    }

    @Override
    public boolean isLogined() {
        return ChannelSdk.getInstance().isLogined();
    }

    /**
     * Only names listed in supportedMethods count as supported, compared by the method's toString value.
     */
    @Override
    public boolean isSupportMethord(ProxyUser.Method method) {
        return ArraysUtil.contain(supportedMethods, method.toString());
    }

    @Override
    public void login() {
        ChannelSdk sdk = ChannelSdk.getInstance();
        // Before initialization the call returns silently, with no dialog and no callback code.
        if (!sdk.isInited) {
            return;
        }
        final EditText input = new EditText(activity);
        // Prefilled name; the user may edit it, and if the field is emptied the confirm button
        // does nothing.
        input.setText("test0001");
        new AlertDialog.Builder(activity).setTitle("测试用户名").setView(input)
                .setPositiveButton("登录",
                        new LoginConfirmListener(sdk, input, activity))

                .setNegativeButton("取消",
                        new LoginCancelListener(sdk)).show();

    }

    @Override
    public void logout() {
        // Clears the flag first, then sends 106, which MixSDKInstance turns into a successful
        // logout unless an account change is pending.
        ChannelSdk.getInstance().isLogined = false;
        ProxySDK.getInstance().onCallBack(106, "注销");

    }

    @Override
    public void realNameRegister() {
    }

    @Override
    public void submitExtraData(UserExtraData data) {
    }

    @Override
    public void switchLogin() {
    }

}
