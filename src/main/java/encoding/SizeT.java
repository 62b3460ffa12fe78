/*
 * A VlInt used for byte counts, sizes and offsets; its constructors all forward to VlInt
 * unchanged.
 */
package encoding;

import java.math.BigInteger;

public class SizeT extends VlInt{

    public SizeT(byte[] vlIntBytes) {
        super(vlIntBytes);
    }

    public SizeT(BigInteger bigInteger) {
        super(bigInteger);
    }

    public SizeT(VlInt vlInt){
        super(vlInt);
    }

    public SizeT(int i) {
        super(i);
    }

    public SizeT(long l) {
        super(l);
    }

}
