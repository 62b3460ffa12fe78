package welmetor;

import component.Identifier;

import mgmt.MgmtException;

import security.KeyChain;

/**
 * WelmeTor passes itself and its current key chain, which stays null until setKeyChain is called.
 */
public interface IRegisterPrefixHelper {
    boolean registerPrefix(Identifier identifier, WelmeTor welmeTor, KeyChain keyChain) throws MgmtException;
}
