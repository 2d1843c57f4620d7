/*
 * Formats a count of seconds as a clock string.
 */
package com.pelnotra.abb.util;

import java.util.Locale;

public class TimeFormatter {
    /**
     * Seconds as m:ss, or h:mm:ss from an hour on; 125 gives "2:05".
     */
    public static String format(int seconds) {
        // 3725 gives "1:02:05". Minutes wrap at 60 only in this branch.
        if (seconds >= 3600)
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
