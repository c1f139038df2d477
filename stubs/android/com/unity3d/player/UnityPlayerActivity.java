/*
 * Stand-in for Unity's UnityPlayerActivity (the engine is not part of this project): a plain
 * Activity that the game screen extends. It renders nothing.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
