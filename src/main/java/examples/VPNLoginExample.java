/*
 * Runs a sign-in flow against a remote service through BC_API, using the shared KeyManagerExample
 * chain for keys and certificates. Each test first loads or creates the user's identity with
 * generateForeverIdentity, which must come before signing or certificate export because both read
 * the chain's current identity. testRegister signs the username, sends it with the public key, and
 * imports the certificate returned in the response. testLogin signs again, exports that
 * certificate and sends both, while testGetVPNInfo fetches and parses the server list. Failures
 * are printed and the flow continues, so a null signature or certificate can reach a request.
 */
package examples;

import VelviRix.BC_API;
import VelviRix.Model.LoginWithSignRequest;
import VelviRix.Model.RegisterWithSignRequest;
import VelviRix.Model.VpnServerInfoRequest;
import VelviRix.TCPNet.Message.NetworkResponse;
import VelviRix.Utils.Base64Helper;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import milerex.certificate.cert.CertException;

import org.bouncycastle.crypto.CryptoException;

/**
 * 示例：vpn登录流程
 */

public class VPNLoginExample {
    public static String identityPath = "D:\\TEST\\Identitys\\";
    public static String username = "testuser1";
    /**
     * The same password bytes are used to import the certificate after registration and to export
     * it for login.
     */
    public static byte[] certPasswd = "<CERT_PASSWORD>".getBytes(StandardCharsets.UTF_8);
    public static String identityName  = "/" + Base64Helper.Base64PlusEncode(username);
    /**
     * Server address read from the vms.ip system property, with a built-in default.
     */
    public static String vms_ip = System.getProperty("vms.ip", "203.0.113.10");
    public static String email = "testuser1@mail.example";

    /**
     * Makes "/" followed by the plain username the chain's current identity, creating it if it is
     * absent.
     */
    public void generateForeverIdentity(String username, String identityPath) {
        String identityName = "/" + username;
        KeyManagerExample.INSTANCE.initKeyChain(identityName, identityPath);
    }

    public byte[] signBytes(byte[] bytes) {
        try {
            // Signs with the key of whichever identity is current in the shared chain; null is
            // returned when signing throws.
            return KeyManagerExample.INSTANCE.getKeyChain().getCurrentIdentity().sign(bytes);
        } catch (CryptoException e) {
            e.printStackTrace();
        }
        return null;
    }

    public byte[] signBytes(String string) {
        // Text is signed as its UTF-8 bytes.
        return signBytes(string.getBytes(StandardCharsets.UTF_8));
    }

    // byte[] certString, byte[] certPasswd
    public boolean importVMSCert(byte[] certString, byte[] certPasswd) {
        try {
            // False when the import reports failure or throws.
            return KeyManagerExample.INSTANCE.getKeyChain().
                    getIdentifyManager().importCert(certString, certPasswd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    // byte[] certString, byte[] certPasswd
    public boolean importVMSCert(String certString, byte[] certPasswd) {
        return importVMSCert(certString.getBytes(StandardCharsets.UTF_8), certPasswd);
    }

    public String exportVMSCert(String identityName, byte[] certPasswd) {
        try {
            // Null when one of the listed exceptions is thrown; any other exception reaches the
            // caller.
            return KeyManagerExample.INSTANCE.getKeyChain().getIdentifyManager().dumpCert(identityName, certPasswd);
        } catch (NoSuchPaddingException | InvalidKeyException | CertException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String exportVMSCert(byte[] certPasswd) {
        // The name comes from the current identity, so a prior initKeyChain must already have
        // selected the user.
        String identityName = KeyManagerExample.INSTANCE.getKeyChain().getCurrentIdentity().getName();
        System.out.println("!!!: " + identityName);
        return exportVMSCert(identityName, certPasswd);
    }

    public void testRegister() {
        VPNLoginExample vpnExample = new VPNLoginExample();
        vpnExample.generateForeverIdentity(username, identityPath);
        byte[] registerSign = vpnExample.signBytes(username);
        // The public key bytes are decoded as UTF-8 text before going into the request.
        String pubKey = new String(KeyManagerExample.INSTANCE.getKeyChain().getCurrentIdentity().getPubkey().getBytes(), StandardCharsets.UTF_8);
        System.out.println("pubkey: " + pubKey);
        RegisterWithSignRequest request = new RegisterWithSignRequest(1, username, "password", "10000000000", "1234",
                email, "dev", "", pubKey, 0, 0, "1625142358", registerSign);
        try {
            System.out.println("register request:  " + request.toJson());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Each call builds a fresh BC_API pointed at vms_ip.
        BC_API bc_api = new BC_API();
        bc_api.ip = vms_ip;
        NetworkResponse networkResponse = bc_api.register(request);
        try {
            System.out.println("注册应答: " + networkResponse.toJson());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        System.out.println(networkResponse.Code);
        // The register response's Data is stored as the user's certificate under certPasswd; flag
        // is false if that failed.
        boolean flag = vpnExample.importVMSCert(networkResponse.Data, certPasswd);
        System.out.println("保存证书应答: " + flag);
    }

    public void testLogin() {
        VPNLoginExample vpnExample = new VPNLoginExample();
        vpnExample.generateForeverIdentity(username, identityPath);
        byte[] loginSign = vpnExample.signBytes(username);
        // cert is null if the export failed, and is then sent in the request as is.
        String cert = vpnExample.exportVMSCert(certPasswd);
        System.out.println("证书取出: " + cert);
        LoginWithSignRequest loginWithSignRequest = new LoginWithSignRequest(username, "password", cert, loginSign);
        try {
            System.out.println("login request:  " + loginWithSignRequest.toJson());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        BC_API bc_api = new BC_API();
        bc_api.ip = vms_ip;
        NetworkResponse networkResponse = bc_api.login(loginWithSignRequest);
        try {
            System.out.println("登录应答: " + networkResponse.toJson());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        System.out.println(networkResponse.Code);
    }

    public VpnServerInfoListExample testGetVPNInfo() {
        VPNLoginExample vpnExample = new VPNLoginExample();
        vpnExample.generateForeverIdentity(username, identityPath);
        VpnServerInfoRequest vpnServerInfoRequest = new VpnServerInfoRequest(1233, username);
        try {
            System.out.println("vpn request: " + vpnServerInfoRequest.toJson());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        BC_API bc_api = new BC_API();
        bc_api.ip = vms_ip;
        NetworkResponse networkResponse = bc_api.getVpnServerInfo(vpnServerInfoRequest);
        try {
            System.out.println("获取vpn信息的应答: " + networkResponse.toJson());
            System.out.println("获取到的vpn信息: " + new String(networkResponse.Data));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        System.out.println(networkResponse.Code);

        VpnServerInfoListExample list = new VpnServerInfoListExample();

        // The parsed list is returned only when parsing succeeds; otherwise the method returns
        // null.
        boolean flag = list.parseToVpnInfoList(networkResponse.Data);
        if (flag) {
            return list;
        }
        return null;
    }


    public static void main(String[] args) {
        new VPNLoginExample().testLogin();
    }

}
