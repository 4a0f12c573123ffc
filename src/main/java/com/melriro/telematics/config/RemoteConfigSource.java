/*
 * Reads configuration from Firebase Remote Config, using each key's value as the parameter name.
 * The constructor installs the XML defaults and starts a fetch, reporting completion to the
 * listener if one is given. fetch does not activate the values, so the getters keep returning
 * defaults or earlier activated values until they are activated.
 */
package com.melriro.telematics.config;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.melriro.telematics.XmlResources;

/**
 * {@code RemoteConfigSource} is a {@link ConfigSource} which uses a {@link FirebaseRemoteConfig}
 */
public class RemoteConfigSource implements ConfigSource {

	private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

	public RemoteConfigSource(OnCompleteListener<Void> fetchListenerFactory) {
		FirebaseRemoteConfigSettings.Builder remoteConfSettingsBuilder = new FirebaseRemoteConfigSettings.Builder();
		remoteConfig.setDefaultsAsync(XmlResources.remote_config_defaults);
		remoteConfig.setConfigSettingsAsync(remoteConfSettingsBuilder.build());
		Task<Void> fetch = remoteConfig.fetch();
		if (null != fetchListenerFactory) {
			fetch.addOnCompleteListener(fetchListenerFactory);
		}
	}

	@Override
	public boolean hasValue(ConfigKey key) {
		// The match is by prefix, so a key whose value begins another parameter's name counts as
		// present.
		return remoteConfig.getKeysByPrefix(key.getValue()).size() > 0;
	}

	@Override
	public boolean getBoolean(ConfigKey key) {
		return remoteConfig.getBoolean(key.getValue());
	}

	@Override
	public String getString(ConfigKey key) {
		return remoteConfig.getString(key.getValue());
	}
}
