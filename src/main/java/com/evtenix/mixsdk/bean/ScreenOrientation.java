package com.evtenix.mixsdk.bean;

/**
 * The game's screen orientation.
 */
public enum ScreenOrientation {
	LANDSCAPE
}
