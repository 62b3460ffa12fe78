/*
 * Builds a face-mgmt "list" command under the given top prefix with no ControlParameters,
 * mirroring the fib-mgmt list factory.
 */
package mgmt.WelmeTorCommands;

import mgmt.CommandBase;

public class WelmeTorListCommand extends CommandBase {
    public static WelmeTorListCommand createWelmeTorListCommand(String topPrefix) {
        WelmeTorListCommand command = new WelmeTorListCommand();
        command.setTopPrefix(topPrefix);
        command.setModuleName(CommandBase.ManagementModuleFaceMgmt);
        command.setAction(WelmeTorCommands.WelmeTorManagementActionList);
        return command;
    }
}
