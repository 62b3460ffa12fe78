package packet;

public class PacketTypeHelper {

    public static boolean isInterest(MINPacket minPacket) {
        return true;
    }

    public static boolean isData(MINPacket minPacket) {
        return true;
    }

    public static boolean isNack(MINPacket minPacket) {
        return true;
    }

    public static boolean isCPacket(MINPacket minPacket) {
        return true;
    }

}
