/*
 * Builds, encodes and decodes the SignatureInfo TLV, which pairs a SignatureType with an optional
 * KeyLocator. Both parts are created as default objects at construction and are filled in place by
 * the build methods or by wireDecode. wireEncode prepends the KeyLocator only when it reports
 * itself valid, then the SignatureType, then the length and type, so the SignatureType comes first
 * on the wire. The constructors turn a false result from a build method into ComponentException.
 */
package component;

import encoding.Block;
import encoding.BlockException;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.TLV;
import encoding.VlInt;
import encoding.VlIntException;

public class SignatureInfo implements TlvComponentBase, IEncodingAble {

    /**
     * Both fields start as fresh defaults and decoding fills them in place, so a KeyLocator absent
     * from the block keeps whatever it held before.
     */
    private SignatureType signatureType = new SignatureType();
    private KeyLocator keyLocator = new KeyLocator();

    public SignatureInfo() {
    }

    public SignatureInfo(SignatureAlgorithm value) throws ComponentException{
        if (!this.buildSignatureInfoBySignatureTypeValue(value)) {
            throw new ComponentException("SignatureInfo(SignatureAlgorithm value): value invalid");
        }
    }

    public SignatureInfo(SignatureAlgorithm value, KeyLocator locator) throws ComponentException{
        if (!this.buildSignatureInfoBySignatureTypeValueAndKeyLocator(value, locator)) {
            throw new ComponentException("SignatureInfo(SignatureAlgorithm value,KeyLocator locator): value or locator invalid");
        }
    }

    /**
     * Throws when the block does not decode as a SignatureInfo of type 201.
     */
    public SignatureInfo(Block block) throws ComponentException{
        if (!buildSignatureInfoByBlock(block)) {
            throw new ComponentException("SignatureInfo(Block block): block invalid");
        }
    }

    public boolean buildSignatureInfoBySignatureTypeValue(SignatureAlgorithm signatureTypeValue) {
        return this.signatureType.buildSignatureTypeByValue(signatureTypeValue);
    }

    public boolean buildSignatureInfoBySignatureTypeValueAndKeyLocator(
        SignatureAlgorithm value, KeyLocator locator) throws ComponentException {
        
        if (!this.signatureType.buildSignatureTypeByValue(value)) {
            return false;
        }
        // Only the locator's identifier is copied into this object's own KeyLocator; the argument
        // object itself is not kept.
        if (!this.keyLocator.buildKeyLocatorByIdentifier(locator.getIdentifier())) {
            return false;
        }
        return true;
    }

    public boolean buildSignatureInfoByBlock(Block block) throws ComponentException{
        return this.wireDecode(block);
    }

    public SignatureType getSignatureType() {
        return this.signatureType;
    }

    public KeyLocator getKeyLocator() {
        return this.keyLocator;
    }

    @Override
    public int wireEncode(Encoder encoder) throws ComponentException {
        int totalLength = 0;
        int tmplen;
        try{
            totalLength = 0;
            // An invalid KeyLocator is skipped, which makes it optional on the wire, while the
            // SignatureType is always written.
            if(this.keyLocator.isValid()){
                tmplen = this.keyLocator.wireEncode(encoder);
                if (tmplen < 0) {
                    return -1;
                }
                totalLength += tmplen;
            }

            tmplen = this.signatureType.wireEncode(encoder);
            if (tmplen < 0) {
                return -1;
            }
            totalLength += tmplen;

            // The length prefix counts the SignatureType plus the KeyLocator when present; e.g. 3
            // and 10 bytes give 13, and with 1-byte length and type prepends the method returns
            // 15.
            tmplen = encoder.prependVarNumber(new VlInt(totalLength));
            if (tmplen < 0) {
                return -1;
            }
            totalLength += tmplen;

            // TLV type of SignatureInfo
            tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvSignatureInfo));
            if (tmplen < 0) {
                return -1;
            }
        }catch(EncoderException e){
            throw new ComponentException("SignatureInfo.wireEncode: " + e.getMessage());
        }
        totalLength += tmplen;
        return totalLength;
    }

    @Override
    public boolean wireDecode(Block block) throws ComponentException { 
        try{
            if(!TLV.expectType(block.getType(), new VlInt(TLV.TlvSignatureInfo))){
                return false;
            }
            if(!block.parseSubElements()){
                return false;
            }
            boolean findSignatureType = false;

            int elementSize = block.getSubElements().length();

            // Sub-elements may come in any order; a repeated SignatureType or KeyLocator is
            // decoded again, so the last one wins.
            for(int i = 0; i < elementSize; i++){
                Block cacheBlock = block.getSubElements().getBlock(i);
                int type = cacheBlock.getType().getVlIntValue2Int();
                switch (type) {
                case TLV.TlvSignatureType:
                    if (!this.signatureType.wireDecode(cacheBlock)) {
                        return false;
                    }
                    findSignatureType = true;
                    break;
                case TLV.TlvKeyLocator:
                    if (!this.keyLocator.wireDecode(cacheBlock)) {
                        return false;
                    }
                    break; 
                // Any other sub-element type aborts decoding with an exception rather than a false
                // result.
                default:
                    throw new ComponentException("SignatureInfo.wireDecode: SignatureInfo sub element type error");
                }
            }
            // A missing SignatureType raises java.lang.Error, not ComponentException, so callers
            // catching only ComponentException will not catch it.
            if (!findSignatureType) {
                throw new Error("SignatureInfo.wireDecode: Parse SignatureInfo error, require SignatureType sub-element");
            }
        }catch (BlockException | VlIntException e){
            throw new ComponentException("SignatureInfo.wireDecode: " + e.getMessage());
        }
        return true;
    }
}
