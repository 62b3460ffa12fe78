/*
 * Keeps an in-memory registry of identities keyed by name, kept alongside the storage reached
 * through Persist, plus a default identity and two kinds of version counter. Construction can
 * first open a Sqlite database; init then loads every stored identity and the stored default
 * identity. Mutating methods update both the maps and storage, and a global version moves on
 * create, delete and default changes. versionMap holds a per-name counter that starts at 0 and
 * grows each time saveIdentity stores an existing name again. Certificates reach identities
 * through loadCert, which both selfIssue and importCert end in, and dumpCert renders them as PEM.
 */
package security;

import common.LoggerHelper;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import milerex.Common;
import milerex.certificate.cert.CertException;
import milerex.certificate.cert.CertUtils;
import milerex.certificate.cert.Certificate;
import milerex.crypto.sm2.SM2Base;
import milerex.crypto.sm2.SM2KeyPair;
import milerex.identity.Identity;
import milerex.identity.IdentityException;
import milerex.identity.KeyParam;
import milerex.identity.persist.Persist;
import milerex.identity.persist.sqlite.Sqlite;

public class IdentityManager {
    public static String DefaultIdentityDBPath = "/usr/local/.mir/identity/";
    /**
     * Name to identity; the name is the only key, so two identities can never share a name here.
     */
    private ConcurrentMap<String, Identity> identifies;
    private Identity defaultIdentity;
    /**
     * Cipher id used by callers to lock and unlock private keys; init sets it to SM4ECB.
     */
    private int privateKeyEncryptionAlgorithm;
    /**
     * Per-identity counter keyed by the same names as identifies; getIdentityVersion reports -1
     * for names missing here.
     */
    private ConcurrentMap<String, Long> versionMap;
    /**
     * Global counter bumped by createIdentityByNameAndKeyParam, deleteIdentityByName and
     * setDefaultIdentity(Identity, boolean).
     */
    private long version;

    public void setIdentifies(ConcurrentMap<String, Identity> identifies) {
        this.identifies = identifies;
    }
    public IdentityManager(){
        init();
    }
    public IdentityManager(String dbPath){
        try {
            // The database is opened before init so that loading reads from dbPath; a failure is
            // only printed and init still runs.
            Sqlite.getInstance().open(dbPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        init();
    }

    public void init(){
        try {
            // Loading happens first, so if it throws, defaultIdentity stays null and the cipher id
            // keeps its default of 0, because the exception is only printed.
            loadAllIdentifies();
            this.defaultIdentity = Persist.getDefaultIdentityFromStorage("");
            this.privateKeyEncryptionAlgorithm = Common.SM4ECB;
        } catch (Exception ex) {
            System.out.println(String.format("创建IdentifyManager实例失败：%s", ex.getMessage()));
        }
    }
    // 加载所有的identifies

    private void loadAllIdentifies() throws Exception {
        List<Identity> identities = Persist.getAllIdentityFromStorage("");
        ConcurrentHashMap<String, Identity> tempIdentifiesMap = new ConcurrentHashMap<>();
        ConcurrentHashMap<String, Long> tempVersionMap = new ConcurrentHashMap<>();
        // A name appearing twice keeps the identity listed last, and every loaded identity starts
        // at version 0.
        for (Identity id:identities){
            tempIdentifiesMap.put(id.getName(), id);
            tempVersionMap.put(id.getName(),0l);
        }
        // Both maps are built in full and only then assigned, so readers never see a half-filled
        // map.
        this.identifies = tempIdentifiesMap;
        this.versionMap = tempVersionMap;
    }


    // 通过Name获得Identity，如果没有，那么返回null
    public Identity getIdentityByName(String name) {
        if (name == null){
            return null;
        }
        return identifies.get(name);
    }

    //删除一个Identity

    public boolean deleteIdentityByName(String name,boolean commit) throws Exception {
        if (name == null){
            return false;
        }
        if (!identifies.containsKey(name)){
            return false;
        }
        // The map entry is removed before storage is touched, so if the storage delete throws, the
        // identity is gone from memory but may remain stored.
        identifies.remove(name);
        Persist.deleteIdentityByNameFromStorage(name);
        this.version++;
        return true;
    }



    //将一个新的Identity添加到Identifies的Map中，需要判断，是否已经存在
    public boolean saveIdentity(Identity newIdentity, boolean force, boolean commit) throws Exception {
        if (newIdentity == null){
            return false;
        }
        // Without force an existing name is refused; with force the stored copy is deleted before
        // the new one is written.
        if (identifies.containsKey(newIdentity.getName()) && !force){
            return false;
        }
        if (force){
            Persist.deleteIdentityByNameFromStorage(newIdentity.getName());
        }
        Persist.persistIdentity(newIdentity);
        identifies.put(newIdentity.getName(),newIdentity);
        // Example: a name at version 2 is saved again and becomes 3; a name not yet in versionMap
        // is recorded as 0.
        long curVersion = 0;
        if (versionMap.containsKey(newIdentity.getName())){
            curVersion = versionMap.get(newIdentity.getName()) + 1;

        }
        versionMap.put(newIdentity.getName(), curVersion);
        return true;

    }

    //新建一个Identity，然后保存到存储系统中
    public Identity createIdentityByNameAndKeyParam(String name, KeyParam keyParam, String passwd, boolean commit) throws Exception {
        if (name==null || keyParam==null){
            return null;
        }

        // Refuses a name already in the map, so an existing identity is never replaced through
        // this path.
        if (identifies.containsKey(name)){
            return null;
        }
        SM2KeyPair sm2KeyPair = SM2Base.generateSM2KeyPair();

        Identity newIdentity = new Identity(name,keyParam,
                sm2KeyPair.getSm2PrivateKey(),
                sm2KeyPair.getSm2PublicKey(),
                passwd,null,false);
        // A null or empty password leaves the private key unlocked in storage.
        if (passwd!=null && !passwd.equals("")){
            try {
                // A false result returns null before anything is persisted; an IdentityException
                // is only printed, and the identity is still stored.
                boolean success = newIdentity.lock(passwd,Common.SM4ECB);
                if (!success){
                    return null;
                }
            } catch (IdentityException e) {
                e.printStackTrace();
            }
        }
        Persist.persistIdentity(newIdentity);
        identifies.put(name,newIdentity);
        // A new identity always starts at per-name version 0, while the global version grows by
        // one.
        versionMap.put(name,0L);
        this.version++;
        return newIdentity;
    }

    public Identity createIdentityByName(String name, String passwd, boolean commit) throws Exception {
        // Default key parameters are SM2 keys with SM3withSM2 signatures.
        return createIdentityByNameAndKeyParam(name,new KeyParam(Common.SM2,Common.SM3withSM2),passwd,commit);
    }

    public boolean setDefaultIdentity(Identity identity, boolean commit) throws Exception {
        if (identity == null){
            return false;
        }
        // An identity not yet known is force-saved first, so the default always names a stored
        // identity.
        if (!identifies.containsKey(identity.getName())){
            saveIdentity(identity,true,true);
            identifies.put(identity.getName(),identity);
        }
        Persist.setDefaultIdentityByNameInStorage(identity.getName());
        this.defaultIdentity = identity;
        this.version++;
        return true;
    }
    public boolean existIdentity(String name){
        if (name == null){
            return false;
        }
        return identifies.containsKey(name);
    }

    public long getCurrentVersion() {
        return getVersion();
    }


    //获得某一个身份的版本号
    public long getIdentityVersion(String identityName) {
        // Returns -1 for a name that is not tracked.
        if (versionMap.containsKey(identityName)){
            return versionMap.get(identityName);
        }
        return -1;
    }

    /**
     * Attaches cert to the named identity if known, otherwise builds a public-key-only identity
     * named after the cert's issueTo; both paths force-save the result.
     */
    public boolean loadCert(String identityName, Certificate cert) throws Exception {
        if (existIdentity(identityName)){
            // The identity is re-read from storage rather than taken from the map, and the updated
            // copy then replaces the map entry through saveIdentity.
            Identity id = Persist.getIdentityByNameFromStorage(identityName,"");
            if (id == null){
                throw new IdentifyManagerException("can not find identity by name ["+identityName+"] in sqlite");
            }
            id.setCert(cert);
            boolean succ = saveIdentity(id,true,true);
            if (!succ){
                return false;
            }
            getIdentityByName(identityName).setCert(cert);
        }else {
            // This identity holds only the certificate's public key and algorithms, with no
            // private key, so it can verify but not sign.
            Identity id = new Identity();
            id.setName(cert.getIssueTo());
            id.setCert(cert);
            id.setKeyParam(new KeyParam(cert.getPublicKeyAlgorithm(),cert.getSignatureAlgorithm()));
            id.setPubkey(cert.getPublicKey());
            boolean succ = saveIdentity(id,true,true);
            if (!succ){
                return false;
            }
            identifies.put(id.getName(),id);
        }
        return true;
    }

    /**
     * Creates a one-year, self-signed CA certificate for an existing identity and stores it
     * through loadCert; a locked identity is first unlocked with passwd.
     */
    public boolean selfIssue(String identityName, String passwd) throws Exception {
        if(!existIdentity(identityName)){
            throw new IdentifyManagerException("Target identity ["+identityName+"] not exists!");
        }
        // The stored copy is used, since it is the one whose private key may need unlocking.
        Identity identity = Persist.getIdentityByNameFromStorage(identityName,"");
        if (identity == null){
            throw new IdentifyManagerException("can not find identity by name ["+identityName+"] in sqlite");
        }
        if (identity.isLocked()){
            boolean succ = identity.unLock(passwd,Common.SM4ECB);
            if (!succ){
                throw new IdentifyManagerException("can not unlock identity ["+identityName+"]");
            }
        }
        Certificate cert = new Certificate();
        cert.setVersion(0);
        cert.setSerialNumber(1L);
        cert.setPublicKey(identity.getPubkey());
        cert.setSignatureAlgorithm(identity.getKeyParam().SignatureAlgorithm);
        cert.setPublicKeyAlgorithm(identity.getKeyParam().PublicKeyAlgorithm);
        cert.setIssueTo(identity.getName());
        // Issuer and subject are the same name, which is what makes the certificate self-issued.
        cert.setIssuer(identity.getName());
        cert.setNotBefore(System.currentTimeMillis());
        // Validity is 365 × 24 × 60 × 60 × 1000 = 31,536,000,000 ms, about one year from issue
        // time.
        cert.setNotAfter(System.currentTimeMillis() + 365L*24*60*60*1000);
        cert.setKeyUsage(Common.CertSign);
        cert.setCA(true);
        cert.setTimestamp(System.currentTimeMillis());

        // Signing needs the private key, so an identity without one or still locked fails here.
        CertUtils.signCert(cert,identity.getPrikey());
        return loadCert(identity.getName(),cert);
    }

    public String dumpCert(String identityName) throws NoSuchPaddingException, InvalidKeyException, CertException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
        // Returns an empty string when the identity is unknown, has no certificate, has a null
        // issuer, or has an empty issuer together with no signature.
        Identity targetIdentity = getIdentityByName(identityName);
        if (targetIdentity == null){
            return "";
        }
        if (targetIdentity.getCert() == null){
            return "";
        }
        if (targetIdentity.getCert().getIssuer() == null){
            return "";
        }
        if (targetIdentity.getCert().getIssuer().equals("") && targetIdentity.getCert().getSignature() == null){
            return "";
        }

        System.out.println(targetIdentity.getCert());
        // PEM encoding uses an empty password under SM4ECB.
        return CertUtils.toPem(targetIdentity.getCert(),"".getBytes(),Common.SM4ECB);    }

    /**
     * Same checks as the single-argument form, but the PEM is protected with passwd under SM4ECB.
     */
    public String dumpCert(String identityName,byte[] passwd) throws NoSuchPaddingException, InvalidKeyException, CertException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
        Identity targetIdentity = getIdentityByName(identityName);
        if (targetIdentity == null){
            return "";
        }
        if (targetIdentity.getCert() == null){
            return "";
        }
        if (targetIdentity.getCert().getIssuer() == null){
            return "";
        }
        if (targetIdentity.getCert().getIssuer().equals("") && targetIdentity.getCert().getSignature() == null){
            return "";
        }
        System.out.println("dump cert: " + targetIdentity.getCert());
        return CertUtils.toPem(targetIdentity.getCert(),passwd,Common.SM4ECB);
    }

    public boolean importCert(byte[] bytesOfCert) throws Exception {
        // Bytes are turned into text with the platform default charset, and no password is given
        // for decoding.
        Certificate cert = CertUtils.fromPem(new String(bytesOfCert),null,Common.SM4ECB);
        LoggerHelper.info("importing cert: " + cert.toString());
        // The identity name comes from the certificate's issueTo field, so an imported cert always
        // lands on that name.
        return loadCert(cert.getIssueTo(),cert);
    }

    public boolean importCert(byte[] bytesOfCert, byte[] passwd) throws Exception {
        // Decoding uses passwd under SM4ECB; the rest matches the password-less form.
        Certificate cert = CertUtils.fromPem(new String(bytesOfCert),passwd,Common.SM4ECB);
        LoggerHelper.info("importing cert: " + cert.toString());
        return loadCert(cert.getIssueTo(),cert);
    }

    public ConcurrentMap<String, Identity> getIdentifies() {
        return identifies;
    }

    public Identity getDefaultIdentity() {
        return defaultIdentity;
    }

    public void setDefaultIdentity(Identity defaultIdentity) {
        this.defaultIdentity = defaultIdentity;
    }

    public int getPrivateKeyEncryptionAlgorithm() {
        return privateKeyEncryptionAlgorithm;
    }

    public void setPrivateKeyEncryptionAlgorithm(int privateKeyEncryptionAlgorithm) {
        this.privateKeyEncryptionAlgorithm = privateKeyEncryptionAlgorithm;
    }

    public ConcurrentMap<String, Long> getVersionMap() {
        return versionMap;
    }

    public void setVersionMap(ConcurrentMap<String, Long> versionMap) {
        this.versionMap = versionMap;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
