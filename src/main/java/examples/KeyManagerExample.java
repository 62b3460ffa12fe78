/*
 * Holds one shared KeyChain in an enum singleton and lets the examples switch it to a given
 * identity and key store path. getOrBuildKeyChain opens the store, looks the identity up by name
 * and makes it the default; if that throws, it creates the identity instead. initKeyChain and
 * every getter taking a name and path replace the shared chain before reading it, so each such
 * call changes what getKeyChain() returns afterwards. Exceptions are printed or logged and
 * swallowed, which leaves the previous chain in place.
 */
package examples;

import common.LoggerHelper;

import milerex.certificate.cert.Certificate;
import milerex.identity.Identity;

import security.KeyChain;

public enum KeyManagerExample {
    INSTANCE;

    private KeyChain keyChain = null;

    /**
     * Runs once, when INSTANCE is first used; a failure leaves keyChain null.
     */
    KeyManagerExample() {
        // The store opened at start-up; a setting, so that a run can keep it elsewhere.
        String appKeyPath = System.getProperty("keyManagerExample.path", "/");
        try {
            this.keyChain = this.getOrBuildKeyChain("/default", appKeyPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public KeyManagerExample initKeyChain(String identityName, String appKeyPath) {

        try {
            this.keyChain = this.getOrBuildKeyChain(identityName, appKeyPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the enum itself so calls can be chained, as the getters below do.
        return this;
    }

    private KeyChain getOrBuildKeyChain(String identityName, String minKeyPath) throws Exception {
        KeyChain keyChain = null;
        try {
            keyChain = new KeyChain(minKeyPath);
            Identity identity = keyChain.getIdentityByName(identityName);
            keyChain.setDefaultIdentity(identity);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            // Reached when the lookup or setDefaultIdentity throws; the newly created identity
            // then becomes the default.
            Identity identity = keyChain.getIdentifyManager().createIdentityByName(identityName , "", true);
            keyChain.setDefaultIdentity(identity);
        }
        return keyChain;
    }

    public Certificate getCertification(String identityName, String appKeyPath) {
        return INSTANCE.initKeyChain(identityName, appKeyPath).getKeyChain().getCurrentIdentity().getCert();
    }

    public Identity getIdentity(String identityName, String appKeyPath) {
        return INSTANCE.initKeyChain(identityName, appKeyPath).getKeyChain().getCurrentIdentity();
    }

    public KeyChain getKeyChain(String identityName, String appKeyPath) {
        return INSTANCE.initKeyChain(identityName, appKeyPath).getKeyChain();
    }


    /**
     * 判断本地是否有指定的私钥和证书。
     */
    public boolean isInKeyChain(String identityName, String appKeyPath) {
        // Works on a local chain, so the shared keyChain field is left unchanged; false means
        // opening the store, the lookup or setting the default threw.
        KeyChain keyChain = null;
        try {
            keyChain = new KeyChain(appKeyPath);
            Identity identity = keyChain.getIdentityByName(identityName);
            keyChain.setDefaultIdentity(identity);
        } catch (Exception e) {
            LoggerHelper.warning(e.getMessage());
            LoggerHelper.warning("本地无该标识名称对应的证书：" + identityName);
            return false;
        }
        return true;
    }

    /**
     * 删除标识名称，并删除密钥、证书
     */
    public boolean deleteIdentity(String identityName) {

        try {
            // Acts on the chain chosen by the last initKeyChain or setKeyChain; a thrown exception
            // also yields false.
            return this.keyChain.getIdentifyManager().deleteIdentityByName(identityName, true);
        } catch (Exception e) {
            LoggerHelper.warning(e.getMessage());
        }
        return false;
    }


    public KeyChain getKeyChain(){
        return keyChain;
    }

    public void setKeyChain(KeyChain keyChain){
        this.keyChain = keyChain;
    }

}
