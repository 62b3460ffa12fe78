/*
 * Exception for block building and parsing; every message is prefixed with "Block.".
 */
package encoding;

public class BlockException extends Exception{
    public BlockException(String msg){
        super("Block."+msg);
    }
}
