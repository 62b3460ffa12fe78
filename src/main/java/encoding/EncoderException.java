/*
 * Exception for encoder errors; every message is prefixed with "Encoder.".
 */
package encoding;

public class EncoderException extends Exception{
    public EncoderException(String msg){
        super("Encoder."+msg);
    }
}
