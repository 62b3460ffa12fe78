/*
 * Packet-layer exception; every message gets a "Packet-" prefix, so each nested wrap repeats it.
 */
package packet;

public class PacketException extends Exception{

    public PacketException(String msg) {
        super("Packet-"+msg);
    }

}
