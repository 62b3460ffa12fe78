/*
 * Growable byte buffer: each put appends a single byte or an array, doubling the backing array as
 * needed, and byteArray copies out only the bytes written so far.
 */
package util;

// 可自动扩容的字节缓冲
public class BytesBuffer {
    /**
     * Current capacity, always equal to bytes.length; len counts written bytes and never exceeds
     * it.
     */
    private int MaxNum = 9000;
    private byte[] bytes;
    private int len;

    public BytesBuffer() {
        bytes = new byte[MaxNum];
        len = 0;
    }

    public BytesBuffer(int maxNum) {
        MaxNum = maxNum;
        bytes = new byte[MaxNum];
        len = 0;
    }

    public void put(byte b) {
        while (len >= MaxNum) {
            // Math.max keeps a zero-capacity buffer from staying at zero, so capacity 0 grows to
            // 1, then 2.
            MaxNum = Math.max(MaxNum * 2, 1);
            byte[] newBytes = new byte[MaxNum];
            System.arraycopy(bytes, 0, newBytes, 0, len);
            bytes = newBytes;
        }
        bytes[len] = b;
        len++;
    }

    public void put(byte[] bs) {
        // Doubles until the whole array fits, so appending 20 bytes to a full 9000-byte buffer
        // grows it once, to 18000.
        while (len + bs.length > MaxNum) {
            MaxNum = Math.max(MaxNum * 2, 1);
            byte[] newBytes = new byte[MaxNum];
            System.arraycopy(bytes, 0, newBytes, 0, len);
            bytes = newBytes;
        }
        System.arraycopy(bs, 0, bytes, len, bs.length);
        len += bs.length;
    }

    public byte[] byteArray() {
        byte[] res = new byte[len];
        System.arraycopy(bytes, 0, res, 0, len);
        return res;
    }
}
