/*
 * Package-private growable byte buffer used by StringHelper.escape: put appends one byte at a
 * time, doubling the array when it is full, and byteArray copies out only the bytes written.
 */
package util;

class VarByteArray {
    private int MaxNum = 9000;
    private byte[] bytes;
    private int len;

    public VarByteArray() {
        bytes = new byte[MaxNum];
        len = 0;
    }

    public VarByteArray(int maxNum) {
        MaxNum = maxNum;
        bytes = new byte[MaxNum];
        len = 0;
    }

    public void put(byte b) {
        while (len >= MaxNum) {
            // Capacity doubles whenever the buffer is full, so a 4-byte initial array grows to 8
            // when a fifth byte is added.
            MaxNum *= 2;
            byte[] newBytes = new byte[MaxNum];
            System.arraycopy(bytes, 0, newBytes, 0, len);
            bytes = newBytes;
        }
        bytes[len] = b;
        len++;
    }


    public byte[] byteArray() {
        byte[] res = new byte[len];
        System.arraycopy(bytes, 0, res, 0, len);
        return res;
    }
}
