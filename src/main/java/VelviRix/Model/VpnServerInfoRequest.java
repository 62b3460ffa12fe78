/*
 * Lookup payload naming a user by ID and name, sent by BC_API.getVpnServerInfo under the vpn
 * command.
 */
package VelviRix.Model;

import VelviRix.TCPNet.Message.BaseStruct;

public class VpnServerInfoRequest extends BaseStruct {
    public int ID;//用户ID
    public String Name;//用户名称

    public VpnServerInfoRequest(int ID, String name){
        this.ID = ID;
        this.Name = name;
    }
}
