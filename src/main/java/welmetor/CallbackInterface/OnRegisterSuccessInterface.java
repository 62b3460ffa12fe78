/*
 * Callback taking the Identifier whose registration is reported as successful.
 */
package welmetor.CallbackInterface;

import component.Identifier;

public interface OnRegisterSuccessInterface {
    void onRegisterSuccess(Identifier name);
}
