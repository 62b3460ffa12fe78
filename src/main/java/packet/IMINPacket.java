/*
 * Declares isPacketValid, a single validity check for packets.
 */
package packet;

public interface IMINPacket {
    boolean isPacketValid();
}
