/*
 * Sends user login, registration and VPN-server lookup requests to one server, opening a fresh
 * connection for every call. Each public method passes its model to doRequest. doRequest dials the
 * plain and SSL ports through TCPNet, using the key pair generated in init and the configured
 * server key. It wraps the model's JSON in a NetworkRequest tagged with a type and command, then
 * hands it to sendAndResponse, which writes it, reads one reply and parses it into a
 * NetworkResponse. Failures are printed and yield null.
 */
package VelviRix;

import VelviRix.Model.LoginRequest;
import VelviRix.Model.LoginWithSignRequest;
import VelviRix.Model.RegisterRequest;
import VelviRix.Model.RegisterWithSignRequest;
import VelviRix.Model.VpnServerInfoRequest;
import VelviRix.Security.BC_KeyManager;
import VelviRix.TCPNet.Conn;
import VelviRix.TCPNet.Message.BaseStruct;
import VelviRix.TCPNet.Message.NetworkRequest;
import VelviRix.TCPNet.Message.NetworkResponse;
import VelviRix.TCPNet.TCPNet;

import java.nio.charset.StandardCharsets;

public class BC_API {
   /**
    * Field initializers run before any constructor body, so the vms.ip and vms.serverKey system
    * properties set the defaults and explicit constructor arguments then override them.
    */
   public String ip = System.getProperty("vms.ip", "203.0.113.10");
   public Integer port = 12345;
   public Integer sslPort = 54321;
   public String serverKey = System.getProperty("vms.serverKey", "04e067d23d3fd3ba4ead731b78346cde1084a837760f234621e36a93632b6f6418d4d6b735cd0ee19a8707ceca12ee4ff8106196ad8122ab2c89a7e11ba00d35b7");
   private TCPNet tcpNet;
   private BC_KeyManager keyManager;

   public BC_API(){
       init();
   }

   public BC_API(String ip, Integer port, Integer sslPort, String serverKey){
       this.ip = ip;
       this.port = port;
       this.sslPort = sslPort;
       this.serverKey = serverKey;
       init();
   }

   /**
    * Only the address fields are replaced, so serverKey keeps the value from the system property
    * or its default.
    */
   public BC_API(String ip, Integer port, Integer sslPort){
       this.ip = ip;
       this.port = port;
       this.sslPort = sslPort;
       init();
   }

    /**
     * Every constructor ends here, so each instance owns its own TCPNet and a freshly generated
     * key pair that all of its requests share.
     */
    private void init(){
        this.tcpNet = new TCPNet();
        this.keyManager = new BC_KeyManager();
        this.keyManager.GenKeyPair();
    }

   /**
    * Both login overloads go out under the same user/login command, so the server can tell them
    * apart only by the JSON fields present.
    */
   public NetworkResponse login(LoginWithSignRequest request){
        return doRequest(this.ip, this.port, this.sslPort, request, "user", "login");
   }

   public NetworkResponse login(LoginRequest request){
       return doRequest(this.ip, this.port, this.sslPort, request, "user", "login");
   }

   public NetworkResponse register(RegisterWithSignRequest request){
        return doRequest(this.ip, this.port, this.sslPort, request, "user", "register");
   }

   public NetworkResponse register(RegisterRequest request){
       return doRequest(this.ip, this.port, this.sslPort, request, "user", "register");
   }

   public NetworkResponse getVpnServerInfo(VpnServerInfoRequest request){
       return doRequest(this.ip, this.port, this.sslPort, request, "vpn", "getVpnServerInfoByUserName");
   }

    /**
     * The ip argument is used for both dial targets, so the plain and SSL connections go to the
     * same host; the server key is passed as the UTF-8 bytes of its string.
     */
    private NetworkResponse doRequest(String ip, Integer port, Integer sslPort, BaseStruct model, String type, String command){
       Conn conn = tcpNet.Dials(ip, port, ip, sslPort, this.keyManager, this.serverKey.getBytes(StandardCharsets.UTF_8));
       if(conn == null){
           System.out.println("connection link error: " + ip + ":" + port + "," + sslPort);
           return null;
       }

        byte[] params;
        try {
            params = model.toJson().getBytes(StandardCharsets.UTF_8);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            System.out.println("model to json error");
            return null;
        }

        NetworkRequest nr = new NetworkRequest(type, command, params);
        NetworkResponse nres = sendAndResponse(conn, nr);
       if(nres != null){
           try {
               System.out.println("receive nr: " + nres.toJson());
           } catch (IllegalAccessException e) {
               e.printStackTrace();
           }
       }
       // Reached whether or not a reply was parsed, so a null response still closes the connection
       // before returning.
       conn.close();
       return nres;
    }

    private NetworkResponse sendAndResponse(Conn conn, NetworkRequest nr){
        byte[] request;
        try {
            request = nr.toJson().getBytes(StandardCharsets.UTF_8);
       } catch (IllegalAccessException e) {
           e.printStackTrace();
           System.out.println("request to json error");
           return null;
       }
        if(!conn.writeV1(request)){
            System.out.println("sendAndResponse: conn write error");
            return null;
        }

        byte[] res = conn.read();
        // An empty read counts as no reply, so callers get null rather than a blank
        // NetworkResponse.
        if(res.length <= 0){
            return null;
        }
        System.out.println("receive: " + new String(res));

        NetworkResponse networkResponse = new NetworkResponse();
        // unJson fills the instance passed as its second argument, so the new object serves as
        // both receiver and target.
        networkResponse.unJson(res, networkResponse);
        return networkResponse;
   }
}
