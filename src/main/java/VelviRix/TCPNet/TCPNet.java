/*
 * Client-side dialer that sets up two TCP connections. The first goes to the SSL endpoint, where
 * SSL.sslSetup agrees on a symmetric key encrypted to the server's public key. The second goes to
 * the data host and gets a client-role TCPConn with encryption on and that key. The key field must
 * be set before the single-target Dials runs, and the full Dials sets it first.
 */
package VelviRix.TCPNet;

import VelviRix.Security.BC_KeyManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

public class TCPNet {

    public SocketChannel socketChannel;
    public BC_KeyManager key;
    public BC_KeyManager serverKey;

    /**
     * Returns an unencrypted client-role TCPConn built from the key field, or null if opening or
     * connecting fails.
     */
    public Conn Dials(String sslHost, Integer sslPort){
        SocketChannel sk = null;
        try {
            sk = SocketChannel.open();
            sk.connect(new InetSocketAddress(sslHost, sslPort));
            sk.socket().setKeepAlive(true);
            sk.socket().setSoTimeout(5000);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return new TCPConn(sk, this.key, 1);
    }

    public Conn Dials(String host, Integer port, String sslHost, Integer sslPort, BC_KeyManager key, byte[] serverPubKey){

        this.key = key;

        BC_KeyManager serverK = new BC_KeyManager();
        // The server public key bytes are read as UTF-8 text and passed to BC_KeyManager.
        serverK.SetPubkey(new String(serverPubKey, StandardCharsets.UTF_8));

        Conn sslConn = Dials(sslHost, sslPort);
        if (sslConn == null){
            return null;
        }

        try {
            System.out.println("sslconn sk local: "+sslConn.getConn().getLocalAddress());
            System.out.println("sslconn sk remote: "+sslConn.getConn().getRemoteAddress());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Any failed stage (the handshake connection, the key exchange or the second connection)
        // returns null, and the data connection opens only after the key is agreed.
        String secretK = SSL.sslSetup(sslConn, key.GetPubkey(), key, serverK);
        if (secretK == null)
            return null;

        SocketChannel sk = null;
        try {
            sk = SocketChannel.open();
            sk.connect(new InetSocketAddress(host, port));
            sk.socket().setKeepAlive(true);
            sk.socket().setSoTimeout(5000);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return new TCPConn(sk, this.key,serverK, true, secretK, 1);
    }

}
