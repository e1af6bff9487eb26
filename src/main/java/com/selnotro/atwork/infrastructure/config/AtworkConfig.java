package com.selnotro.atwork.infrastructure.config;

/**
 * The app build's switches for the parts of a profile page.
 */
public class AtworkConfig {

    /**
     * These are mutable statics read when used, so a change takes effect on the next read.
     * Positions show by default, and the colleague circle is off.
     */
    public static PositionConfig positionConfig = new PositionConfig();

    public static ColleagueCircleConfig colleagueCircleConfig = new ColleagueCircleConfig();

    public static class PositionConfig {

        public boolean shown = true;

        /** Profiles and the organisation tree show the employees' positions. */
        public boolean isPositionShown() {
            return shown;
        }
    }

    public static class ColleagueCircleConfig {

        public boolean enabled = false;

        /** Every organisation has the colleague circle (else each organisation's setting decides). */
        public boolean isEnabled() {
            return enabled;
        }
    }
}
