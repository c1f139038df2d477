/*
 * Stand-in for Unity's UnityPlayer (the engine is not part of this project). Only the call the
 * shell makes is here: UnitySendMessage logs the game object, method and text it was given, so a
 * run shows what the game was sent.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnityPlayer";

    public static void UnitySendMessage(String gameObject, String method, String text) {
        Log.i(TAG, gameObject + "." + method + "(" + text + ")");
    }
}
