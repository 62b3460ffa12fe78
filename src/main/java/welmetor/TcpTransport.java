/*
 * Binds a stream transport to an already connected TCP socket channel, recording local and remote
 * addresses with their tcp URIs and allocating an empty receive buffer.
 */
package welmetor;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public class TcpTransport extends StreamTransport {

    public void init(SocketChannel channel) throws WelmeTorException {
        try {
            this.channel = channel;
            localAddr = channel.getLocalAddress().toString();
            localUri = "tcp://" + localAddr;
            remoteAddr = channel.getRemoteAddress().toString();
            remoteUri = "tcp://" + remoteAddr;
            // This size caps the largest packet readPktAndDeal accepts; a larger declared length
            // throws.
            recvBuf = new byte[4210688];
            recvLen = 0;
        } catch (IOException e) {
            throw new WelmeTorException("TcpTransport.init: " + e.getMessage());
        }
    }
}
