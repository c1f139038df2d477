package com.evtenix.mixsdk.constant;

public class ArraysUtil {

	/**
	 * Whether arr holds value (compared with equals); false for a null array.
	 */
	public static boolean contain(String[] arr, String value) {
		if (arr == null) {
			return false;
		}
		for (String s : arr) {
			if (s == null ? value == null : s.equals(value)) {
				return true;
			}
		}
		return false;
	}
}
