/*
 * Builds a fib-mgmt "add" command under the given top prefix, passing the caller's
 * ControlParameters through unchanged.
 */
package mgmt.FibCommands;

import mgmt.CommandBase;
import mgmt.ControlParameters;

public class FibAddCommand extends CommandBase {
    public static FibAddCommand createFibAddCommand(String topPrefix, ControlParameters parameters) {
        FibAddCommand command = new FibAddCommand();
        command.setTopPrefix(topPrefix);
        command.setModuleName(CommandBase.ManagementModuleFibMgmt);
        command.setAction(FibCommands.FibManagementActionAdd);
        command.setParameters(parameters);
        return command;
    }

}
