/*
 * Config source backed by a Properties table whose defaults are the system properties or a
 * supplied set. The context constructors also copy in the pairs from the app-private file
 * config.properties. Lookups by ConfigKey fall back to the defaults, and applyTo registers this
 * source with an AppConfig.
 */
package com.melriro.telematics;

import android.content.Context;

import com.melriro.telematics.config.AbstractConfigSource;
import com.melriro.telematics.config.ConfigKey;

import lib.common.util.log.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class InjectedPropertiesSource extends AbstractConfigSource {

	private Properties properties;

	/**
	 * Reads no file, so only the system properties answer lookups until setProperty adds entries.
	 */
	public InjectedPropertiesSource() {
		properties = new Properties(System.getProperties());
	}

	InjectedPropertiesSource(Context context, Properties defaultProperties) {
		properties = new Properties(defaultProperties);
		try {
			// A missing file is normal and logged only at debug level. Any other read error is
			// logged and copies no keys, since load fails before the copy loop.
			loadInjectedProperties(context);
		}
		catch (FileNotFoundException e) {
			Logger.debug("InjectedProperties", "no injected properties");
		}
		catch (IOException e) {
			Logger.error("InjectedProperties", "failed to read injected properties", e);
		}
	}

	public InjectedPropertiesSource(Context context) {
		this(context, System.getProperties());
	}

	private void loadInjectedProperties(Context context) throws IOException {
		FileInputStream file = context.openFileInput("config.properties");
		Properties injectedProperties = new Properties();
		try {
			injectedProperties.load(file);
		}
		finally {
			file.close();
		}
		for (String property : injectedProperties.stringPropertyNames()) {
			setProperty(ConfigKey.fromValue(property), injectedProperties.getProperty(property));
		}
		Logger.info("InjectedProperties", "loaded properties from config.properties");
	}

	@Override
	public boolean hasValue(ConfigKey key) {
		// getProperty also looks in the defaults (the system properties), so a key given either
		// way counts.
		return properties.getProperty(key.getValue()) != null;
	}

	@Override
	public String getString(ConfigKey key) {
		return properties.getProperty(key.getValue());
	}

	public void applyTo(AppConfig config) {
		config.addProvider(this);
		Logger.info("InjectedProperties", "applied injected properties");
	}

	public void setProperty(ConfigKey key, String value) {
		// Writes to this source's own table, never to the defaults, and shadows a default with the
		// same key.
		properties.setProperty(key.getValue(), value);
	}

}
