/*
 * Thin wrappers over java.util.Base64: the standard alphabet, and the URL alphabet that uses '-'
 * and '_' in place of '+' and '/'. Both keep the '=' padding.
 */
package VelviRix.Utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Helper {
    public static String Base64BasicEncode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static String Base64UrlEncode(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    public static byte[] Base64UrlDecode(String data) {
        // Text in the standard alphabet that contains '+' or '/' makes this throw
        // IllegalArgumentException.
        return Base64.getUrlDecoder().decode(data);
    }

    /**
     * 字符串的UTF-8字节按URL安全字母表编码，结果不含"/"，可用于身份名
     */
    public static String Base64PlusEncode(String data) {
        return Base64UrlEncode(data.getBytes(StandardCharsets.UTF_8));
    }
}
