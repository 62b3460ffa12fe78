/*
 * Static checks that classify a decoded MINPacket by the type of its first identifier and by
 * whether it has a nack header block. Any lookup error counts as false, so a packet whose type
 * cannot be read matches none of the four checks.
 */
package packet;

import component.ComponentException;

import encoding.TLV;
import encoding.VlInt;

/**
 * Tells a packet's kind by its identifier type (Interest 103, Data 104, CPacket 102); a Nack is an
 * Interest that carries a nack header (type 213).
 */
public class PacketTypeHelper {

    /**
     * Interest and Nack exclude each other: both need the content-interest identifier and differ
     * only in whether the read-only field holds a nack header block.
     */
    public static boolean isInterest(MINPacket minPacket) {
        return hasIdentifierType(minPacket, TLV.TlvIdentifierContentInterest) && !hasNackHeader(minPacket);
    }

    public static boolean isData(MINPacket minPacket) {
        return hasIdentifierType(minPacket, TLV.TlvIdentifierContentData);
    }

    public static boolean isNack(MINPacket minPacket) {
        return hasIdentifierType(minPacket, TLV.TlvIdentifierContentInterest) && hasNackHeader(minPacket);
    }

    public static boolean isCPacket(MINPacket minPacket) {
        return hasIdentifierType(minPacket, TLV.TlvIdentifierCommon);
    }

    private static boolean hasIdentifierType(MINPacket minPacket, int type) {
        try {
            return minPacket.getPacketType().isEqual(type);
        } catch (PacketException e) {
            return false;
        }
    }

    /**
     * Looks only in the read-only field, which is where Interest.doFillDataToFields places the
     * nack header.
     */
    private static boolean hasNackHeader(MINPacket minPacket) {
        try {
            return minPacket.readOnlyField.getBlockByType(new VlInt(TLV.TlvNackHeader)) != null;
        } catch (ComponentException e) {
            return false;
        }
    }
}
