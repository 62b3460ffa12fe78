/*
 * Callback taking an Interest together with the Data delivered for it.
 */
package welmetor.CallbackInterface;

import packet.Data;
import packet.Interest;

public interface OnDataInterface {
    void onData(Interest interest, Data data);
}
