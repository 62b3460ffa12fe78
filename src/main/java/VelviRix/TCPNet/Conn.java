/*
 * Connection contract for the TCP layer: framed reads and writes, a handshake read, the remote
 * address and close.
 */
package VelviRix.TCPNet;

import java.nio.channels.SocketChannel;

public interface Conn {
    byte[] read();
    byte[] readSSL();
    boolean writeV1(byte[] data);
    boolean writeV2(byte[] data);
    String getRemote();
    void close();
    SocketChannel getConn();
}
