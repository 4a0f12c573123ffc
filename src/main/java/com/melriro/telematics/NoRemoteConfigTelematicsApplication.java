package com.melriro.telematics;

import shared.core.util.log.LogUtil;

public class NoRemoteConfigTelematicsApplication extends TelematicsApplication {

    @Override
    public void fetchRemoteConfig(boolean forceResources) {
        LogUtil.warn("NoRemoteConfigTelematicsApplication", "Will not configure Firebase or trigger fetch");
        AppConfig.getInstance(this).setRemoteConfigActivated(false, null);
    }
}
