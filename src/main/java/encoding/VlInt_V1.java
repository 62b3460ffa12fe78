package encoding;

/**
 * VlInt implement the vlint into byte array.
 */
public class VlInt_V1 {
    private byte[] VlIntByte;
    private long VlIntValue;

    public int SizeOfVarNumber() {
        // Values below 0xF1 take 1 byte, below 65536 take 3, and everything else 5; there is no
        // 9-byte case.
        if (VlIntValue < 0xF1) {
            return 1;
        } else if (VlIntValue < (new Double(Math.pow(2, 16)))) {
            return 3;
        } else {
            return 5;
        }
    }
}
