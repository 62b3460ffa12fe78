/*
 * Builds a face-mgmt "add" command under the given top prefix with the caller's ControlParameters;
 * the module is face-mgmt even though the class and action names use WelmeTor.
 */
package mgmt.WelmeTorCommands;

import mgmt.CommandBase;
import mgmt.ControlParameters;

public class WelmeTorAddCommand extends CommandBase {
    public static WelmeTorAddCommand createWelmeTorAddCommand(String topPrefix, ControlParameters parameters) {
        WelmeTorAddCommand command = new WelmeTorAddCommand();
        command.setTopPrefix(topPrefix);
        command.setModuleName(CommandBase.ManagementModuleFaceMgmt);
        command.setAction(WelmeTorCommands.WelmeTorManagementActionAdd);
        command.setParameters(parameters);
        return command;
    }
}
