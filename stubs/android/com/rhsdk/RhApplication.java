/*
 * Stand-in for the channel SDK's RhApplication (outside code, not part of this project): a plain
 * Application that the proxy application extends.
 */
package com.rhsdk;

import android.app.Application;

public class RhApplication extends Application {
}
