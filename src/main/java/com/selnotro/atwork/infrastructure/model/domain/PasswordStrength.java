/*
 * Three password strength levels, with a lenient string parser.
 */
package com.selnotro.atwork.infrastructure.model.domain;

public enum PasswordStrength {
    WEAK,
    MIDDLE,
    STRONG;

    /**
     * Case-insensitive; null or unknown text gives MIDDLE, not WEAK.
     */
    public static PasswordStrength valueOfStr(String status) {
        if ("WEAK".equalsIgnoreCase(status)) {
            return WEAK;
        } else if ("STRONG".equalsIgnoreCase(status)) {
            return STRONG;
        } else {
            return MIDDLE;
        }
    }
}
