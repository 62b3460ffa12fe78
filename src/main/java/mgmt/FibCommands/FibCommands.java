package mgmt.FibCommands;

/**
 * Action names the fib-mgmt command factories set.
 */
public class FibCommands {
    public static final String FibManagementActionAdd = "add";
    public static final String FibManagementActionDel = "del";
    public static final String FibManagementActionList = "list";
    public static final String FibManagementActionRegister = "register";
}
