package examples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import VelviRix.BC_API;
import VelviRix.Model.LoginWithSignRequest;
import VelviRix.Model.VpnServerInfoRequest;
import VelviRix.TCPNet.Message.NetworkResponse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import milerex.certificate.cert.Certificate;
import milerex.crypto.sm2.SM2KeyPair;
import milerex.identity.Identity;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import vms.VmsStandIn;

/** Register, then login, then VPN information, as the example runs them, against the VMS stand-in. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VPNLoginExampleTest {
    /**
     * Static, so one folder serves every test in the class.
     */
    @TempDir
    static Path store;
    static VmsStandIn vms;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("vms.ip", "127.0.0.1");
        vms = new VmsStandIn(12345, 54321, VPNLoginExample.certPasswd);
        System.setProperty("vms.serverKey", vms.publicKey());
        VPNLoginExample.identityPath = store.toString() + "/";
    }

    @AfterAll
    static void stop() throws Exception {
        vms.close();
    }

    @Test
    @Order(1)
    void registerImportsTheIssuedCertificate() {
        new VPNLoginExample().testRegister();
        Identity identity = KeyManagerExample.INSTANCE.getKeyChain().getIdentifyManager().getIdentityByName("/testuser1");
        Certificate cert = identity.getCert();
        assertEquals("/vms", cert.getIssuer());
        assertEquals("/testuser1", cert.getIssueTo());
        // The public keys are compared through their getBytes forms turned into strings.
        assertEquals(new String(identity.getPubkey().getBytes()), new String(cert.getPublicKey().getBytes()));
    }

    @Test
    @Order(2)
    void loginSucceedsAndAWrongPasswordIsRefused() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped to capture what main prints, and it is restored in finally even if
        // main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            VPNLoginExample.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // This match needs Code to be the first key of the printed response JSON.
        assertTrue(printed.toString().contains("登录应答: {\"Code\":200"));

        VPNLoginExample example = new VPNLoginExample();
        example.generateForeverIdentity(VPNLoginExample.username, VPNLoginExample.identityPath);
        // The refused login still carries the exported certificate and a signature of the user
        // name, so only the password differs.
        NetworkResponse refused = new BC_API().login(new LoginWithSignRequest(VPNLoginExample.username, "wrong",
                example.exportVMSCert(VPNLoginExample.certPasswd), example.signBytes(VPNLoginExample.username)));
        assertNotEquals(200, refused.Code);
        assertEquals("wrong user name or password", refused.Msg);
    }

    @Test
    @Order(3)
    void vpnInformationListsTheServers() {
        List<VpnServerInfoExample> servers = new VPNLoginExample().testGetVPNInfo().getVpnServerInfoList();
        assertEquals(2, servers.size());
        assertEquals("vpn-east", servers.get(0).Name);
        // The first server lists two inner address ranges in order; the second is marked inner but
        // lists none.
        assertEquals(List.of("10.8.0.0/24", "10.9.0.0/16"), servers.get(0).getInnerIPList());
        assertTrue(servers.get(1).IsInner);
        assertTrue(servers.get(1).getInnerIPList().isEmpty());
    }

    @Test
    void handshakeWithTheWrongServerKeyIsRefused() {
        String otherKey = new String(SM2KeyPair.generateKeyPair().getSm2PublicKey().getBytes(), StandardCharsets.UTF_8);
        assertNull(new BC_API("127.0.0.1", 12345, 54321, otherKey).getVpnServerInfo(new VpnServerInfoRequest(1, "testuser1")));
    }
}
