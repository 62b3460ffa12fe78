/*
 * Entry point for identity storage; each call is dispatched on the static persistPlugin value to
 * the SQLite Db class. Methods that write by name reject a null or empty name with an exception,
 * while the name lookup returns null for it instead. With a backend other than Common.SQLITE,
 * every method falls through to its default branch.
 */
package milerex.identity.persist;

import java.util.ArrayList;
import java.util.List;

import milerex.Common;
import milerex.identity.Identity;

public class Persist {
    /**
     * Selects the storage backend. Only Common.SQLITE, the SQLCipher database, does anything. With
     * any other value, writes do nothing and reads return null or an empty list.
     */
    private static int persistPlugin = Common.SQLITE;

    /**
     * A null identity is rejected before dispatch, so no backend ever receives one.
     */
    public static void persistIdentity(Identity identity) throws Exception {
        if (identity == null) {
            throw new Exception("Identity is null");
        }
        switch (persistPlugin) {
            case Common.SQLITE:
                milerex.identity.persist.sqlite.db.Db.persistIdentity(identity);
                break;
            default:
                break;
        }
    }

    public static void deleteIdentityByNameFromStorage(String name) throws Exception {
        if (name == null || name.length() == 0) {
            throw new Exception("name is empty");
        }
        switch (persistPlugin) {
            case Common.SQLITE:
                milerex.identity.persist.sqlite.db.Db.deleteIdentityByName(name);
                break;
            default:
                break;
        }
    }

    /**
     * An empty name counts as not found rather than as an error, unlike delete and set-default.
     * Callers therefore get null both for bad input and for an unknown backend.
     */
    public static Identity getIdentityByNameFromStorage(String name, String passwd) throws Exception {
        if (name == null || name.length() == 0) {
            return null;
        }
        switch (persistPlugin) {
            case Common.SQLITE:
                return milerex.identity.persist.sqlite.db.Db.getIdentityByNameFromStorage(name);
            default:
                return null;
        }
    }

    /**
     * For an unknown backend this returns a new empty list rather than null, so in that case
     * callers can iterate the result without a null check.
     */
    public static List<Identity> getAllIdentityFromStorage(String passwd) throws Exception {
        switch (persistPlugin) {
            case Common.SQLITE:
                return milerex.identity.persist.sqlite.db.Db.getAllIdentityFromStorage();
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Name validation mirrors deleteIdentityByNameFromStorage and throws on a null or empty name.
     */
    public static void setDefaultIdentityByNameInStorage(String name)throws Exception {
        if (name == null || name.length() == 0) {
            throw new Exception("name is empty");
        }
        switch (persistPlugin) {
            case Common.SQLITE:
                milerex.identity.persist.sqlite.db.Db.SetDefaultIdentityByNameInStorage(name);
                break;
            default:
                break;
        }
    }


    /**
     * Returns null under any backend other than Common.SQLITE.
     */
    public static Identity getDefaultIdentityFromStorage(String passwd) throws Exception {
        switch (persistPlugin) {
            case Common.SQLITE:
                return milerex.identity.persist.sqlite.db.Db.getDefaultIdentityFromStorage();
            default:
                return null;
        }
    }
}
