package mgmt.WelmeTorCommands;

/**
 * Action names matching the literals used by the face-mgmt command factories.
 */
public class WelmeTorCommands {
    public static final String WelmeTorManagementActionList = "list";
    public static final String WelmeTorManagementActionAdd = "add";
    public static final String WelmeTorManagementActionDel = "del";
}
