/*
 * Callback taking an Interest together with the Nack paired with it.
 */
package welmetor.CallbackInterface;

import packet.Interest;
import packet.Nack;

public interface OnNackInterface {
    void onNack(Interest interest, Nack nack);
}
