/*
 * Holds a long time-to-live value and encodes it as a TLV whose value is a non-negative integer.
 * The no-argument constructor sets it to 64. Decoding replaces it only when the block has the TTL
 * type and the value read is not negative.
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

public class TTL implements IEncodingAble {
    private long ttl;

    public TTL() {
        this.ttl = 64;
    }

    /**
     * The value goes straight to the field with no range check.
     */
    public TTL(long ttl){
        this.setTtl(ttl);
    }

    /**
     * A block of another type makes wireDecode return false, which is ignored, so ttl keeps Java's
     * default of 0 rather than 64.
     */
    public TTL(Block block) throws ComponentException{
        this.buildTTLByBlock(block);
    }

    public boolean buildTTLByBlock(Block block) throws ComponentException {
        return this.wireDecode(block);
    }

    public long ttl() {
        return this.ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    @Override
    public int wireEncode(Encoder encoder) throws ComponentException {
        int totalLength = 0;
        int tmpLen;
        try{
            totalLength = 0;
            // Value, length and type are prepended in that order, so the type comes first on the
            // wire; e.g. a 1-byte value gives 3 when the length and type take 1 byte each.
            tmpLen = encoder.prependNonNegativeInteger(this.ttl);
            if(tmpLen < 0){
                return -1;
            }
            totalLength += tmpLen;
            
            tmpLen = encoder.prependVarNumber(new VlInt(totalLength));
            if(tmpLen < 0){
                return -1;
            }
            totalLength += tmpLen;
            
            // TLV type of TTL
            tmpLen = encoder.prependVarNumber(new VlInt(TLV.TlvTTL));
            if(tmpLen < 0){
                return -1;
            }
        }catch(EncoderException e){
            throw new ComponentException("TTL.wireEncode: " + e.getMessage());
        }

        totalLength += tmpLen;
        return totalLength;
    }

    @Override
    public boolean wireDecode(Block block) throws ComponentException { 
        try{
            if(!(TLV.expectType(block.getType(), new VlInt(TLV.TlvTTL)))){
                return false;
            }
            long value = TLV.readNonNegativeInteger(block.getValue(), 0, block.getLength().getVlIntValue2Int());
            if(value < 0){
                return false;
            }
            this.ttl = value;
        }catch (TLVException |VlIntException e){
            throw new ComponentException("TTL.wireDecode: " + e.getMessage());
        }
        return true;
    }
}
