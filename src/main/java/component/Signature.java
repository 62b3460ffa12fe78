/*
 * Pairs a SignatureInfo with a SignatureValue. It has no wire encoding of its own, and both parts
 * start as default objects.
 */
package component;

import milerex.identity.Identity;

public class Signature {

    private SignatureInfo sigInfo = new SignatureInfo();
    private SignatureValue sigValue = new SignatureValue();

    public Signature() {
    }

    /**
     * Builds the info from the identity: its name becomes the KeyLocator, and the
     * SignatureAlgorithm field of its key parameters selects the algorithm. The given bytes become
     * the signature value.
     */
    public Signature(Identity identity, byte[] value) throws ComponentException {
        KeyLocator keyLocator = new KeyLocator(identity.getName());
        this.sigInfo = new SignatureInfo(new SignatureAlgorithm(identity.getKeyParam().SignatureAlgorithm), keyLocator);
        this.sigValue = new SignatureValue(value);
    }

    public Signature(SignatureInfo signatureInfo, SignatureValue signatureValue) {
        this.sigInfo = signatureInfo;
        this.sigValue = signatureValue;
    }

    public SignatureInfo getSigInfo() {
        return sigInfo;
    }

    public void setSigInfo(SignatureInfo sigInfo) {
        this.sigInfo = sigInfo;
    }

    public SignatureValue getSigValue() {
        return sigValue;
    }

    public void setSigValue(SignatureValue sigValue) {
        this.sigValue = sigValue;
    }
}
