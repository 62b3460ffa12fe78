/*
 * Stores and loads identities in the SQLite table identityinfo, one row per identity name. Keys,
 * the raw private-key bytes and the certificate are kept as text. Keys and raw bytes use Base64,
 * the certificate uses PEM, and the algorithm ids are integer columns. Each public method takes a
 * connection from the Sqlite singleton and closes it on its normal path. The private helpers work
 * on a connection or result set owned by the caller. The row readers turn result rows back into
 * Identity objects, and persistIdentity writes the same columns in the matching encodings. Marking
 * the default identity runs as one transaction behind a retry wrapper.
 */
package milerex.identity.persist.sqlite.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import milerex.Common;
import milerex.certificate.cert.CertUtils;
import milerex.certificate.cert.Certificate;
import milerex.crypto.KeyUtils;
import milerex.crypto.PrivateKeyInterface;
import milerex.crypto.PublicKeyInterface;
import milerex.identity.Identity;
import milerex.identity.KeyParam;
import milerex.identity.persist.sqlite.Sqlite;

public final class Db {

    /**
     * Binds name into a LIMIT 1 query and leaves decoding to getIdentityFromSqlRow, so the result
     * is null when no row has that name. The caller owns the connection, and it is left open here.
     */
    private static Identity getIdentityByNameFromStorage(String name, Connection c) throws Exception {
        String sql = "SELECT * FROM identityinfo WHERE name = ? LIMIT 1";
        PreparedStatement pstmt = c.prepareStatement(sql);
        pstmt.setString(1, name);
        ResultSet rs = pstmt.executeQuery();
        Identity id = Db.getIdentityFromSqlRow(rs);
        rs.close();
        pstmt.close();
        return id;
    }

    /**
     * Returns null for an empty result, since isBeforeFirst is false when there are no rows.
     * Otherwise it builds one Identity from the row values, and is_default counts as true only
     * when it equals 1.
     */
    private static Identity getIdentityFromSqlRow(ResultSet rs) throws Exception{
        if (!rs.isBeforeFirst() ) {
            return null;
        }
        String pubStr = "",priStr = "",pass = "",certStr = "", name = "",prikey_raw_byte_str = "";
        int pubKeyAlgo = 0,signatureAlgo = 0,isDefault = 0;
        // Each pass overwrites the locals, so with several rows only the last row read becomes the
        // Identity; the callers limit the query to one row.
        while (rs.next()){
            pubStr = rs.getString("pubKey");
            priStr = rs.getString("priKey");
            pass = rs.getString("pass");
            certStr = rs.getString("cert");
            name = rs.getString("name");
            prikey_raw_byte_str = rs.getString("prikey_raw_byte");
            pubKeyAlgo = rs.getInt("pubkey_algo");
            signatureAlgo = rs.getInt("signature_algo");
            isDefault = rs.getInt("is_default");
        }
        //public key
        byte[] pubByte = Base64.getDecoder().decode(pubStr);
        PublicKeyInterface pubKey = KeyUtils.unMarshalPublicKey(pubByte, pubKeyAlgo);
        //private key
        byte[] priByte = Base64.getDecoder().decode(priStr);
        // The private key is decoded with the same pubkey_algo value as the public key; no
        // separate algorithm column is read for it.
        PrivateKeyInterface priKey = KeyUtils.unMarshalPrivateKey(priByte, pubKeyAlgo);
        //cert
        Certificate cert = new Certificate();
        // Only a non-empty cert column is parsed from PEM, with the same null and Common.SM4ECB
        // arguments persistIdentity passes to toPem. An empty string leaves the freshly
        // constructed Certificate.
        if (!"".equals(certStr)) {
            cert = CertUtils.fromPem(certStr, null, Common.SM4ECB);
        }
        byte[] prikeyRawbyte = Base64.getDecoder().decode(prikey_raw_byte_str);
        KeyParam key_param = new KeyParam(pubKeyAlgo, signatureAlgo);
        return new Identity(name, key_param, priKey, prikeyRawbyte, pubKey, pass, cert, isDefault == 1);
    }

    /**
     * Decodes every row the same way the single-row reader does, adding one Identity per row in
     * result-set order. An empty result gives an empty list, not null.
     */
    private static List<Identity> getIdentityFromSqlRows(ResultSet rs) throws Exception{
        if (!rs.isBeforeFirst() ) {
            return new ArrayList<Identity>() ;
        }
        List<Identity> res = new ArrayList<Identity>() ;
        String pubStr = "",priStr = "",pass = "",certStr = "", name = "",prikey_raw_byte_str = "";
        int pubKeyAlgo = 0,signatureAlgo = 0,isDefault = 0;
        while (rs.next()){
            pubStr = rs.getString("pubKey");
            priStr = rs.getString("priKey");
            pass = rs.getString("pass");
            certStr = rs.getString("cert");
            name = rs.getString("name");
            prikey_raw_byte_str = rs.getString("prikey_raw_byte");
            pubKeyAlgo = rs.getInt("pubkey_algo");
            signatureAlgo = rs.getInt("signature_algo");
            isDefault = rs.getInt("is_default");
            //public key
            byte[] pubByte = Base64.getDecoder().decode(pubStr);
            PublicKeyInterface pubKey = KeyUtils.unMarshalPublicKey(pubByte, pubKeyAlgo);
            //private key
            byte[] priByte = Base64.getDecoder().decode(priStr);
            PrivateKeyInterface priKey = KeyUtils.unMarshalPrivateKey(priByte, pubKeyAlgo);
            //cert
            Certificate cert = new Certificate();
            if (!"".equals(certStr)) {
                cert = CertUtils.fromPem(certStr, null, Common.SM4ECB);
            }
            byte[] prikeyRawbyte = Base64.getDecoder().decode(prikey_raw_byte_str);
            KeyParam key_param = new KeyParam(pubKeyAlgo, signatureAlgo);
            Identity identity = new Identity(name, key_param, priKey, prikeyRawbyte, pubKey, pass, cert, isDefault == 1);
            res.add(identity);
        }

        return res;
    }

    /**
     * Same decoding as getIdentityFromSqlRow, last row wins. It checks that a named row exists and
     * also finds the current default inside the transaction.
     */
    private static Identity getDefaultIdentityFromStorage(ResultSet rs) throws Exception {
        if (!rs.isBeforeFirst() ) {
            return null;
        }
        String pubStr = "",priStr = "",pass = "",certStr = "", name = "",prikey_raw_byte_str = "";
        int pubKeyAlgo = 0,signatureAlgo = 0,isDefault = 0;
        while (rs.next()){
            pubStr = rs.getString("pubKey");
            priStr = rs.getString("priKey");
            pass = rs.getString("pass");
            certStr = rs.getString("cert");
            name = rs.getString("name");
            prikey_raw_byte_str = rs.getString("prikey_raw_byte");
            pubKeyAlgo = rs.getInt("pubkey_algo");
            signatureAlgo = rs.getInt("signature_algo");
            isDefault = rs.getInt("is_default");
        }
        //public key
        byte[] pubByte = Base64.getDecoder().decode(pubStr);
        PublicKeyInterface pubKey = KeyUtils.unMarshalPublicKey(pubByte, pubKeyAlgo);
        //private key
        byte[] priByte = Base64.getDecoder().decode(priStr);
        PrivateKeyInterface priKey = KeyUtils.unMarshalPrivateKey(priByte, pubKeyAlgo);
        //cert
        Certificate cert = new Certificate();
        if (!"".equals(certStr)) {
            cert = CertUtils.fromPem(certStr, null, Common.SM4ECB);
        }
        byte[] prikeyRawbyte = Base64.getDecoder().decode(prikey_raw_byte_str);
        KeyParam key_param = new KeyParam(pubKeyAlgo, signatureAlgo);
        return new Identity(name, key_param, priKey, prikeyRawbyte, pubKey, pass, cert, isDefault == 1);
    }

    /**
     * Sets the flag on every row with this name without committing, so the change joins whatever
     * transaction the caller's connection has open.
     */
    private static void setDefaultIdentityFromStorage(String name, Connection c)throws Exception{
        PreparedStatement stmt = c.prepareStatement("update identityinfo set is_default = 1 where name= ?");
        stmt.setString(1, name);
        stmt.executeUpdate();
        stmt.close();
    }

    /**
     * Clears the flag on rows with this name; like its counterpart it does not commit and relies
     * on the caller's transaction.
     */
    private static void cancelDefaultIdentityFromStorage(String name, Connection c)throws Exception{
        PreparedStatement stmt = c.prepareStatement("update identityinfo set is_default = 0 where name= ?");
        stmt.setString(1, name);
        stmt.executeUpdate();
        stmt.close();
    }


    /** keystore */
    //get allIdentityListFromStorage from local db
    public static List<Identity> getAllIdentityFromStorage() throws Exception {
        // Reads every row of identityinfo. The list is fully built before the result set,
        // statement and connection are closed.
        Connection c = Sqlite.getInstance().getConn();
        Statement stmt = c.createStatement();
        ResultSet rs = stmt.executeQuery("SELECT * from identityinfo");
        List<Identity> res = Db.getIdentityFromSqlRows(rs);
        rs.close();
        stmt.close();
        c.close();
        return res;
    }

    //get identityFromStorage by name from local db
    public static Identity getIdentityByNameFromStorage(String name) throws Exception {
        // Opens a connection just for the lookup and closes it after the private overload has
        // decoded the row; null means no identity has that name.
        Connection c = Sqlite.getInstance().getConn();
        Identity id = Db.getIdentityByNameFromStorage(name,c);
        c.close();
        return id;
    }

    //update local default identity through 'name'
    private static void setDefaultIdentityByNameInStorage(String name) throws Exception {
        // Auto-commit is turned off so that clearing the old default and setting the new one
        // commit together or are rolled back together.
        Connection c = Sqlite.getInstance().getConn();
        c.setAutoCommit (false);
        try{
            //select the identity with the given name from local db
            String sql = "select * from identityinfo where name = ? LIMIT 1";
            PreparedStatement pstmt = c.prepareStatement(sql);
            pstmt.setString(1, name);
            ResultSet rs = pstmt.executeQuery();
            // The name must exist first; the exception thrown here reaches the catch block, which
            // rolls back and rethrows it.
            if (Db.getDefaultIdentityFromStorage(rs) == null) {
                throw new Exception("can not find identity by name [" + name + "]");
            }
            rs.close();
            pstmt.close();
            // select the table to get the default identity, cancel it, then mark the new default identity
            String sqlstr = "SELECT * from identityinfo where is_default = ?";
            PreparedStatement pstmt2 = c.prepareStatement(sqlstr);
            pstmt2.setInt(1, 1);
            ResultSet rs2 = pstmt2.executeQuery();
            // If rows with is_default 1 exist, the last one read is cleared, and then the flag is
            // set on name. If name already is the default, it is cleared and set again, ending at
            // 1.
            Identity defaultIdentity = Db.getDefaultIdentityFromStorage(rs2);
            if(defaultIdentity != null){
                Db.cancelDefaultIdentityFromStorage(defaultIdentity.getName(),c);
            }
            Db.setDefaultIdentityFromStorage(name,c);
            rs2.close();
            pstmt2.close();
            c.commit();
            c.close();
        }
        catch (Exception ex){
            System.out.println(ex.getMessage());
            c.rollback();
            c.close();
            throw ex;
        }
    }

    //update local default identity through 'name'
    public static void SetDefaultIdentityByNameInStorage(String name) throws Exception {
        // Up to 4 attempts. Only SQLite's "database is locked" message is retried, after a 50 ms
        // pause, so retries add at most 3 × 50 = 150 ms of sleep. Any other error is rethrown at
        // once, and the error of the last attempt is rethrown.
        int maxAttempts = 4;
        // Trace: attempt 0 fails with "database is locked" and sleeps 50 ms, attempt 1 does the
        // same, and attempt 2 succeeds and breaks, for 100 ms of sleep in total.
        for(int attempts = 0; attempts < maxAttempts; attempts++){
            try {
                Db.setDefaultIdentityByNameInStorage(name);
                break;
            }catch (Exception ex){
                // On the last attempt the error is rethrown before its message is inspected, so a
                // lock error is not slept on after the final try.
                if(attempts == maxAttempts-1){
                    throw ex;
                }
                if(ex.getMessage().equals("database is locked")) {
                    Thread.sleep(50);
                }
                else throw ex;
            }
        }
    }

    //delete identity with 'name' parameter from local db
    public static void deleteIdentityByName(String name) throws Exception{
        // Removes every row with this name; a name with no row deletes nothing and raises no
        // error.
        Connection c = Sqlite.getInstance().getConn();
        //delete local data
        PreparedStatement pstmt = c.prepareStatement("delete from identityinfo where name=?");
        pstmt.setString(1, name);
        pstmt.executeUpdate();
        pstmt.close();
        c.close();
    }

    // add an identity to the database
    public static void persistIdentity(Identity identity) throws Exception{
        // The duplicate check opens and closes its own connection before the insert connection is
        // taken, so the two steps are not one transaction.
        Identity id = Db.getIdentityByNameFromStorage(identity.getName());
        if(id != null){
            throw new Exception("The name has existed");
        }
        Connection c = Sqlite.getInstance().getConn();
        // A null private key, public key or raw key byte array is stored as an empty string rather
        // than SQL NULL.
        String pubStr="",priStr="",prikeyRawByteStr="";
        //private key
        if (identity.getPrikey() != null) {
            byte[] priByte = identity.getPrikey().getBytes();
            priStr = Base64.getEncoder().encodeToString(priByte);
        }
        //public key
        if (identity.getPubkey() != null) {
            byte[] pubByte = identity.getPubkey().getBytes();
            pubStr = Base64.getEncoder().encodeToString(pubByte);
        }
        //keyParam
        int algo = identity.getKeyParam().PublicKeyAlgorithm;
        int sign = identity.getKeyParam().SignatureAlgorithm;
        //cert
        String certStr = CertUtils.toPem(identity.getCert(), null, Common.SM4ECB);
        //prikey_raw_byte
        if (identity.getPrikeyRawByte() != null) {
            prikeyRawByteStr = Base64.getEncoder().encodeToString(identity.getPrikeyRawByte());
        }
        //Insert data
        String sql = "INSERT INTO identityinfo(name, pubkey, prikey, pubkey_algo, signature_algo, pass, cert,prikey_raw_byte)" +
                " values(?,?,?,?,?,?,?,?)";
        PreparedStatement pstmt = c.prepareStatement(sql);
        pstmt.setString(1, identity.getName());
        pstmt.setString(2, pubStr);
        pstmt.setString(3, priStr);
        pstmt.setInt(4, algo);
        pstmt.setInt(5, sign);
        pstmt.setString(6, identity.getPasswd());
        pstmt.setString(7, certStr);
        pstmt.setString(8, prikeyRawByteStr);
        pstmt.executeUpdate();
        pstmt.close();
        c.close();
    }

    // get the default identity to be used
    public static Identity getDefaultIdentityFromStorage() throws Exception{
        // Looks up a row with is_default equal to 1, limited to one, and returns null when no
        // identity is marked default.
        Connection c = Sqlite.getInstance().getConn();
        PreparedStatement pstmt = c.prepareStatement("SELECT * from identityinfo where is_default= ? LIMIT 1");
        pstmt.setInt(1, 1);
        ResultSet rs = pstmt.executeQuery();
        Identity defaultid = Db.getDefaultIdentityFromStorage(rs);
        rs.close();
        pstmt.close();
        c.close();
        return defaultid;
    }
}
