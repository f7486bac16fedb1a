/*
 * Holds the alert hour window from the stored settings and tells whether it is usable.
 */
package com.bririlor.mobile.model;

/**
 * The user's settings as the Flutter side writes them; alerts are shown from alertStartHour to
 * alertEndHour inclusive.
 */
public class AppSettings {
    public int alertStartHour;
    public int alertEndHour;

    /**
     * Both hours within 0 to 23, and the start not after the end.
     */
    public boolean isValidHourRange() {
        // A window cannot wrap past midnight: 22 to 2 fails, while 7 to 7 passes.
        return alertStartHour >= 0 && alertEndHour <= 23 && alertStartHour <= alertEndHour;
    }
}
