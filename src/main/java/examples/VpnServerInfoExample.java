/*
 * Holds one VPN server entry's public fields as a BaseStruct and can split its InnerIP text into
 * separate entries.
 */
package examples;

import VelviRix.TCPNet.Message.BaseStruct;

import java.util.ArrayList;

public class VpnServerInfoExample extends BaseStruct {
    public int ID;
    public String Name;
    public String ClientPrefix;
    public boolean IsInner;
    public int Mtu;
    public String IP;
    public int Port;
    public String RemotePrefix;
    public String InnerIP;
    public int UGroupID;
    public String TimeStamp;

    public ArrayList<String> getInnerIPList() {
        ArrayList<String> res = new ArrayList<>();
        // An empty InnerIP yields an empty list rather than one empty entry; a null InnerIP throws
        // here.
        if (this.InnerIP.equals("")) {
            return res;
        }
        // Splits only on a comma followed by one space, so "a, b" gives two entries while "a,b"
        // stays as one.
        for (String ipAndMask : this.InnerIP.split(", ")) {
            res.add(ipAndMask);
        }
        return res;
    }

    @Override
    public String toString() {
        return "VpnServerInfoExample{" +
                "ID=" + ID +
                ", Name='" + Name + '\'' +
                ", ClientPrefix='" + ClientPrefix + '\'' +
                ", IsInner=" + IsInner +
                ", Mtu=" + Mtu +
                ", IP='" + IP + '\'' +
                ", Port=" + Port +
                ", RemotePrefix='" + RemotePrefix + '\'' +
                ", InnerIP='" + InnerIP + '\'' +
                ", UGroupID=" + UGroupID +
                ", TimeStamp='" + TimeStamp + '\'' +
                '}';
    }
}
