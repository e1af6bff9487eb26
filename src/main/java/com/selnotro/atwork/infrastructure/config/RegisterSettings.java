package com.selnotro.atwork.infrastructure.config;

/**
 * Whether users may register themselves; the organisation turns it on.
 */
public class RegisterSettings {

    private static final RegisterSettings INSTANCE = new RegisterSettings();

    /**
     * Starts as disabled, and this class has no method that changes it.
     */
    private boolean selfRegisterDisabled = true;

    public static RegisterSettings getInstance() {
        return INSTANCE;
    }

    public boolean isSelfRegisterDisabled() {
        return selfRegisterDisabled;
    }
}
