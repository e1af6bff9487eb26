/*
 * Defines how often an upgrade reminder repeats. A parser, reached through the static Companion
 * field, maps a string onto a constant without regard to case. Any text it does not recognise
 * resolves to REPEATED.
 */
package com.selnotro.atwork.infrastructure.model.domain;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum UpgradeRemindMode {
    NEVER,
    ONCE,
    REPEATED;

    /**
     * A single shared Parser, so callers write UpgradeRemindMode.Companion.parse(...).
     */
    public static final Parser Companion = new Parser(null);

    UpgradeRemindMode() {
    }

    public static final class Parser {
        private Parser() {
        }

        public final UpgradeRemindMode parse(String upgradeRemindMode) {
            // A null argument throws here instead of falling back to a default.
            Intrinsics.checkParameterIsNotNull(upgradeRemindMode, "upgradeRemindMode");
            String upperMode = upgradeRemindMode.toUpperCase();
            Intrinsics.checkExpressionValueIsNotNull(upperMode, "(this as java.lang.String).toUpperCase()");
            // Each case also checks equals, so only the exact uppercase names select ONCE or
            // NEVER. The REPEATED case has no break, but it reaches the same fallback.
            switch(upperMode.hashCode()) {
                case 2430593:
                    if (upperMode.equals("ONCE")) {
                        return UpgradeRemindMode.ONCE;
                    }
                    break;
                case 74175084:
                    if (upperMode.equals("NEVER")) {
                        return UpgradeRemindMode.NEVER;
                    }
                    break;
                case 345845626:
                    if (upperMode.equals("REPEATED")) {
                        return UpgradeRemindMode.REPEATED;
                    }
            }

            return UpgradeRemindMode.REPEATED;
        }

        // Overload taking the Kotlin default-constructor marker.
        public Parser(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
