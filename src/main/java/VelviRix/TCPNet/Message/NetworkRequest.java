/*
 * A request message whose JSON, through BaseStruct, has the keys Type, Command and Params, with
 * Params as Base64.
 */
package VelviRix.TCPNet.Message;

public class NetworkRequest extends BaseStruct {
    public String Type;
    public String Command;
    public byte[] Params;

    public NetworkRequest(String type, String command, byte[] params) {
        this.Type = type;
        this.Command = command;
        this.Params = params;
    }
}
