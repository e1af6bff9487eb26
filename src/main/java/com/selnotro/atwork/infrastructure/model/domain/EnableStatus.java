/*
 * A three-way switch state, parsed leniently from strings.
 */
package com.selnotro.atwork.infrastructure.model.domain;

public enum EnableStatus {
    DISABLED,
    ENABLED,
    FORCE;

    /**
     * Case-insensitive; null or any unknown text falls back to DISABLED.
     */
    public static EnableStatus valueOfStr(String status) {
        if ("FORCE".equalsIgnoreCase(status)) {
            return FORCE;
        } else if ("ENABLED".equalsIgnoreCase(status)) {
            return ENABLED;
        } else {
            return DISABLED;
        }
    }
}
