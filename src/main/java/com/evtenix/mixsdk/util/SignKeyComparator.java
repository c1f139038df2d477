package com.evtenix.mixsdk.util;

import java.util.Comparator;

/**
 * Orders signed fields by key, alphabetically, so the payload and its signature use one order.
 */
public class SignKeyComparator implements Comparator<String> {
	@Override
	public int compare(String a, String b) {
		return a.compareTo(b);
	}
}
