package com.melriro.telematics.config;

/**
 * {@code ConfigSource} is an abstract source for reading configuration data by key.
 */
public interface ConfigSource {

	/**
	 * getString and getBoolean cannot report a missing key; this answers that separately.
	 */
	boolean hasValue(ConfigKey key);

	boolean getBoolean(ConfigKey key);

	String getString(ConfigKey key);
}
