/*
 * Holds three wallpaper-change intervals in milliseconds (600000, 3600000 and 86400000) and three
 * index constants, 0 to 2, named to match them.
 */
package com.ixlatra.jseriesflowerwallpaper;

public class Constants {
    public static final int INTERVAL_10MIN = 10*60*1000;
    public static final int INTERVAL_1HOUR = 60*60*1000;
    public static final int INTERVAL_1DAY = 24*60*60*1000;

    public static final int CHECKED_ID_10MIN = 0;
    public static final int CHECKED_ID_1HOUR = 1;
    public static final int CHECKED_ID_1DAY = 2;
}
