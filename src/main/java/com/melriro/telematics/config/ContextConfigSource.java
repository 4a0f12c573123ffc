/*
 * Reads configuration values from the app's Android string resources. The portal, mobile gateway
 * and ODB gateway keys map to fixed resource ids, and the portal and mobile gateway keys switch to
 * trial resources when the account is active. Any other key is resolved at runtime as a string
 * resource whose name equals the key's value.
 */
package com.melriro.telematics.config;

import android.content.Context;

import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.data.AccountHelper;

/**
 * {@code ContextConfigSource} is a {@link ConfigSource} which uses an Android {@link Context}
 * to retrieve application resource strings.
 */
public class ContextConfigSource extends AbstractConfigSource {

	private final Context context;

	public ContextConfigSource(Context context) {
		this.context = context;
	}

	/**
	 * MOBILE_GATEWAY_URL and TRIAL_MOBILE_GATEWAY_URL both land here, so account state picks the
	 * trial resource, not the key that was asked for.
	 */
	private String getGatewayServerUrl() {
		boolean isActiveTrialAccount = AccountHelper.isAccountActive(context);
		return context.getString(isActiveTrialAccount
								 ? StringResourceIds.drivesync_trial_gateway_server_url
								 : StringResourceIds.drivesync_gateway_server_url);
	}

	private String getImsBluetoothGatewayUrl() {
		return context.getString(StringResourceIds.imsBluetooth_gateway_url);
	}

	private String getPortalUrl() {
		boolean isActiveTrialAccount = AccountHelper.isAccountActive(context);
		return context.getString(isActiveTrialAccount ? StringResourceIds.config_trial_portal_url : StringResourceIds.config_portal_url);
	}

	/**
	 * getIdentifier returns 0 when no string resource has that name, and hasValue depends on that
	 * 0.
	 */
	private int getResourceId(ConfigKey key) {
		String resourceName = key.getValue();
		return context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
	}

	/**
	 * An id of 0 makes Context.getString throw Resources.NotFoundException, so this needs a key
	 * whose resource exists.
	 */
	private String getResourceString(ConfigKey key) {
		int resId = getResourceId(key);
		return context.getString(resId);
	}

	private boolean isMobileGatewayKey(ConfigKey key) {
		return key.equals(ConfigKey.MOBILE_GATEWAY_URL) || key.equals(ConfigKey.TRIAL_MOBILE_GATEWAY_URL);
	}

	private boolean isOdbGatewayKey(ConfigKey key) {
		return key.equals(ConfigKey.ODB_GATEWAY_URL);
	}

	private boolean isPortalKey(ConfigKey key) {
		return key.equals(ConfigKey.PORTAL_URL) || key.equals(ConfigKey.TRIAL_PORTAL_URL);
	}

	@Override
	public boolean hasValue(ConfigKey key) {
		// The URL keys always count as present because they use fixed resource ids rather than a
		// name lookup.
		return isPortalKey(key)
			   || isMobileGatewayKey(key)
			   || isOdbGatewayKey(key)
			   || getResourceId(key) != 0;
	}

	@Override
	public String getString(ConfigKey key) {
		if (isPortalKey(key)) {
			return getPortalUrl();
		} else if (isMobileGatewayKey(key)) {
			return getGatewayServerUrl();
		} else if (isOdbGatewayKey(key)) {
			return getImsBluetoothGatewayUrl();
		} else {
			return getResourceString(key);
		}
	}
}
