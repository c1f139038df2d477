/*
 * Runs ProxyApplication's own creation first, then passes this application to
 * JamApplication.initOnCreate.
 */
package com.ralsarel;

import com.elvorix.common.JamApplication;
import com.evtenix.mixsdk.ProxyApplication;

public class MixSDKApplication extends ProxyApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        JamApplication.initOnCreate(this);
    }
}
