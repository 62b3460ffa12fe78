/*
 * Callback taking the Identifier whose registration is reported as failed.
 */
package welmetor.CallbackInterface;

import component.Identifier;

public interface OnRegisterFailInterface {
    void onRegisterFail(Identifier name);
}
