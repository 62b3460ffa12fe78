package encoding;

/**
 * VlIntException presents the exception of VlInt
 */
public class VlIntException extends Exception {
    public VlIntException(String msg) {
        // Prefixes "VlInt." so messages read like "VlInt.getVlIntValue2Int: out of int bound."
        super("VlInt." + msg);
    }
}
