/*
 * Encodes a non-negative integer as a variable-length byte array and decodes it back, keeping the
 * bytes, the BigInteger value and the encoded width side by side. A first byte of 0 to 240 is the
 * whole encoding, while a marker byte 0xF1, 0xF2 or 0xF3 is followed by 2, 4 or 8 value bytes.
 * Each constructor validates its input, fills the missing form through bigInteger2vlintBytes or
 * vlintBytes2bigInteger, and takes the width from SizeOfVarNumber. Equality, comparison and
 * arithmetic work on the BigInteger value only.
 */
package encoding;

import java.math.BigInteger;
import java.util.Arrays;

import util.ByteHelper;

/**
 * VlInt implement the vlint into byte array and BigInteger.
 */
public class VlInt {
    private byte[] VlIntBytes;
    private BigInteger VlIntValue;
    /**
     * Starts at -1, and isInitial reads any value at or below zero as not set; constructors
     * overwrite it with an encoded width.
     */
    private int size = -1;

    public int size() {
        return size;
    }

    /**
     * Marker bytes that open the 3-, 5- and 9-byte encodings; any value below the first marker
     * fits in a single byte.
     */
    public static final int VlIntExtend2 = 0xF1;
    public static final int VlIntExtend4 = 0xF2;
    public static final int VlIntExtend8 = 0xF3;
    public static final int VlIntSize1 = 1;
    public static final int VlIntSize3 = 3;
    public static final int VlIntSize5 = 5;
    public static final int VlIntSize9 = 9;

    /**
     * Largest unsigned values for 8, 16 and 32 bits; the 64-bit limit is held at Long.MAX_VALUE,
     * which keeps every accepted value within a long.
     */
    public static final long uint8Max = (long) (Math.pow(2, 8) - 1);
    public static final long uint16Max = (long) (Math.pow(2, 16) - 1);
    public static final long uint32Max = (long) (Math.pow(2, 32) - 1);
    public static final long uint64Max = Long.MAX_VALUE;

    /**
     * Chooses the width from the value alone: 240 gives 1, 241 and 65535 give 3, 65536 gives 5,
     * and 2^32 gives 9. Values above Long.MAX_VALUE raise an Error, and negative values fall into
     * the first branch and give 1.
     */
    private static int SizeOfVarNumber(BigInteger VlIntValue) {
        if (VlIntValue == null) {throw new Error("VlInt.SizeOfVarNumber: VlInt value is null.");}
        if (VlIntValue.compareTo(BigInteger.valueOf(VlIntExtend2)) < 0) {
            return VlIntSize1;
        } else if (VlIntValue.compareTo(BigInteger.valueOf(uint16Max)) <= 0) {
            return VlIntSize3;
        } else if (VlIntValue.compareTo(BigInteger.valueOf(uint32Max)) <= 0) {
            return VlIntSize5;
        } else if (VlIntValue.compareTo(BigInteger.valueOf(uint64Max)) <= 0) {
            return VlIntSize9;
        } else {
            throw new Error("VlInt.SizeOfVarNumber: VlInt value is out of bound, it should be less than 2^64.");
        }
    }

    /**
     * Checks only the length against the first byte: a single byte up to 240, or exactly 3, 5 or 9
     * bytes opened by 0xF1, 0xF2 or 0xF3. The value bytes are not inspected, so a longer form
     * holding a small number also passes.
     */
    private boolean isValidVlIntBytes(byte[] VlIntBytes) {
        if (VlIntBytes.length < VlIntSize1) {
            return false;
        }
        int firstByteValue = ByteHelper.uint8ToInt(VlIntBytes[0]);
        if ((VlIntBytes.length == VlIntSize1) && (firstByteValue <= 240)) {
            return true;
        } else if ((VlIntBytes.length == VlIntSize3) && (firstByteValue == VlIntExtend2)) {
            return true;
        } else if ((VlIntBytes.length == VlIntSize5) && (firstByteValue == VlIntExtend4)) {
            return true;
        } else if ((VlIntBytes.length == VlIntSize9) && (firstByteValue == VlIntExtend8)) {
            return true;
        }
        return false;
    }

    public boolean isValidVlIntBytes() {
        return isValidVlIntBytes(VlIntBytes);
    }

    /**
     * isValidVlIntValue check if the value is not negative and not greater than 2^64 (as converted to long)
     * @param VlIntValue to be checked
     * @return result
     */
    private boolean isValidVlIntValue(BigInteger VlIntValue) {
        if (VlIntValue.compareTo(BigInteger.valueOf(0)) < 0) {
            return false;
        }
        // The upper bound is uint64Max (Long.MAX_VALUE), matching SizeOfVarNumber.
        if (VlIntValue.compareTo(BigInteger.valueOf(uint64Max)) > 0) {
            return false;
        }
        return true;
    }

    public boolean isValidVlIntValue() {
        return isValidVlIntValue(VlIntValue);
    }

    /**
     * True once a constructor has set size to a width from SizeOfVarNumber or copied it from
     * another object.
     */
    public boolean isInitial() {
        return !(this.size <= 0);
    }

    /**
     * Keeps the caller's array as given and derives size from the decoded value, not from the
     * array length. For example, F1 00 05 yields value 5 and size 1, while getVlIntBytes still
     * returns the 3 bytes.
     */
    public VlInt(byte[] VlIntBytes) {
        if (!isValidVlIntBytes(VlIntBytes)) {
            throw new Error("VlInt(byte[] bytes): VlIntBytes is invalid.");
        }
        this.VlIntBytes = VlIntBytes;
        this.VlIntValue = vlintBytes2bigInteger(VlIntBytes);
        this.size = SizeOfVarNumber(this.VlIntValue);
    }

    /**
     * Builds the shortest encoding for the value; 300, for example, becomes the marker 0xF1
     * followed by two value bytes, with size 3.
     */
    public VlInt(BigInteger VlIntValue)  {
        if (!isValidVlIntValue(VlIntValue)) {
            throw new Error("VlInt(BigInteger bigInteger): VlIntValue is invalid.");
        }
        this.VlIntValue = VlIntValue;
        this.VlIntBytes = bigInteger2vlintBytes(VlIntValue);
        this.size = SizeOfVarNumber(this.VlIntValue);
    }

    /**
     * Copies the three fields of an initialised SizeT; the byte array reference is shared, not
     * cloned.
     */
    public VlInt(SizeT sizeT) {
        if (!sizeT.isInitial()) {
            throw new Error("VlInt(SizeT sizeT): The sizeT is invalid, it should be initial.");
        }
        this.VlIntBytes = sizeT.getVlIntBytes();
        this.VlIntValue = sizeT.getVlIntValue();
        this.size = sizeT.size();
    }

    /**
     * Shares the source's byte array reference instead of cloning it; the BigInteger is immutable,
     * so sharing it is harmless.
     */
    public VlInt(VlInt vlInt) {
        if (!vlInt.isInitial()) {
            throw new Error("VlInt vlInt: The vlInt is invalid, it should be initial.");
        }
        this.VlIntBytes = vlInt.getVlIntBytes();
        this.VlIntValue = vlInt.getVlIntValue();
        this.size = vlInt.size();
    }

    /**
     * Negative ints are rejected by isValidVlIntValue; every non-negative int is within range.
     */
    public VlInt(int i) {
        VlIntValue = BigInteger.valueOf(i);
        if (!isValidVlIntValue(VlIntValue)) {
            throw new Error("VlInt(int i): The i value is invalid, it is out of the bound.");
        }
        this.VlIntBytes = bigInteger2vlintBytes(VlIntValue);
        this.size = SizeOfVarNumber(VlIntValue);
    }

    /**
     * Accepts 0 to Long.MAX_VALUE; negative longs raise an Error.
     */
    public VlInt(long l) {
        this.VlIntValue = BigInteger.valueOf(l);
        if (!isValidVlIntValue(this.VlIntValue)) {
            throw new Error("VlInt(long l): out of the bound, the l value is invalid.");
        }
        this.VlIntBytes = bigInteger2vlintBytes(this.VlIntValue);
        this.size = SizeOfVarNumber(this.VlIntValue);
    }

    /**
     * Returns the stored array itself, so a caller writing into it changes this instance's bytes.
     */
    public byte[] getVlIntBytes() {
        return VlIntBytes;
    }

    /**
     * Only widths 1 and 3 are below Integer.BYTES, so values up to 65535 convert and every 5- or
     * 9-byte value throws, even one that would fit an int.
     */
    public int getVlIntValue2Int() throws VlIntException {
        if (size() < Integer.BYTES) {
            return VlIntValue.intValue();
        } else {
            throw new VlIntException("getVlIntValue2Int: out of int bound.");
        }
    }

    /**
     * Widths 1, 3, 5 and 9 all pass this check, and the value is returned through longValue.
     */
    public long getVlIntValue2Long() throws VlIntException {
        if (size() <= VlIntSize9) {
            return VlIntValue.longValue();
        } else {
            throw new VlIntException("getVlIntValue2Long: out of long bound.");
        }
    }

    public BigInteger getVlIntValue() {
        return VlIntValue;
    }

    /**
     * Equality is by numeric value only, so two instances holding different byte forms of the same
     * number are equal.
     */
    public boolean isEqual(VlInt vlInt) {
        if (this.VlIntValue.compareTo(vlInt.VlIntValue) == 0)  {
            return true;
        } else {
            return false;
        }
    }

    public boolean isEqual(int i) {
        if (this.VlIntValue.compareTo(BigInteger.valueOf(i)) == 0)  {
            return true;
        } else {
            return false;
        }
    }

    public boolean isEqual(long l) {
        if (this.VlIntValue.compareTo(BigInteger.valueOf(l)) == 0)  {
            return true;
        } else {
            return false;
        }
    }

    public int compareTo(VlInt vlInt) {
        return VlIntValue.compareTo(vlInt.VlIntValue);
    }

    public int compareTo(int i) {
        return VlIntValue.compareTo(BigInteger.valueOf(i));
    }

    public int compareTo(long l) {
        return VlIntValue.compareTo(BigInteger.valueOf(l));
    }

    /**
     * The difference is computed exactly as a BigInteger and then narrowed with longValue; it is
     * negative when the argument is larger.
     */
    public long subtract(VlInt vlInt) {
        return VlIntValue.subtract(vlInt.VlIntValue).longValue();
    }

    public long add(VlInt vlInt) {
        return VlIntValue.add(vlInt.VlIntValue).longValue();
    }

    /**
     * Adds in long arithmetic rather than through BigInteger.
     */
    public long add(int i) {
        return VlIntValue.longValue() + i;
    }

    /**
     * Convert the given BigInteger value to vlint bytes.
     * @param VlIntValue the re-converted BigInteger value, in the range [0, 2^64]
     * @return byte[] vlint, when the given BigInteger value in [0, 2^64]
     * @throws Error if the given BigInteger value is invalid.
     */
    private byte[] bigInteger2vlintBytes(BigInteger VlIntValue) {
        byte[] vlintbytes;
        // The width is fixed by SizeOfVarNumber before any byte is written; then the marker goes
        // into index 0 and the value bytes fill the array from index 1.
        int size = SizeOfVarNumber(VlIntValue);
        if (size == VlIntSize1) {
            vlintbytes = new byte[VlIntSize1];
            // Values up to 240 are stored directly as the single byte, with no marker.
            vlintbytes[0] = ByteHelper.uint8ToByte(VlIntValue.intValue());
        } else if (size == VlIntSize3) {
            vlintbytes = new byte[VlIntSize3];
            vlintbytes[0] = ByteHelper.uint8ToByte(VlIntExtend2);
            // intValue is enough here because 3-byte values are at most 65535; only Short.BYTES
            // bytes from the helper are copied after the marker.
            System.arraycopy(ByteHelper.uint16ToByteArray(VlIntValue.intValue()), 0, vlintbytes, 1, Short.BYTES);
        } else if (size == VlIntSize5) {
            vlintbytes = new byte[VlIntSize5];
            vlintbytes[0] = ByteHelper.uint8ToByte(VlIntExtend4);
            // longValue is needed because values up to 2^32 - 1 exceed the int range.
            System.arraycopy(ByteHelper.uint32ToByteArray(VlIntValue.longValue()), 0, vlintbytes , 1, Integer.BYTES);
        } else if (size == VlIntSize9) {
            vlintbytes = new byte[VlIntSize9];
            vlintbytes[0] = ByteHelper.uint8ToByte(VlIntExtend8);
            System.arraycopy(ByteHelper.uint64ToByteArray(VlIntValue.longValue()), 0, vlintbytes , 1, Long.BYTES);
        } else {
            throw new Error("VlInt.bigInteger2vlintBytes: VlInt value is invalid, it should be in [0, 2^64).");
        }
        return vlintbytes;
    }

    /**
     * Convert the given vlint bytes to BigInteger value.
     * @param VlIntBytes the re-converted bytes, in the range [0, 2^64]
     * @return VlIntInteger, when the given vlint bytes in [0, 2^64]
     * @throws Error if the given vlint bytes is invalid.
     */
    private BigInteger vlintBytes2bigInteger(byte[] VlIntBytes) {
        BigInteger vlintValue;
        long value;
        byte[] valueByte;
        int position;
        // Dispatches on array length only; the marker byte is not read here, since the constructor
        // has already matched it against the length.
        if (VlIntBytes.length == VlIntSize1) {
            // A one-byte form is its own value, read as unsigned.
            value = ByteHelper.uint8ToLong(VlIntBytes[0]);
            vlintValue = BigInteger.valueOf(value);
        } else if (VlIntBytes.length == VlIntSize3) {
            valueByte = new byte[Short.BYTES];
            // Value bytes begin right after the marker, at index 1.
            position = 1;
            System.arraycopy(VlIntBytes, position, valueByte, 0, valueByte.length);
            value = ByteHelper.uint16ToLong(valueByte);
            vlintValue = BigInteger.valueOf(value);
        } else if (VlIntBytes.length == VlIntSize5) {
            valueByte = new byte[Integer.BYTES];
            position = 1;
            System.arraycopy(VlIntBytes, position, valueByte, 0, valueByte.length);
            value = ByteHelper.uint32ToLong(valueByte);
            vlintValue = BigInteger.valueOf(value);
        } else if (VlIntBytes.length == VlIntSize9) {
            valueByte = new byte[Long.BYTES];
            position = 1;
            System.arraycopy(VlIntBytes, position, valueByte, 0, valueByte.length);
            value = ByteHelper.uint64ToLong(valueByte);
            vlintValue = BigInteger.valueOf(value);
        } else {
            throw new Error("VlInt.vlintBytes2bigInteger: VlInt bytes length is invalid, it should be in [1,3,5,9]");
        }
        return vlintValue;
    }

    @Override
    public String toString() {
        return "VlInt{ " +
                "VlIntBytes=" + Arrays.toString(VlIntBytes) +
                ", VlIntValue=" + VlIntValue +
                ", size=" + size +
                " }";
    }
}
