/*
 * Turns a UTF-8 JSON array of server entries into VpnServerInfoExample objects, kept in one list
 * per instance. parseToVpnInfoList refills that list in place, and getVpnServerInfoList returns
 * the same live list.
 */
package examples;

import com.alibaba.fastjson.JSONArray;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class VpnServerInfoListExample {

    private ArrayList<VpnServerInfoExample> vpnServerInfoList;

    public VpnServerInfoListExample() {
        vpnServerInfoList = new ArrayList<>();
    }

    /**
     * JsonArray to ArrayList
     */
    public boolean parseToVpnInfoList(byte[] vpnServerInfoListBuf) {
        try {
            // Cleared first, so results from an earlier call never mix with new ones. If an
            // element throws, the list keeps only the entries added before it.
            vpnServerInfoList.clear();

            JSONArray jsonArray = JSONArray.parseArray(new String(vpnServerInfoListBuf, StandardCharsets.UTF_8));
            for (int i = 0; i < jsonArray.size(); i++) {
                VpnServerInfoExample vpnserverinfo = new VpnServerInfoExample();
                // Each element is turned back into JSON text and handed to unJson as UTF-8 bytes,
                // together with the fresh object.
                vpnserverinfo.unJson(jsonArray.get(i).toString().getBytes(StandardCharsets.UTF_8), vpnserverinfo);
                vpnServerInfoList.add(vpnserverinfo);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public ArrayList<VpnServerInfoExample> getVpnServerInfoList() {
        return vpnServerInfoList;
    }

    @Override
    public String toString() {
        return "VpnServerInfoListExample{" +
                "vpnServerInfoList=" + vpnServerInfoList +
                '}';
    }
}
