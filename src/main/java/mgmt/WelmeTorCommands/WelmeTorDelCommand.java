/*
 * Builds a face-mgmt "del" command under the given top prefix; unlike the other factories, it
 * takes a bare id and builds its own ControlParameters.
 */
package mgmt.WelmeTorCommands;

import mgmt.CommandBase;
import mgmt.ControlParameters;

public class WelmeTorDelCommand extends CommandBase {
    public static WelmeTorDelCommand createWelmeTorDelCommand(String topPrefix, long id) {
        WelmeTorDelCommand command = new WelmeTorDelCommand();
        command.setTopPrefix(topPrefix);
        command.setModuleName(CommandBase.ManagementModuleFaceMgmt);
        command.setAction(WelmeTorCommands.WelmeTorManagementActionDel);

        // The new ControlParameters gets only the WelmeTor id set, so the id is the only parameter
        // this factory sets.
        ControlParameters parameters = new ControlParameters();
        parameters.controlParameterWelmeTorId.setWelmeTorId(id);
        command.setParameters(parameters);

        return command;
    }
}
