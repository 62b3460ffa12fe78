/*
 * Checked exception carrying only a message; the base type for key-algorithm errors.
 */
package VelviRix.Security.SM2;

public class AsymKeyException extends Exception {
	public AsymKeyException(String msg) {
		super(msg);
	}
}
