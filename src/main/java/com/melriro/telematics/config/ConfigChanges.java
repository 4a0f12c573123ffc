package com.melriro.telematics.config;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import m.a.a.a.l_2;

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
	private final Map<ConfigKey, d.g.l.d_2<String, String>> changes = new HashMap<>();

	/**
	 * Package-private, so only this package fills it; a second put for the same key replaces the
	 * earlier pair.
	 */
	void put(ConfigKey key, String oldValue, String newValue) {
		changes.put(key, new d.g.l.d_2<>(oldValue, newValue));
	}

	/**
	 * Get the configuration change by a key.
	 *
	 * @return a configuration change or {@code null} if the key has no registered value change
	 */
	public d.g.l.d_2<String, String> getChange(ConfigKey key) {
		return changes.get(key);
	}

	public Set<ConfigKey> getChangedKeys() {
		return l_2.a(changes.keySet());
	}

	/**
	 * Check if a configuration key has a value change.
	 */
	public boolean hasChange(ConfigKey key) {
		// Keys with no recorded change return false here.
		if (!changes.containsKey(key)) return false;
		d.g.l.d_2<String, String> oldNew = changes.get(key);
		return m.a.a.c.c.c(oldNew.a, oldNew.b);
	}
}
