package com.melriro.telematics.config;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.SetUtils;

/**
 * {@code ConfigChanges} is a class for configuration changes detected by comparison of two configuration (consumer-facing) objects.
 * It maps key names to pairs of their old and new values.
 *
 * @see ConfigSnapshot
 */
public class ConfigChanges {

	/**
	 * Holds only keys whose values differed, each stored as (old value, new value).
	 */
	private final Map<ConfigKey, androidx.core.util.Pair<String, String>> changes = new HashMap<>();

	/**
	 * Package-private, so only this package fills it; a second put for the same key replaces the
	 * earlier pair.
	 */
	void put(ConfigKey key, String oldValue, String newValue) {
		changes.put(key, new androidx.core.util.Pair<>(oldValue, newValue));
	}

	/**
	 * Get the configuration change by a key.
	 *
	 * @return a configuration change or {@code null} if the key has no registered value change
	 */
	public androidx.core.util.Pair<String, String> getChange(ConfigKey key) {
		return changes.get(key);
	}

	public Set<ConfigKey> getChangedKeys() {
		return SetUtils.unmodifiableSet(changes.keySet());
	}

	/**
	 * Check if a configuration key has a value change.
	 */
	public boolean hasChange(ConfigKey key) {
		// Keys with no recorded change return false here.
		if (!changes.containsKey(key)) return false;
		androidx.core.util.Pair<String, String> oldNew = changes.get(key);
		return org.apache.commons.lang3.ObjectUtils.notEqual(oldNew.first, oldNew.second);
	}
}
