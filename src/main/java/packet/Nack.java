/*
 * Represents a negative acknowledgement as an Interest whose nack header carries the reason. The
 * reason lives only in the wrapped Interest's nack header, and encoding and decoding are handed
 * entirely to that Interest, so on the wire a Nack is exactly the Interest it wraps.
 */
package packet;

import encoding.Block;
import encoding.Encoder;
import encoding.IEncodingAble;

// ===================
//  Nack Packet
// ===================
/**
 * <Nack> ::= MINPacket the interest carried in the nack packet.
 */

public class Nack implements IEncodingAble {
    public Interest interest = new Interest();

    public Nack() {
    }

    /**
     * Keeps a reference to the given Interest and writes the reason into its nack header, so the
     * caller's Interest is changed too.
     */
    public Nack(Interest interest, long reason) {
        this.interest = interest;
        this.setNackReason(reason);
    }

    /**
     * Returns a Nack sharing the given Interest object, or null when its nack header's isInitial()
     * is false; the reason is set again from the header's own value.
     */
    public Nack createNackByInterest(Interest interest) {
        if (!interest.nackHeader.isInitial()) {// the interest is not a nack
                                               // packet
            return null;
        }
        Nack nack = new Nack();
        nack.interest = interest;
        nack.setNackReason(interest.nackHeader.getNackReason());
        return nack;
    }

    /**
     * Builds an Interest from the container first; a null from that step, or an Interest whose
     * nack header fails the isInitial() check, yields null.
     */
    public Nack createNackByMINPacket(MINPacket minPacket)
            throws PacketException {
        try {
            Interest interest = new Interest()
                    .createInterestByMINPacket(minPacket);
            if (interest == null) {
                return null;
            } else {
                return createNackByInterest(interest);
            }
        } catch (PacketException e) {
            throw new PacketException("Nack.createNackByMINPacket: "+e.getMessage());
        }
    }

    public void setNackReason(long reason) {
        this.interest.nackHeader.setNackReason(reason);
    }

    public long getNackReason() {
        return this.interest.nackHeader.getNackReason();
    }

    @Override
    public int wireEncode(Encoder encoder) throws PacketException {
        return this.interest.wireEncode(encoder);
    }

    @Override
    public boolean wireDecode(Block block) throws PacketException {
        return this.interest.wireDecode(block);
    }

}
