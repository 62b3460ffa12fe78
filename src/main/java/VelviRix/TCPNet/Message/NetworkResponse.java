/*
 * A response message; Code reads 0 when the JSON carries no Code key.
 */
package VelviRix.TCPNet.Message;

public class NetworkResponse extends BaseStruct {
    public int Code;
    public String Msg;
    public byte[] Data;
}
