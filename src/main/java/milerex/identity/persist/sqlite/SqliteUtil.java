/*
 * Small file-system helpers: the user's home folder and a check that a path exists.
 */
package milerex.identity.persist.sqlite;

import java.io.File;

public class SqliteUtil {
    /**
     * The user's home folder, without a trailing separator.
     */
    public static String home() {
        return System.getProperty("user.home");
    }

    public static boolean pathExists(String path) {
        // Returns true for folders as well as files.
        return new File(path).exists();
    }
}
