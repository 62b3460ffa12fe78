/*
 * Carries the raw signature bytes as a TLV of type SignatureValue. Building from an array copies
 * it, and decoding copies the block's value bytes, so later changes to the source do not reach
 * this object. getValue, however, returns the held array itself. wireEncode prepends the bytes,
 * then their length, then the type.
 */
package component;

import encoding.Block;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.SizeT;
import encoding.TLV;
import encoding.VlInt;
import encoding.VlIntException;

public class SignatureValue implements TlvComponentBase, IEncodingAble {
    
    /**
     * Stays null after the no-argument constructor until a build or decode sets it.
     */
    private byte[] value;

    public SignatureValue() {
    }

    public SignatureValue(byte[] value) throws ComponentException{
        if (!this.buildSignatureValueByByteArray(value)) {
            throw new ComponentException("Signature(byte[] value): value invalid");
        }
    }

    public SignatureValue(Block block) throws ComponentException{
        if (!this.buildSignatureValueByBlock(block)) {
            throw new ComponentException("Signature(Block block): block invalid");
        }
    }

    public boolean buildSignatureValueByByteArray(byte[] value) {
        this.value = new byte[value.length];
        System.arraycopy(value,0,this.value,0,value.length);
        return true;
    }

    public boolean buildSignatureValueByBlock(Block block) throws ComponentException{
        return this.wireDecode(block);
    }

    public byte[] getValue() {
        return this.value;
    }

    @Override
    public int wireEncode(Encoder encoder) throws ComponentException {
        int totalLength = 0;
        int tmplen;
        try{
            totalLength = 0;
            // The whole array is written; if prependByteArray returns 64 and the length and type
            // take 1 byte each, the method returns 66.
            tmplen = encoder.prependByteArray(this.value, new SizeT(this.value.length));
            if(tmplen < 0){
                return -1;
            }
            totalLength += tmplen;

            tmplen = encoder.prependVarNumber(new VlInt(totalLength));
            if(tmplen < 0){
                return -1;
            }
            totalLength += tmplen;

            // TLV type of SignatureValue
            tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvSignatureValue));
            if(tmplen < 0){
                return -1;
            }
        }catch(EncoderException e){
            throw new ComponentException("SignatureValue.wireEncode: " + e.getMessage());
        }
        totalLength += tmplen;
        return totalLength;
    }

    @Override
    public boolean wireDecode(Block block) throws ComponentException { 
        try{
            // A block of another type returns false and leaves any earlier value in place.
            if(!TLV.expectType(block.getType(), new VlInt(TLV.TlvSignatureValue))){
                return false;
            }
            // The declared length decides how many bytes are copied; a length of 0 yields an empty
            // array.
            int len = block.getLength().getVlIntValue2Int();
            this.value = new byte[len];
            System.arraycopy(block.getValue(), 0, this.value, 0, len);
        }catch(VlIntException e){
            throw new ComponentException("SignatureValue.wireDecode: " + e.getMessage());
        }
        return true;
    }
    
}
