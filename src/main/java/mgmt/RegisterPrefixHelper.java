/*
 * Registers a name prefix by sending a register-prefix command under /min-mir/mgmt/localhost
 * through the face it is given, with auto-shutdown turned off.
 */
package mgmt;

import component.Identifier;

import welmetor.IRegisterPrefixHelper;
import welmetor.WelmeTor;

import mgmt.FibCommands.RegisterPrefixCommand;

import security.KeyChain;

public class RegisterPrefixHelper implements IRegisterPrefixHelper {
    @Override
    public boolean registerPrefix(Identifier registerPrefix, WelmeTor face, KeyChain keyChain) throws MgmtException {
        try {
            // The anonymous builder returns the caller's face, so the executor works on that
            // WelmeTor instead of building a new one.
            MIRController controller = MIRController.createMIRController(new WelmeTorBuilderInterface() {
                @Override
                public WelmeTor WelmeTorBuilder() {
                    return face;
                }
            }, false, keyChain);
            ControlParameters controlParameters = new ControlParameters();
            controlParameters.controlParameterPrefix.setPrefix(registerPrefix);
            CommandExecutor executor = controller.prepareCommandExecutor(RegisterPrefixCommand.createRegisterPrefixCommand("/min-mir/mgmt/localhost", controlParameters));
            if (executor == null) {
                return false;
            }
            ControlResponse response = executor.start();
            if (response == null) {
                return false;
            }
            System.out.println(response.type);
            System.out.println(response.msg);
            System.out.println(response.code);
            System.out.println(response.data);
            // A null executor or response gives false, while any code other than 200 throws.
            if (response.code != ControlResponse.ControlResponseCodeSuccess) {
                throw new MgmtException("RegisterPrefixHelper.registerPrefix: " + response.msg);
            }
            return true;
        } catch (MgmtException e) {
            throw new MgmtException("RegisterPrefixHelper.registerPrefix: " + e.getMessage());
        }
    }
}
