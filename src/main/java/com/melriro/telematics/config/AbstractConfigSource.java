package com.melriro.telematics.config;

/**
 * {@code AbstractConfigSource} provides a default implementation for {@linkplain #getBoolean(ConfigKey)}.
 */
public abstract class AbstractConfigSource implements ConfigSource {

	@Override
	public boolean getBoolean(ConfigKey key) {
		// True only for "true" in any case; null or any other text gives false.
		return Boolean.valueOf(getString(key));
	}
}
