package mgmt.FibCommands;

/**
 * Action names; they match the literals set by the fib-mgmt command factories.
 */
public class FibCommands {
    public static final String FibManagementActionAdd = "add";
    public static final String FibManagementActionDel = "del";
    public static final String FibManagementActionList = "list";
    public static final String FibManagementActionRegister = "register";
}
