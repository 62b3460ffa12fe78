/*
 * Frames TCP payloads as a 4-byte length header followed by the body, and reads one such frame
 * back from a socket channel.
 */
package VelviRix.Encoding;

import util.ByteHelper;

import java.io.IOException;
import java.nio.channels.SocketChannel;

// tcp数据包格式: 4字节长度信息 + body
public class BC_Encoder {
    /**
     * Example: a 10-byte message becomes a 14-byte package, with bytes 0–3 holding 10 as encoded
     * by ByteHelper.int32ToByteArray and bytes 4–13 holding the message.
     */
    public static byte[] Encode(byte[] message) {
        byte[] length = ByteHelper.int32ToByteArray(message.length);
        byte[] pkg = new byte[4 + message.length];
        System.arraycopy(length, 0, pkg, 0, 4);
        System.arraycopy(message, 0, pkg, 4, message.length);
        return pkg;
    }

    /**
     * Reconnects to the same remote address if the channel is not connected, then reads the header
     * and the body from the socket's input stream; a failed reconnect, any IOException or a short
     * read returns null.
     */
    public static byte[] DecodeTcp(SocketChannel channel) {
        if (!channel.isConnected()) {
            try {
                System.out.println("DecodeTcp-重新连接: " + channel.getRemoteAddress());
                channel.connect(channel.getRemoteAddress());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        System.out.println("start read...");
        byte[] buf = new byte[4];
        try {
            // readNBytes blocks until the buffer is full or the stream ends, so fewer than 4 bytes
            // means the peer closed mid-header.
            int revL = channel.socket().getInputStream().readNBytes(buf, 0, buf.length);
            if (revL < buf.length) {
                System.out.println("read len < 0");
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // The decoded header sizes the body buffer directly, so it must use the same byte order
        // that Encode writes.
        int length = ByteHelper.byteArrayToInt32(buf);
        System.out.println("read 111: " + length);
        byte[] pkg = new byte[length];
        try {
            int revL = channel.socket().getInputStream().readNBytes(pkg, 0, pkg.length);
            if (revL < pkg.length) {
                System.out.println("read len < 0");
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        System.out.println("read 222: " + new String(pkg));
        return pkg;
    }
}
