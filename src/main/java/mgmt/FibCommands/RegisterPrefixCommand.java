/*
 * Builds a fib-mgmt "register" command under the given top prefix, attaching the caller's
 * ControlParameters; it differs from the add factory only in its action string.
 */
package mgmt.FibCommands;

import mgmt.CommandBase;
import mgmt.ControlParameters;

public class RegisterPrefixCommand extends CommandBase {
    public static RegisterPrefixCommand createRegisterPrefixCommand(String topPrefix, ControlParameters parameters) {
        RegisterPrefixCommand command = new RegisterPrefixCommand();
        command.setTopPrefix(topPrefix);
        command.setModuleName(CommandBase.ManagementModuleFibMgmt);
        command.setAction(FibCommands.FibManagementActionRegister);
        command.setParameters(parameters);
        return command;
    }

}
