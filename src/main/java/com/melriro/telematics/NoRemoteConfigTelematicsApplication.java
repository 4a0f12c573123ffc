/*
 * Replaces the remote config fetch: it only logs a warning and marks remote config as not
 * activated.
 */
package com.melriro.telematics;

import lib.common.util.log.Logger;

public class NoRemoteConfigTelematicsApplication extends TelematicsApplication {

    @Override
    public void fetchRemoteConfig(boolean forceResources) {
        Logger.warn("NoRemoteConfigTelematicsApplication", "Will not configure Firebase or trigger fetch");
        AppConfig.getInstance(this).setRemoteConfigActivated(false, null);
    }
}
