/*
 * Static helpers that cut slices out of byte arrays and convert between Java numbers and
 * big-endian byte groups of 1, 2, 4 and 8 bytes. The slicing methods take offsets either as int or
 * as VlInt, converted through getVlIntValue2Int, and most check bounds before copying, reporting
 * failure as ByteHelperException. The public uint and int32 methods widen or pad their input and
 * delegate to the private intToByteArray, byteArrayToInt and byteArrayToLong loops, so all of them
 * share one most-significant-byte-first layout. No state is kept, and every method allocates a
 * fresh result array.
 */
package util;

import encoding.VlInt;
import encoding.VlIntException;

// 字节与各类型数值之间的转换
public class ByteHelper {
    /**
     *  从给定的字节Bytes的一个索引位置开始截取到末尾
     * @param buffer 字节数组
     * @param startIndex 从开始截取的索引号
     * @return 截取到的字节数组
     * @throws ByteHelperException 下标越界异常
     */
    public static byte[] getTailBytes(byte[] buffer, int startIndex) throws ByteHelperException {
        // A start equal to the length is rejected too, so the result always holds at least one
        // byte; with length 5, start 4 gives one byte and start 5 throws.
        if (startIndex >= buffer.length || startIndex < 0) {
            throw new ByteHelperException("buffer out of bounds");
        }
        byte[] newBytes = new byte[buffer.length - startIndex];
        System.arraycopy(buffer, startIndex, newBytes, 0, buffer.length - startIndex);
        return newBytes;
    }

    /**
     *  读取VLInt之后的第一个字节
     * @param buffer 字节数组
     * @param start VLInt类型的正偏移量
     * @return 读取到的字节
     * @throws ByteHelperException  读取下标越界异常
     */
    public static byte getFirstByte(byte[] buffer, VlInt start) throws ByteHelperException {
        int startInt = 0;
        try {
            // A failed VlInt conversion is rethrown as ByteHelperException with its message, so
            // callers handle a single exception type.
            startInt = start.getVlIntValue2Int();
        } catch (VlIntException e) {
            throw new ByteHelperException("buffer out of bounds: " + e.getMessage());
        }
        if (startInt >= buffer.length || startInt < 0) {
            throw new ByteHelperException("buffer out of bounds");
        }
        return buffer[startInt];
    }

    /**
     *  读取start的一个字节
     * @param buffer 字节数组
     * @param startInt 开始读取的正偏移量
     * @return 读取到的一个字节
     * @throws ByteHelperException 读取下标越界时异常
     */
    public static byte getFirstByte(byte[] buffer, int startInt) throws ByteHelperException {
        if (startInt >= buffer.length || startInt < 0) {
            throw new ByteHelperException("buffer out of bounds");
        }
        return buffer[startInt];
    }

    /**
     *  获取跟随VLInt之后的字节长度为VLInt的字节数组
     * @param buffer 字节数组
     * @param start 起始位置VLInt类型
     * @param len 长度VLInt类型
     * @return 读取到的字节数组
     * @throws ByteHelperException 下标越界异常
     */
    public static byte[] getLenBytes(byte[] buffer, VlInt start, VlInt len) throws ByteHelperException {
        // The -1 defaults matter: if either conversion fails, the exception is only printed, and
        // the -1 left behind is then rejected by the checks below.
        int startInt = -1;
        int lenInt = -1;
        try {
            startInt = start.getVlIntValue2Int();
            lenInt = len.getVlIntValue2Int();
        } catch (VlIntException e) {
            e.printStackTrace();
        }
        if (startInt >= buffer.length || startInt < 0) {
            throw new ByteHelperException("buffer out of bounds");
        }
        if (lenInt < 0) {
            throw new ByteHelperException("len should > 0");
        }
        // Written as len > length - start rather than start + len > length, so a large len cannot
        // overflow int; with length 10 and start 7, len may be at most 3.
        if (lenInt > buffer.length - startInt) {
            throw new ByteHelperException("buffer out of bounds");
        }
        byte[] lenbytes = new byte[lenInt];

        System.arraycopy(buffer, startInt, lenbytes, 0, lenInt);
        return lenbytes;
    }

    /**
     *  获取跟随VLInt之后的字节长度为Len的字节数组
     * @param buffer 字节数组
     * @param start 起始VLInt类型
     * @param len Int 长度
     * @return 读取到的len个字节
     */
    public static byte[] getLenBytes(byte[] buffer, VlInt start, int len) {
        int startInt = -1;
        try {
            startInt = start.getVlIntValue2Int();
        } catch (VlIntException e) {
            e.printStackTrace();
        }
        // No bounds checks here: a bad start or len surfaces as the exception thrown by new byte[]
        // or System.arraycopy.
        byte[] lenbytes = new byte[len];
        System.arraycopy(buffer, startInt, lenbytes, 0, len);
        return lenbytes;
    }

    /**
     *  获取跟随start之后的字节长度为len的字节数组
     * @param buffer 字节数组
     * @param startInt 起始位置号
     * @param len 长度
     * @return 读取到的len个字节
     */
    public static byte[] getLenBytes(byte[] buffer, int startInt, int len) {
        // Unchecked copy: callers must keep startInt + len within buffer, or System.arraycopy
        // throws.
        byte[] lenbytes = new byte[len];
        System.arraycopy(buffer, startInt, lenbytes, 0, len);
        return lenbytes;
    }


    private static byte[] intToByteArray(int i_int) {
        byte[] result = new byte[4];
        for (int i = 0; i < result.length; i++) {
            // Byte 0 takes bits 24-31, so 0x01020304 becomes {1, 2, 3, 4}.
            int offset = (result.length - i - 1) * 8;

            result[i] = (byte) ((i_int >>> offset) & 0xff);
        }
        return result;
    }

    private static int byteArrayToInt(byte[] bytes) {
        if (bytes.length != 4) {
            // Any length other than 4 ends in the NumberFormatException thrown by
            // Integer.parseInt(null), not in a returned value.
            return Integer.parseInt(null);
        }
        int value = 0;
        for (int i = 0; i < bytes.length; i++) {
            int offset = (bytes.length - 1 - i) * 8;
            // Masking with 0xff stops each byte from being sign-extended, but the top byte still
            // lands in the sign bit, so {0x80, 0, 0, 0} gives Integer.MIN_VALUE.
            value += (bytes[i] & 0xff) << offset;
        }
        return value;
    }

    /**
     * 4字节大端长度信息
     */
    public static byte[] int32ToByteArray(int i_int) {
        return intToByteArray(i_int);
    }

    public static int byteArrayToInt32(byte[] bytes) {
        return byteArrayToInt(bytes);
    }

    private static byte[] longToByteArray(long l_long) {
        byte[] result = new byte[8];
        for (int i = 0; i < result.length; i++) {
            int offset = (result.length - 1 - i) * 8;
            result[i] = (byte) ((l_long >>> offset) & 0xff);
        }
        return result;
    }

    private static long byteArrayToLong(byte[] bytes) {
        if (bytes.length != 8) {
            return Integer.parseInt(null);
        }
        long value = 0L;
        for (int i = 0; i < bytes.length; i++) {
            int offset = (bytes.length - 1 - i) * 8;
            // The widening must happen before the shift, because an int shift uses only the low 5
            // bits of the distance, so offsets 32 to 56 would wrap around.
            value += ((long) (bytes[i] & 0xff)) << offset;    // 扩为long
        }
        return value;
    }

    public static int uint8ToInt(byte uint8) {
        // Reads the byte as unsigned, so (byte)0xff gives 255 rather than -1.
        return (uint8 & 0xff);
    }

    public static byte uint8ToByte(int uint8) {
        // Keeps only the low 8 bits, so 256 maps to 0 and 255 maps to (byte)0xff.
        return (byte) (uint8 & 0xff);
    }

    public static long uint8ToLong(byte uint8) {
        return ByteHelper.uint8ToInt(uint8);
    }

    public static int uint16ToInt(byte[] uint16) {
        if (uint16.length != 2) {
            return Integer.parseInt(null);
        }
        byte[] bytes = new byte[4];
        for (int i = 0; i < 2; i++) {
            bytes[i] = (byte)0x00;
        }
        // Two zero bytes are placed in front so the 4-byte decoder yields a non-negative value;
        // {0xFF, 0xFE} becomes 0x0000FFFE = 65534.
        System.arraycopy(uint16, 0, bytes, 2, uint16.length);
        return byteArrayToInt(bytes);
    }

    /**
     * Only the low 16 bits of the int are written, so 70000 (0x11170) becomes {0x11, 0x70}.
     */
    public static byte[] uint16ToByteArray(int uint16) {
        byte[] result = new byte[2];
        for (int i = 0; i < result.length; i++) {
            int offset = (result.length - 1 - i) * 8;
            result[i] = (byte) ((uint16 >>> offset) & 0xff);
        }
        return result;
    }

    public static long uint16ToLong(byte[] uint16){
        return ByteHelper.uint16ToInt(uint16);
    }

    public static long uint32ToLong(byte[] uint32) {
        if (uint32.length != 4) {
            return Long.parseLong(null);
        }
        byte[] bytes = new byte[8];
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) 0x00;
        }
        // Zero-padding the upper four bytes keeps the result non-negative, so {0xFF, 0xFF, 0xFF,
        // 0xFF} yields 4294967295 rather than -1.
        System.arraycopy(uint32, 0, bytes, 4, uint32.length);
        return byteArrayToLong(bytes);
    }

    public static byte[] uint32ToByteArray(long uint32) {
        byte[] result = new byte[4];
        for (int i = 0; i < result.length; i++) {
            int offset = (result.length - 1 - i) * 8;
            // Only the low 32 bits of the long are emitted, highest byte first.
            result[i] = (byte) ((uint32 >>> offset) & 0xff);
        }
        return result;
    }

    public static long uint64ToLong(byte[] uint64) {
        if (uint64.length != 8) {
            return Long.parseLong(null);
        }
        // All 64 bits are used, so an input whose first byte has its top bit set comes back
        // negative.
        return byteArrayToLong(uint64);
    }

    public static byte[] uint64ToByteArray(long uint64) {
        byte[] result = new byte[8];
        for (int i = 0; i < result.length; i++) {
            int offset = (result.length - 1 - i) * 8;
            result[i] = (byte) ((uint64 >>> offset) & 0xff);
        }
        return result;
    }



    /**
     * Prints 255, showing how & 0xff reads a byte as unsigned.
     */
    public static void main(String[] args) {
        byte b = (byte)0xff;
        System.out.println(b & 0xff);
    }


    /**
     * Unlike byteArrayToInt, this accepts any length without checking, and shorter arrays fill the
     * low-order bytes; for example, {0x01, 0x02} gives 258.
     */
    public static int new_byteArrayToInt(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < bytes.length; i++) {
            int offset = (bytes.length - 1 - i) * 8;
            value += (bytes[i] & 0xff) << offset;
        }
        return value;
    }

    public static long new_byteArrayToAllInt(byte[] bytes) {
        int v = ByteHelper.new_byteArrayToInt(bytes);
        if (v < 0) {
            // A negative int is lifted by 2^32 to its unsigned value, so {0xFF, 0xFF, 0xFF, 0xFF}
            // gives 4294967295; the sum is computed as a double before the cast.
            return (long) (v + Math.pow(2, 32));
        } else {
            return v;
        }
    }

    public static long new_byteArrayToLong(byte[] bytes) {
        long value = 0L;
        // Always reads exactly the first eight bytes and ignores any extra ones; a shorter array
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 8; i++) {
            int offset = (7 - i) * 8;
            value += ((long) (bytes[i] & 0xff)) << offset;    // 扩为long
        }
        return value;
    }


}
