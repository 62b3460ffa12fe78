/*
 * Callback taking the Interest passed to onTimeOut when it times out.
 */
package welmetor.CallbackInterface;

import packet.Interest;

public interface OnTimeoutInterface {
    void onTimeOut(Interest interest);
}
