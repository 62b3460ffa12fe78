/*
 * Describes a management command by prefix, module, action and parameters.
 */
package mgmt;

public interface IControlCommand {
    public String getTopPrefix();

    public String getModuleName();

    public String getAction();

    public ControlParameters getParameters();
}
