/*
 * Holds an identity in flat form, with keys as byte arrays and the certificate as a string, so
 * Jackson can map it to JSON under the capitalized property names given by each @JsonProperty.
 * IdentityUtil fills it from an Identity and turns it back into one. Accessors hand arrays over
 * without copying, so a caller that changes a returned array changes this object.
 */
package milerex.identity;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.bouncycastle.pqc.math.linearalgebra.ByteUtils;

public class InnerIdentity {
    /**
     * JSON key names are capitalized to match the field names. If a field is renamed, the
     * annotation value must stay the same for existing JSON to keep parsing.
     */
    @JsonProperty("Name")
    private String Name;
    @JsonProperty("KeyParam")
    private KeyParam KeyParam;
    @JsonProperty("Prikey")
    private byte[] Prikey;
    @JsonProperty("Pubkey")
    private byte[] Pubkey;
    @JsonProperty("Passwd")
    private String Passwd;
    @JsonProperty("Cert")
    private String Cert;
    // byte[]
    @JsonProperty("PrikeyRawByte")
    private byte[] PrikeyRawByte;


    /**
     * Stores every argument as given, arrays included, with no copying or checks.
     */
    public InnerIdentity(String name,
                         KeyParam keyParam,
                         byte[] prikey,
                         byte[] pubkey,
                         String passwd,
                         String cert,
                         byte[] prikeyRawByte) {
        this.Name = name;
        this.KeyParam = keyParam;
        this.Prikey = prikey;
        this.Pubkey = pubkey;
        this.Passwd = passwd;
        this.Cert = cert;
        this.PrikeyRawByte = prikeyRawByte;
    }

    /**
     * Needed by Jackson, which builds the object empty and then fills fields by their JSON names.
     */
    public InnerIdentity() {
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public KeyParam getKeyParam() {
        return KeyParam;
    }

    public void setKeyParam(KeyParam keyParam) {
        KeyParam = keyParam;
    }

    public byte[] getPrikey() {
        return Prikey;
    }

    public void setPrikey(byte[] prikey) {
        Prikey = prikey;
    }

    public byte[] getPubkey() {
        return Pubkey;
    }

    public void setPubkey(byte[] pubkey) {
        Pubkey = pubkey;
    }

    public String getPasswd() {
        return Passwd;
    }

    public void setPasswd(String passwd) {
        Passwd = passwd;
    }

    public String getCert() {
        return Cert;
    }

    public void setCert(String cert) {
        Cert = cert;
    }

    @Override
    public String toString() {
        // Shows the keys as hex through ByteUtils. KeyParam is dereferenced, so a null KeyParam
        // makes this throw NullPointerException. PrikeyRawByte is concatenated directly, so it
        // prints as the array's type and hash code rather than its bytes.
        return "InnerIdentity{" +
                "Name='" + Name + '\'' +
                ", KeyParam.PublicKeyAlgorithm=" + KeyParam.PublicKeyAlgorithm +
                ", KeyParam.SignatureAlgorithm=" + KeyParam.SignatureAlgorithm +
                ", Prikey=" + (Prikey == null ? "null" : ByteUtils.toHexString(Prikey)) +
                ", Pubkey=" + (Pubkey == null ? "null" : ByteUtils.toHexString(Pubkey)) +
                ", Passwd='" + Passwd + '\'' +
                ", Cert='" + Cert + '\'' +
                ", PrikeyRawByte='" + PrikeyRawByte + '\'' +
                '}';
    }

    public byte[] getPrikeyRawByte() {
        return PrikeyRawByte;
    }

    public void setPrikeyRawByte(byte[] prikeyRawByte) {
        PrikeyRawByte = prikeyRawByte;
    }
}
