package util;

import java.nio.charset.StandardCharsets;

public class StringHelper {
    // 不加%
    private static byte toHexChar(byte n) {
        final char[] hexArrays = "0123456789ABCDEF".toCharArray();
        return (byte)hexArrays[(n & 0xf)];
    }

    private static byte fromHexToChar(byte c) {
        byte res = 100;
        if (c >= '0' && c <= '9') {
            res = (byte)(c - '0');
        } else if (c >= 'a' && c <= 'f') {
            res = (byte)(c - 'a' + 10);
        } else if (c >= 'A' && c <= 'F') {
            res = (byte)(c - 'A' + 10);
        }
        return res;
    }

    public  static  String escape(String str) {
        byte[] strBytes = str.getBytes(StandardCharsets.UTF_8);
        int len = strBytes.length;
        VarByteArray byteBuffer = new VarByteArray(str.getBytes().length);
        for (int i = 0; i < len; i++) {
            byte ch = strBytes[i];
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') ||
                ch == '-' || ch == '.' || ch == '_' || ch == '~') {
                byteBuffer.put(ch);
            } else {
                byteBuffer.put((byte)'%');
                byteBuffer.put(toHexChar((byte)((ch & '\u00F0' ) >> 4)));
                byteBuffer.put(toHexChar((byte)(ch &'\u000F') ));
            }
        }
        return new String(byteBuffer.byteArray());
    }

    public static String unescape(String str) {
        byte[] strBytes = str.getBytes(StandardCharsets.UTF_8);
        int len = strBytes.length;
        byte[] resBytes = new byte[len];

        int index = 0;
        for (int i = 0; i < len; i++) {
            byte ch = strBytes[i];
            if (ch == '%' && i+2 < len) {
                byte high = fromHexToChar(strBytes[i+1]);
                byte low = fromHexToChar(strBytes[i+2]);

                if (high == 100 || low == 100) {
                    resBytes[index] = ch;
                    index++;
                } else {
                    resBytes[index] = (byte)((high << 4) | low);
                    index++;
                    i += 2;
                }
            } else {
                resBytes[index] = ch;
                index++;
            }
        }
        return new String(ByteHelper.getLenBytes(resBytes, 0, index), StandardCharsets.UTF_8);
    }



}
