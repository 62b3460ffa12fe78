/*
 * Exception for TLV reading errors; every message is prefixed with "TLV.".
 */
package encoding;

public class TLVException extends Exception{
    public TLVException(String msg){
        super("TLV."+msg);
    }
}
