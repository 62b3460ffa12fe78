package welmetor;

import packet.LpPacket;

/**
 * Byte-level link under LinkService; if setReadTimeout returns false, WelmeTor.receivePacket
 * returns null without reading.
 */
public interface ITransport {
    void close();

    boolean send(LpPacket lpPacket) throws WelmeTorException;
    LpPacket receive() throws WelmeTorException;

    String getRemoteUri();
    String getLocalUri();
    String getRemoteAddr();
    String getLocalAddr();

    boolean setReadTimeout(long milliseconds) throws WelmeTorException;
}
