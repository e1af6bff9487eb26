package com.selnotro.atwork.infrastructure.config;

/**
 * The conference SDK that meetings run on.
 */
public enum CallType {
    /**
     * AppConfig.voipSdkType picks one of these, and AGORA is the default.
     */
    QSY, AGORA
}
