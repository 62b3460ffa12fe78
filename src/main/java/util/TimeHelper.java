/*
 * Returns the current wall-clock time in milliseconds since the Unix epoch.
 */
package util;

public class TimeHelper {
    public static long getTimestampMS(){
        return System.currentTimeMillis();
    }
}
