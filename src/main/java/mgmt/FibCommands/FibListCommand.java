/*
 * Builds a fib-mgmt "list" command under the given top prefix; it sets no ControlParameters, so
 * only prefix, module and action are filled.
 */
package mgmt.FibCommands;

import mgmt.CommandBase;

public class FibListCommand extends CommandBase {
    public static FibListCommand createFibListCommand(String topPrefix) {
        FibListCommand command = new FibListCommand();
        command.setTopPrefix(topPrefix);
        command.setModuleName(CommandBase.ManagementModuleFibMgmt);
        command.setAction(FibCommands.FibManagementActionList);
        return command;
    }

}
