/*
 * Contract for objects that write themselves into an Encoder, returning the byte count, and read
 * themselves back from a Block.
 */
package encoding;

import component.ComponentException;

import mgmt.MgmtException;

import packet.PacketException;

public interface IEncodingAble {

    int wireEncode(Encoder encoder) throws ComponentException, PacketException, MgmtException;

    boolean wireDecode(Block wire) throws ComponentException, PacketException, MgmtException;
}
