/*
 * Builds a fib-mgmt "del" command under the given top prefix, attaching the caller's
 * ControlParameters as given; it differs from the add factory only in its action string.
 */
package mgmt.FibCommands;

import mgmt.CommandBase;
import mgmt.ControlParameters;

public class FibDeleteCommand extends CommandBase {
    public static FibDeleteCommand createFibDeleteCommand(String topPrefix, ControlParameters parameters) {
        FibDeleteCommand command = new FibDeleteCommand();
        command.setTopPrefix(topPrefix);
        command.setModuleName(CommandBase.ManagementModuleFibMgmt);
        command.setAction(FibCommands.FibManagementActionDel);
        command.setParameters(parameters);
        return command;
    }

}
