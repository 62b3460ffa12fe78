/*
 * SM2-specific key error that adds nothing beyond the message held by AsymKeyException.
 */
package VelviRix.Security.SM2;

public class SM2Exception extends AsymKeyException {
    public SM2Exception(String msg) {
        super(msg);
    }
}
