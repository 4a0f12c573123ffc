package com.melriro.telematics.config;

import com.melriro.telematics.AppConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * {@code ConfigSnapshot} is a snapshot of the values of an {@link AppConfig}.
 * It is used to detect configuration changes against a later state of an {@link AppConfig}.
 */
public class ConfigSnapshot {

	private final Map<ConfigKey, String> values = new HashMap<>();

	/**
	 * Records every ConfigKey once; later changes to the config do not alter this map.
	 */
	public ConfigSnapshot(AppConfig config) {
		for (ConfigKey key : ConfigKey.values()) {
			values.put(key, config.getStringValue(key));
		}
	}

	public ConfigChanges diffAgainst(AppConfig config) {
		ConfigChanges result = new ConfigChanges();
		// Covers every ConfigKey. null to "x" counts as a change, null to null does not, and a
		// value changed and then changed back reports nothing.
		for (Map.Entry<ConfigKey, String> kv : values.entrySet()) {
			String oldValue = kv.getValue();
			String newValue = config.getStringValue(kv.getKey());
			if (!Objects.equals(oldValue, newValue)) { // both might be null
				result.put(kv.getKey(), oldValue, newValue);
			}
		}
		return result;
	}
}
