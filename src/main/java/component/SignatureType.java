/*
 * Holds the signature-type code and encodes it as a TLV whose value is a non-negative integer.
 * When the code is set by value, only 0 is accepted and any other code raises java.lang.Error,
 * while decoding stores whatever non-negative number it reads. The field starts as a
 * SignatureAlgorithm holding 0.
 */
package component;

import encoding.Block;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.TLV;
import encoding.TLVException;
import encoding.VlInt;
import encoding.VlIntException;

public class SignatureType implements TlvComponentBase, IEncodingAble {
    private SignatureAlgorithm value = new SignatureAlgorithm();

    public SignatureType() {
    }

    public SignatureType(SignatureAlgorithm signatureTypeValue){
        this.buildSignatureTypeByValue(signatureTypeValue);
    }

    /**
     * When the block has the wrong type, wireDecode returns false; this constructor ignores that
     * result, so the value stays at its default.
     */
    public SignatureType(Block block) throws ComponentException{
        this.buildSignatureTypeByBlock(block);
    }

    public boolean buildSignatureTypeByValue(SignatureAlgorithm signatureTypeValue){
        if(signatureTypeValue.getSignatureAlgorithm() == 0){
            // The caller's object is stored, not copied, so changing it later changes what this
            // SignatureType encodes.
            this.value = signatureTypeValue;
            return true;
        }else{
            throw new Error("SignatureType.buildSignatureTypeByValue: Unknown signature type " + signatureTypeValue.getSignatureAlgorithm());
        }
    }

    public boolean buildSignatureTypeByBlock(Block block)  throws ComponentException{
        return this.wireDecode(block);
    }

    public SignatureAlgorithm getValue() {
        return this.value;
    }

    @Override
    public int wireEncode(Encoder encoder) throws ComponentException {
        int tmplen;
        int totalLength;
        try{
            totalLength = 0;
            // The pieces are prepended as value, length, type, so they appear as type, length,
            // value; e.g. a 1-byte value with 1-byte length and type returns 3.
            tmplen = encoder.prependNonNegativeInteger(this.value.getSignatureAlgorithm());
            if (tmplen < 0) {
                return -1;
            }
            totalLength += tmplen;

            tmplen = encoder.prependVarNumber(new VlInt(totalLength));
            if (tmplen < 0) {
                return -1;
            }
            totalLength += tmplen;

            // TLV type of SignatureType
            tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvSignatureType));
            if (tmplen < 0) {
                return -1;
            }
        }catch(EncoderException e){
            throw new ComponentException("SignatureType.wireEncode: " + e.getMessage());
        }
        totalLength += tmplen;
        return totalLength;
    }

    @Override
    public boolean wireDecode(Block block) throws ComponentException { 
        try
        {
            if(!TLV.expectType(block.getType(), new VlInt(TLV.TlvSignatureType))){
                return false;
            }
            // The integer is read from the whole value, starting at offset 0 and running over the
            // length the block declares.
            long result = TLV.readNonNegativeInteger(block.getValue(), 0, block.getLength().getVlIntValue2Int());
            if(result < 0){
                return false;
            }
            this.value = new SignatureAlgorithm((int)result);
        }catch (TLVException | VlIntException e){
            throw new ComponentException("SignatureType.wireDecode: " + e.getMessage());
        }
        return true;
    }
}
