/*
 * Keeps one shared holder of the settings for an encrypted SQLite identity database: the key,
 * directory, file name and table schema. open or openDefault fix the directory, create it if
 * needed, and create the identityinfo table through a short-lived connection. getConn then hands
 * out new connections to the same file. Every connection is opened with the SQLCipher version 4
 * defaults and the current key, so setPasswd must run before opening or connecting for a new key
 * to apply.
 */
package milerex.identity.persist.sqlite;

import java.io.File;

public class Sqlite {
    /**
     * Built eagerly as a singleton. The private constructor makes getInstance the only way to
     * reach it, so the path and key are shared by all callers.
     */
    private static final Sqlite Instance = new Sqlite();
    private String passwd = "YOUR_64_HEX_CHAR_DB_KEY";
    private String db_file = "identity.db";
    /**
     * Stays empty until open or openDefault runs; getConn treats the empty value as its signal to
     * call openDefault first.
     */
    private String db_path = "";
    /**
     * Name is the primary key, so each identity name maps to at most one row. is_default starts at
     * 0 for new rows.
     */
    private String table_create = "" +
            "CREATE TABLE IF NOT EXISTS \"identityinfo\" (\n" +
            "\t\"name\"\tvarchar(255) NOT NULL,\n" +
            "\t\"pubkey\"\tvarchar(255),\n" +
            "\t\"prikey\"\tvarchar(255),\n" +
            "\t\"pubkey_algo\"\tint,\n" +
            "\t\"signature_algo\"int,\n" +
            "\t\"pass\"\tvarchar(255),\n" +
            "\t\"cert\"\tTEXT,\n" +
            "\t\"is_default\"\tint DEFAULT 0,\n" +
            "\t\"prikey_raw_byte\" varchar(255),\n" +
            "\tPRIMARY KEY(\"name\")\n" +
            ");";

    private Sqlite() {
    }

    // raw hex key literal form for SQLCipher
    private String passwd2HexKey() {
        // Wraps the key as x'...', which SQLCipher reads as raw key bytes in hex rather than as a
        // passphrase to derive a key from.
        return String.format("x'%s'", passwd);
    }

    public static Sqlite getInstance() {
        return Instance;
    }

    public void setPasswd(String pass) throws Exception {
        // Exactly 64 characters are required, matching 64 hex digits for a 32-byte key, so 63 or
        // 65 characters throw. A null argument throws NullPointerException at length().
        if (pass.length() != 64) {
            throw new Exception("Invalid Length");
        }
        passwd = pass;
    }

    public void openDefault() throws Exception {
        java.sql.Connection c = null;
        java.sql.Statement stmt = null;
        try {
            String homePath = SqliteUtil.home();
            // The database lives in min/identity under the home directory. The trailing slash lets
            // db_file be appended directly.
            homePath = homePath + "/" + "min" + "/" + "identity" + "/";
            db_path = homePath;
            if (!SqliteUtil.pathExists(db_path)) {
                new File(db_path).mkdirs();
            }
            String real_db_file = db_path + db_file;
            org.sqlite.mc.SQLiteMCSqlCipherConfig sqlCipherConfig =
                    org.sqlite.mc.SQLiteMCSqlCipherConfig.getV4Defaults();
            org.sqlite.mc.SQLiteMCConfig config = sqlCipherConfig.withKey(passwd2HexKey());
            java.util.Properties properties = config.toProperties();
            c = java.sql.DriverManager.getConnection("jdbc:sqlite:" + real_db_file,
                    properties);
            stmt = c.createStatement();
            // IF NOT EXISTS means reopening an existing database leaves its table and rows
            // untouched.
            stmt.executeUpdate(table_create);
            stmt.close();
            c.close();
        } catch (Exception ex) {
            // The connection is closed before the exception is rethrown, so a failed open does not
            // leave the file held.
            if (c != null) {
                c.close();
            }
            throw ex;
        }
    }

    /**
     * filePath is treated as a directory and joined to identity.db by plain concatenation, so it
     * needs a trailing separator. For example, '/data/' gives '/data/identity.db', while '/data'
     * gives '/dataidentity.db'.
     */
    public void open(String filePath) throws Exception {
        java.sql.Connection c = null;
        java.sql.Statement stmt = null;
        try {
            if (filePath == null || filePath.length() == 0) {
                throw new Exception("invalid db path!");
            }
            db_path = filePath;
            boolean db_exists = SqliteUtil.pathExists(db_path);
            if (!db_exists) {
                new File(db_path).mkdirs();
            }
            String real_db_file = db_path + db_file;
            c = java.sql.DriverManager.getConnection("jdbc:sqlite:" + real_db_file,
                    org.sqlite.mc.SQLiteMCSqlCipherConfig.getV4Defaults().
                            withKey(passwd2HexKey()).toProperties());
            stmt = c.createStatement();
            stmt.executeUpdate(table_create);
            stmt.close();
            c.close();
        } catch (Exception ex) {
            if (c != null) {
                c.close();
            }
            throw ex;
        }
    }

    /**
     * Returns a new open connection on each call, which the caller owns and must close. If no path
     * is set yet, the call first runs openDefault, so the default directory and table exist before
     * connecting.
     */
    public java.sql.Connection getConn() throws Exception {
        java.sql.Connection c = null;
        if ("".equals(db_path)) {
            openDefault();
        }
        try {
            String real_db_file = db_path + db_file;
            c = java.sql.DriverManager.getConnection("jdbc:sqlite:" + real_db_file,
                    org.sqlite.mc.SQLiteMCSqlCipherConfig.getV4Defaults().
                            withKey(passwd2HexKey()).toProperties());
        } catch (Exception ex) {
            throw ex;
        }
        return c;
    }
}
