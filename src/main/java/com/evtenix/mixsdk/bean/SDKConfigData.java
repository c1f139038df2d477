package com.evtenix.mixsdk.bean;

import java.util.Map;

/**
 * Read-only view of the key/value pairs loaded from config.properties.
 */
public class SDKConfigData {
	private final Map<String, String> configs;

	public SDKConfigData(Map<String, String> configs) {
		this.configs = configs;
	}

	/**
	 * Returns the value, or "" when the key is absent.
	 */
	public String getString(String key) {
		String value = configs.get(key);
		return value == null ? "" : value;
	}

	/**
	 * Returns true only when the value is "true" (any case); absent keys give false.
	 */
	public boolean getBoolean(String key) {
		return Boolean.parseBoolean(configs.get(key));
	}

	@Override
	public String toString() {
		return configs.toString();
	}
}
