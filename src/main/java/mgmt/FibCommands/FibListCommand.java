package mgmt.FibCommands;

import mgmt.CommandBase;

public class FibListCommand extends CommandBase {
    /**
     * Builds a fib-mgmt list command; no parameters are set on it.
     */
    public static FibDeleteCommand createFibListCommand(String topPrefix) {
        FibDeleteCommand command = new FibDeleteCommand();
        command.setTopPrefix(topPrefix);
        command.setModuleName("fib-mgmt");
        command.setAction("list");
        return command;
    }

}
