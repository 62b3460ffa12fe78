/*
 * Picks the encoded width 1, 3 or 5 for the long held in VlIntValue, using VlInt's thresholds
 * without a 9-byte case.
 */
package encoding;

/**
 * VlInt implement the vlint into byte array.
 */
public class VlInt_V1 {
    private byte[] VlIntByte;
    private long VlIntValue;

    public int SizeOfVarNumber() {
        if (VlIntValue < VlInt.VlIntExtend2) {
            return VlInt.VlIntSize1;
        } else if (VlIntValue <= VlInt.uint16Max) {
            return VlInt.VlIntSize3;
        } else {
            return VlInt.VlIntSize5;
        }
    }
}
