/*
 * Builds CommandExecutor objects for control commands, each tied to a WelmeTor from the stored
 * builder and given the stored auto-shutdown flag and key chain.
 */
package mgmt;

import welmetor.WelmeTor;

import security.KeyChain;

public class MIRController {

    public WelmeTorBuilderInterface welmeTorBuilderInterface;

    public KeyChain keyChain;

    public boolean autoShutdown;

    public static MIRController createMIRController(WelmeTorBuilderInterface welmeTorBuilderInterface,
                                                    boolean auto_shutdown,
                                                    KeyChain keyChain) {
        MIRController mirController = new MIRController();
        mirController.welmeTorBuilderInterface = welmeTorBuilderInterface;
        mirController.autoShutdown = auto_shutdown;
        mirController.keyChain = keyChain;
        return mirController;
    }

    /**
     * Asks the builder for a WelmeTor on each call and returns null when it gives none; otherwise
     * the executor is initialised with the command and that WelmeTor before the two settings are
     * applied.
     */
    public CommandExecutor prepareCommandExecutor(IControlCommand iControlCommand) {
        WelmeTor welmeTor = this.welmeTorBuilderInterface.WelmeTorBuilder();
        if (welmeTor == null) {
            return null;
        }
        CommandExecutor commandExecutor = new CommandExecutor();
        commandExecutor.init(iControlCommand, welmeTor);
        commandExecutor.setAutoShutdown(this.autoShutdown);
        commandExecutor.setKeyChain(this.keyChain);
        return commandExecutor;
    }
}
