/*
 * Writes bytes into a fixed buffer from both ends. left is the next free slot for prepending and
 * moves down, right is the next free slot for appending and moves up, and the content is
 * everything between them. In estimator mode nothing is written and only the two indices move,
 * which measures how long an encoding will be. The usual order is estimatorReset, one encoding
 * pass, encoderReset with the measured size, a second identical pass, then getBuffer. Writes
 * return the number of bytes written, or -1 when check refuses them.
 */
package encoding;

public class Encoder {
    public byte[] buffer;
    private int left;
    private int right;
    public boolean isInitial;
    private boolean isEstimator;
    private SizeT totalReserve;
    public static final int MaxPacketSize = 8800;

    /**
     * left 0 and right 1 make size() zero, and the huge reserve means check does not refuse any
     * realistic write.
     */
    public void estimatorReset() {
        left = 0;
        right = 1;
        isInitial = true;
        isEstimator = true;
        this.totalReserve = new SizeT(Long.MAX_VALUE);
    }


    /**
     * Makes a buffer of totalReserve bytes and leaves reserveFromBack bytes at its end for
     * appends. Example: totalReserve 10 and reserveFromBack 3 give left 6 and right 7, so prepends
     * fill index 6 down to 0 and appends fill 7 to 9.
     */
    public boolean encoderReset(SizeT totalReserve, SizeT reserveFromBack) throws EncoderException {
        if (reserveFromBack.compareTo(totalReserve) > 0)
            throw new EncoderException("encoderReset: reserveFromBack > totalReserve");

        isInitial = true;
        isEstimator = false;
        this.totalReserve = totalReserve;

        int len = 0;
        try{
            len = totalReserve.getVlIntValue2Int();
        }catch (VlIntException e){
            throw new EncoderException("encoderReset: "+e.getMessage());
        }

        buffer = new byte[len];

        left = (int) (totalReserve.subtract(reserveFromBack) - 1);
        right = (int) totalReserve.subtract(reserveFromBack);

        return true;
    }

    public boolean empty() {
        return (left + 1 >= right);
    }

    public SizeT size() {
        return new SizeT(right - left - 1);
    }

    /**
     * Refuses every write before a reset, and any write that would make the content longer than
     * totalReserve.
     */
    public boolean check(SizeT size) {
        if (!isInitial)
            return false;

        if (totalReserve.compareTo(size().add(size)) < 0)
            return false;

        return true;
    }

    public int prependByte(byte value) {
        if (isEstimator) {
            left--;
            return 1;
        } else {
            if (check(new SizeT(1))) {
                buffer[left] = value;
                left--;
                return 1;
            } else
                return -1;
        }
    }

    public int appendByte(byte value) {
        if (isEstimator) {
            right++;
            return 1;
        } else {
            if (check(new SizeT(1))) {
                buffer[right] = value;
                right++;
                return 1;
            } else
                return -1;
        }
    }

    /**
     * Values up to uint8Max become one byte. Larger values reuse the VlInt encoding minus its
     * first byte, the byte readVarNumber uses to pick the width, which leaves just the number
     * bytes.
     */
    public static byte[] buildNonNegativeIntegerArr(long uint64) {

        VlInt vlInt = new VlInt(uint64);
        int len = vlInt.getVlIntBytes().length;

        if (uint64 <= VlInt.uint8Max) {
            return new byte[]{(byte) uint64};
        } else {
            byte[] res = new byte[len - 1];

            System.arraycopy(vlInt.getVlIntBytes(), 1, res, 0, len - 1);

            return res;
        }
    }

    public int prependNonNegativeInteger(long uint64_value) throws EncoderException {

        byte[] bytes = buildNonNegativeIntegerArr(uint64_value);

        return prependByteArray(bytes,new SizeT(bytes.length));
    }

    public int appendNonNegativeInteger(long uint64_value) throws EncoderException {

        byte[] bytes = buildNonNegativeIntegerArr(uint64_value);

        return appendByteArray(bytes,new SizeT(bytes.length));
    }


    /**
     * Copies the first size bytes of array so that they end at left, then moves left down.
     * Example: left 9 and size 3 write indexes 7 to 9 and leave left at 6. A size larger than the
     * array is refused.
     */
    public int prependByteArray(byte[] array, SizeT size) throws EncoderException {
        try{
            if(!check(size)||size.compareTo(array.length)>0)
                return -1;
            if(isEstimator){
                left -= size.getVlIntValue2Int();
                return size.getVlIntValue2Int();
            }

            System.arraycopy( array, 0, buffer, left - size.getVlIntValue2Int() + 1, size.getVlIntValue2Int() );
            left -= size.getVlIntValue2Int();
            return size.getVlIntValue2Int();
        }catch (VlIntException e){
            throw new EncoderException("prependByteArray: "+e.getMessage());
        }

    }

    public int appendByteArray(byte[] array, SizeT size) throws EncoderException {
        try {
            if(!check(size)||size.compareTo(array.length)>0){
                return -1;
            }
            if(isEstimator){
                right += size.getVlIntValue2Int();
                return size.getVlIntValue2Int();
            }

            System.arraycopy( array, 0, buffer, right, size.getVlIntValue2Int() );
            right += size.getVlIntValue2Int();
            return size.getVlIntValue2Int();
        } catch (VlIntException e) {
            throw new EncoderException("appendByteArray: "+e.getMessage());
        }
    }

    public int prependVarNumber(VlInt varNumber) throws EncoderException {
        return prependByteArray(varNumber.getVlIntBytes(),new SizeT(varNumber.size()));
    }

    public int appendVarNumber(VlInt varNumber) throws EncoderException{
        return appendByteArray(varNumber.getVlIntBytes(),new SizeT(varNumber.size()));
    }

    /**
     * The value goes first, then the length, then the type, because each prepend lands in front of
     * the previous one; the result reads type, length, value.
     */
    public int prependByteArrayBlock(VlInt tlvType, byte[] array, SizeT size) throws EncoderException {
        int totalLength = prependByteArray(array,size);
        totalLength += prependVarNumber(new VlInt(size));
        totalLength += prependVarNumber(tlvType);
        return totalLength;
    }

    public int appendByteArrayBlock(VlInt tlvType, byte[]array, SizeT size) throws EncoderException {
        int totalLength = 0;
        totalLength += appendVarNumber(tlvType);
        totalLength += appendVarNumber(new VlInt(size));
        totalLength += appendByteArray(array,size);
        return totalLength;
    }

    /**
     * Uses the block's length field as the byte count and ignores raw and children, so the value
     * must hold at least that many bytes.
     */
    public int prependBlock(Block block) throws EncoderException {
        return prependByteArrayBlock(block.getType(),block.getValue(),new SizeT(block.getLength()));
    }

    public int appendBlock(Block block) throws EncoderException {
        return appendByteArrayBlock(block.getType(),block.getValue(),new SizeT(block.getLength()));
    }

    /**
     * Returns a copy of the bytes between left and right, or null in estimator mode or before any
     * encoderReset.
     */
    public byte[] getBuffer() {
        if (isInitial && !isEstimator) {

            int len = right - left - 1;
            byte[] res = new byte[len];
            System.arraycopy( buffer, left + 1, res, 0, len );

            return res;
        } else {

            return null;
        }
    }
}
