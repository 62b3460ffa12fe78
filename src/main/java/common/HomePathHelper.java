/*
 * Returns the user's home directory and the JVM's working directory.
 */
package common;

public class HomePathHelper {

    public static String getUserHome() {
        return System.getProperty("user.home");
    }

    public static String getRootPath() { return System.getProperty("user.dir"); }
}
