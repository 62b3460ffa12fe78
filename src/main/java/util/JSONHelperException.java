/*
 * Checked exception from JSONHelper that carries only the Jackson error message.
 */
package util;

public class JSONHelperException extends Exception{
    public JSONHelperException(String msg){
        super(msg);
    }
}
