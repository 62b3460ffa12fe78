/*
 * Callback invoked with a single Interest as its only argument.
 */
package welmetor.CallbackInterface;

import packet.Interest;

public interface OnInterestInterface {
    void onInterest(Interest name);
}
