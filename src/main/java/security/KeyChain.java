/*
 * Wraps an IdentityManager with a current identity, and uses it to sign and verify packets and to
 * move identities in and out as SafeBags. init loads the manager, then picks the stored default
 * identity, or an existing identity named defaultIdentityName, or creates that identity and makes
 * it the default. Signing and verifying both flatten a packet's identifier and read-only fields
 * into one byte array, so the two sides work on the same bytes. Signatures carry the signer, and
 * verify finds the verifying identity by the key locator name in the first signature.
 */
package security;

import component.Signature;

import encoding.Block;
import encoding.SelfEncodingBase;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import milerex.identity.Identity;
import milerex.identity.IdentityException;

import packet.CPacket;
import packet.Data;
import packet.Interest;
import packet.MINPacket;

public class KeyChain {
    private static final String defaultIdentityName = "/localhost/operator";
    private IdentityManager identityManager;
    /**
     * Identity used by sign; it may differ from the manager's default after setCurrentIdentity.
     */
    private Identity currentIdentity;

    public KeyChain() throws Exception {
        init(IdentityManager.DefaultIdentityDBPath);
    }

    public KeyChain(String dbPath) throws Exception {
        init(dbPath);
    }

    private void init(String dbPath) throws Exception {
        identityManager = new IdentityManager(dbPath);
        currentIdentity = identityManager.getDefaultIdentity();
        // An existing identity with the reserved name becomes current but is not made the default,
        // which is why the method returns early.
        if (identityManager.getDefaultIdentity() == null) {
            Identity defaultIdentity = identityManager.getIdentityByName(defaultIdentityName);
            if (defaultIdentity != null) {
                currentIdentity = defaultIdentity;
                return;
            }
            // Created with an empty password, so the new identity is left unlocked and can sign at
            // once.
            Identity newIdentity = identityManager.createIdentityByName(defaultIdentityName, "", true);
            if (newIdentity == null) {
                throw new KeyChainException("init failed: can not create identity [" + defaultIdentityName + "]");
            }
            boolean succ = identityManager.setDefaultIdentity(newIdentity, true);
            if (!succ) {
                throw new KeyChainException("init failed: can not set default identity [" + newIdentity.getName() + "]");
            }
            currentIdentity = newIdentity;
        }
    }

    public void setCurrentIdentity(Identity identity, String passwd) throws KeyChainException {
        try {
            // An empty password skips unlocking, so a locked identity can still be made current;
            // sign will then refuse it.
            if (!"".equals(passwd)) {
                if (identity.isLocked()) {
                    // Unlocking uses the manager's cipher id, which init sets to SM4ECB.
                    boolean success = identity.unLock(passwd, identityManager.getPrivateKeyEncryptionAlgorithm());
                    if (!success) {
                        throw new KeyChainException("Unlock " + identity.getName() + " failed!!");
                    }
                }
            }
            this.currentIdentity = identity;
        } catch (IdentityException | NoSuchAlgorithmException | InvalidKeyException |
                NoSuchPaddingException | BadPaddingException | NoSuchProviderException |
                IllegalBlockSizeException e) {
            throw new KeyChainException("Set Current Identity Failed! " + e.getMessage());
        }
    }

    public void setDefaultIdentity(Identity identity) throws KeyChainException {
        boolean res = false;
        try {
            res = identityManager.setDefaultIdentity(identity, true);
        } catch (Exception e) {
            throw new KeyChainException("Set Default Identity Failed! " + e.getMessage());
        }
        // The manager returns false only for a null identity, and the current identity changes
        // only on success.
        if (res == false) {
            throw new KeyChainException("Maybe the identity is null.");
        } else {
            this.currentIdentity = identity;
        }
    }

    public Identity getIdentityByName(String identityName) throws KeyChainException {
        Identity res = null;
        try {
            res = identityManager.getIdentityByName(identityName);
        } catch (Exception e) {
            throw new KeyChainException("Get" + identityName + " failed! " + e.getMessage());
        }
        return res;
    }

    public void generateCertificationForIdentity(Identity identity, boolean force) {
        try {
            // A certificate is issued when forced, when none exists, or when the existing one
            // carries no signature.
            if (force || identity.getCert() == null || identity.getCert().getSignature() == null) {
                // An empty password is passed, so a locked identity fails to unlock, and the
                // exception is only printed.
                identityManager.selfIssue(identity.getName(), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //判断身份是否可以用于签名校验.
    public void checkIdentifyCanUseToSign(Identity identity) throws KeyChainException
    {
        // Checks run in order: null, then missing private key, then locked; the first failing
        // check decides the message.
        if (null == identity) {
            throw new KeyChainException("identity is null");
        } else if (!identity.hasPrivateKey()) {
            throw new KeyChainException("Identify not have Private key, so can't use to sign!");
        } else if (identity.isLocked()) {
            throw new KeyChainException("Identify is locked, so can't use to sign");
        }
    }

    /**
     * Builds the signed bytes: the value of the encoded identifier field followed by the value of
     * the encoded read-only field; the signature field is not included.
     */
    private byte[] getIdentifierAndReadOnlyValueFromPacket(MINPacket packet) throws Exception {
        byte[] rawData = null;
        byte []iBlockValue = null;
        byte []rBlockValue = null;
        int totalLength = 0;
        Block iBlock = new SelfEncodingBase().selfWireEncode(packet.identifierField);
        if (iBlock != null){
            iBlockValue = iBlock.getValue();
            totalLength += iBlockValue.length;
        }
        Block rBlock = new SelfEncodingBase().selfWireEncode(packet.readOnlyField);
        if (rBlock != null){
            rBlockValue = rBlock.getValue();
            totalLength += rBlockValue.length;
        }
        // When neither field encodes to any bytes, null is returned rather than an empty array.
        if (totalLength == 0){
            return rawData;
        }

        rawData = new byte[totalLength];
        if (iBlock != null){
            System.arraycopy(iBlockValue,0,rawData,0,iBlockValue.length);
        }
        if (rBlock != null) {
            // The read-only bytes start right after the identifier bytes; example: 5 identifier
            // bytes and 3 read-only bytes give an 8-byte array with the read-only part at offset
            // 5.
            System.arraycopy(rBlockValue, 0, rawData, iBlock != null ? iBlockValue.length : 0, rBlockValue.length);
        }
        return rawData;

    }

    public void sign(MINPacket packet) throws Exception
    {
        // Throws before any bytes are built if the current identity cannot sign.
        checkIdentifyCanUseToSign(currentIdentity);
        byte[] rawData = getIdentifierAndReadOnlyValueFromPacket(packet);
        byte[] signResult = currentIdentity.sign(rawData);
        Signature signature = new Signature(currentIdentity,signResult);
        // The signature records the current identity alongside the signature value, which is what
        // verify later reads back as the key locator.
        packet.signatureField.addSignature(signature);
    }

    // 对packet进行签名，其中所用的身份默认是currentIdentity
    public void signCPacket(CPacket cPacket) throws Exception {
        // fillDataToFields runs first because sign reads minPacket's fields; each verify wrapper
        // does the same, so both sides see the same bytes.
        cPacket.fillDataToFields();
        sign(cPacket.minPacket);
    }

    public void signInterest(Interest interest) throws Exception {
        interest.fillDataToFields();
        sign(interest.minPacket);
    }

    public void signData(Data data) throws Exception {
        data.fillDataToFields();
        sign(data.minPacket);
    }


    public boolean verify(MINPacket minPacket) throws Exception {
        // Only the first signature is checked, even if more were added.
        Signature signature = minPacket.signatureField.getSignature(0);
        // The signer is found by the key locator name, so verification needs that identity, or at
        // least its certificate, to be present in the manager.
        String identityName = signature.getSigInfo().getKeyLocator().getIdentifier().toUriTemp();
        Identity identity = identityManager.getIdentityByName(identityName);
        if (identity == null){
            throw new KeyChainException("Verify failed, could not find the identity");
        }
        byte[] rawData = getIdentifierAndReadOnlyValueFromPacket(minPacket);
        // The bytes are rebuilt exactly as sign built them, so any change to the identifier or
        // read-only fields makes the check fail.
        return identity.verify(rawData, signature.getSigValue().getValue());
    }

    public boolean verifyCPacket(CPacket packet) throws Exception {
        packet.fillDataToFields();
        return verify(packet.minPacket);
    }

    public boolean verifyInterest(Interest interest) throws Exception {
        interest.fillDataToFields();
        return verify(interest.minPacket);
    }

    public boolean verifyData(Data data) throws Exception {
        data.fillDataToFields();
        return verify(data.minPacket);
    }
    /**
     * Returns null for a null identity; otherwise the dump is protected with passwd.
     */
    public SafeBag exportSafeBag(Identity identity, String passwd) throws Exception {
        if (identity == null) {
            return null;
        }
        return new SafeBag(identity.dump(passwd));
    }

    public SafeBag exportSafeBag(String passwd) throws Exception {
        return exportSafeBag(getCurrentIdentity(), passwd);
    }

    /**
     * Restores an identity from a SafeBag with passwd; an existing name is an error unless force,
     * which makes saveIdentity replace the stored copy.
     */
    public void importSafeBag(SafeBag safeBag, String passwd, boolean force) throws Exception {
        if (safeBag == null) {
            throw new KeyChainException("SafeBag is null");
        } else {

            //加载 identity
            Identity identity = Identity.load(safeBag.getValue(), passwd);
            if (identityManager.existIdentity(identity.getName())) {
                System.out.println("已存在该身份: " + identity.getName());
                System.out.println("已存在该身份: " + identity);
            }
            if (identityManager.existIdentity(identity.getName()) && force == false) {
                throw new KeyChainException(String.format("Identify %s is already exists!", identity.getName()));
            }
            // The current and default identities are left as they were; the imported identity is
            // only registered.
            identityManager.saveIdentity(identity, force, false);
        }
    }


    public IdentityManager getIdentifyManager() {
        return identityManager;
    }

    public void setIdentifyManager(IdentityManager identityManager) {
        this.identityManager = identityManager;
    }

    public Identity getCurrentIdentity() {
        return currentIdentity;
    }
}
