package mgmt.WelmeTorCommands;

/**
 * Action names the face-mgmt command factories set.
 */
public class WelmeTorCommands {
    public static final String WelmeTorManagementActionList = "list";
    public static final String WelmeTorManagementActionAdd = "add";
    public static final String WelmeTorManagementActionDel = "del";
}
