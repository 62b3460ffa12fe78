/*
 * Stand-in for the VPN management server (VMS) that VelviRix.BC_API talks to, which these machines
 * lack. It is not that server: it is a small working replacement written from the client's own
 * code. It listens on 127.0.0.1 on two ports: on the SSL port it takes the client's setup message
 * (SM2-encrypted with this stand-in's public key) and accepts its SM4 secret key; on the other port
 * it answers SM4-encrypted requests: user/register (issues a certificate signed by its own identity
 * /vms), user/login (checks password, certificate and signature) and vpn/getVpnServerInfoByUserName
 * (the entries of vpn-servers.json). Users live in memory while it runs.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=vms.VmsStandIn
 * Settings: -Dvms.port=12345 -Dvms.sslPort=54321 -Dvms.certPasswd=<CERT_PASSWORD>
 * Its key pair is in stubs/vms/vms-key.properties; point the client at it with
 * -Dvms.ip=127.0.0.1 -Dvms.serverKey=<the public key there>.
 */
package vms;

import VelviRix.Encoding.BC_Encoder;
import VelviRix.Security.BC_KeyManager;
import VelviRix.TCPNet.SSL;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import milerex.Common;
import milerex.certificate.cert.CertUtils;
import milerex.certificate.cert.Certificate;
import milerex.crypto.PublicKeyInterface;
import milerex.crypto.sm2.SM2PrivateKey;
import milerex.crypto.sm2.SM2PublicKey;

import standin.Daemon;

public class VmsStandIn implements Closeable {
    public static final String DIR = "stubs/vms/";
    private static final String ISSUER = "/vms";
    private static final ObjectMapper JSON = new ObjectMapper();

    private final ServerSocketChannel data;
    private final ServerSocketChannel ssl;
    private final SM2PrivateKey privateKey = new SM2PrivateKey();
    private final Certificate issuer = new Certificate();
    private final String publicKey;
    private final byte[] certPasswd;
    /** client public key → SM4 secret key agreed on the SSL port */
    private final Map<String, String> secretKeys = new ConcurrentHashMap<>();
    /** user name → password */
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private volatile boolean running = true;

    public VmsStandIn(int port, int sslPort, byte[] certPasswd) throws IOException {
        Properties key = new Properties();
        try (InputStream in = new FileInputStream(DIR + "vms-key.properties")) {
            key.load(in);
        }
        privateKey.setBytes(key.getProperty("private").getBytes(StandardCharsets.UTF_8));
        publicKey = key.getProperty("public");
        SM2PublicKey issuerKey = new SM2PublicKey();
        issuerKey.setBytes(publicKey.getBytes(StandardCharsets.UTF_8));
        issuer.setPublicKey(issuerKey);
        this.certPasswd = certPasswd;
        data = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", port));
        ssl = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", sslPort));
        listen(ssl, this::setup);
        listen(data, this::request);
    }

    public String publicKey() {
        return publicKey;
    }

    public static void main(String[] args) throws Exception {
        VmsStandIn vms = new VmsStandIn(Integer.getInteger("vms.port", 12345), Integer.getInteger("vms.sslPort", 54321),
                System.getProperty("vms.certPasswd", "<CERT_PASSWORD>").getBytes(StandardCharsets.UTF_8));
        System.out.println("VMS stand-in on 127.0.0.1:" + vms.data.socket().getLocalPort() + " and "
                + vms.ssl.socket().getLocalPort() + ", public key " + vms.publicKey);
        Thread.currentThread().join();
    }

    @Override
    public void close() throws IOException {
        running = false;
        data.close();
        ssl.close();
    }

    private interface Handler {
        /** Answers one message, or returns null to close the connection. */
        byte[] answer(JsonNode message) throws Exception;
    }

    private void listen(ServerSocketChannel server, Handler handler) {
        Daemon.start(() -> {
            while (running) {
                SocketChannel channel = server.accept();
                Daemon.start(() -> {
                    try (channel) {
                        byte[] frame;
                        while ((frame = BC_Encoder.DecodeTcp(channel)) != null) {
                            byte[] answer = handler.answer(JSON.readTree(frame));
                            if (answer == null) {
                                return;
                            }
                            channel.write(ByteBuffer.wrap(BC_Encoder.Encode(answer)));
                        }
                    }
                }, () -> running);
            }
        }, () -> running);
    }

    /** An SSL_Message as the client reads it. */
    private static byte[] message(int mType, byte[] body) throws IOException {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("IsEncrypted", SSL.encrypted);
        message.put("MType", mType);
        message.put("Data", body);
        message.put("Nonce", "");
        message.put("Code", SSL.success);
        return JSON.writeValueAsBytes(message);
    }

    /** The setup message carries the client's key and secret, encrypted with our public key. */
    private byte[] setup(JsonNode message) throws Exception {
        JsonNode setup;
        try {
            setup = JSON.readTree(privateKey.decrypt(message.get("Data").binaryValue()));
        } catch (Exception e) {
            return null; // not encrypted with our key: refused
        }
        String secretKey = setup.get("Secretkey").asText();
        secretKeys.put(setup.get("Nonce").asText(), secretKey);
        byte[] resp = JSON.writeValueAsBytes(Map.of("Code", SSL.success));
        return message(SSL.resp, BC_KeyManager.SM4Encrypt(secretKey, resp));
    }

    private byte[] request(JsonNode message) throws Exception {
        String secretKey = secretKeys.get(message.get("Nonce").asText());
        if (secretKey == null) {
            return null;
        }
        JsonNode request = JSON.readTree(BC_KeyManager.SM4Decrypt(secretKey, message.get("Data").binaryValue()));
        JsonNode params = JSON.readTree(request.get("Params").binaryValue());
        Map<String, Object> response = new LinkedHashMap<>();
        String command = request.get("Type").asText() + "/" + request.get("Command").asText();
        try {
            response.put("Data", switch (command) {
                case "user/register" -> register(params);
                case "user/login" -> login(params);
                case "vpn/getVpnServerInfoByUserName" -> vpnServers(params);
                default -> throw new IllegalArgumentException("unknown request " + command);
            });
            response.put("Code", 200);
            response.put("Msg", "ok");
        } catch (IllegalArgumentException e) {
            response.put("Code", 400);
            response.put("Msg", e.getMessage());
        }
        return message(SSL.normal, BC_KeyManager.SM4Encrypt(secretKey, JSON.writeValueAsBytes(response)));
    }

    private static String text(JsonNode params, String field) {
        JsonNode value = params.get(field);
        if (value == null || value.isNull() || value.asText().isEmpty()) {
            throw new IllegalArgumentException(field + " is missing");
        }
        return value.asText();
    }

    private static void checkSignature(PublicKeyInterface key, String name, JsonNode params) throws IOException {
        if (!key.verify(name.getBytes(StandardCharsets.UTF_8), params.get("Signature").binaryValue())) {
            throw new IllegalArgumentException("signature does not verify");
        }
    }

    private byte[] register(JsonNode params) throws Exception {
        String name = text(params, "Name");
        String password = text(params, "Password");
        SM2PublicKey key = new SM2PublicKey();
        if (!key.setBytes(text(params, "Pubkey").getBytes(StandardCharsets.UTF_8))) {
            throw new IllegalArgumentException("bad public key");
        }
        checkSignature(key, name, params);
        if (users.putIfAbsent(name, password) != null) {
            throw new IllegalArgumentException("user " + name + " already exists");
        }
        long now = System.currentTimeMillis();
        Certificate cert = new Certificate(CertUtils.VERSION1, now, key, null, Common.SM3withSM2, Common.SM2, "/" + name, ISSUER,
                now, now + 365L * 24 * 3600 * 1000, Common.ContentCommitment, false, now);
        CertUtils.signCert(cert, privateKey);
        return CertUtils.toPem(cert, certPasswd, Common.SM4ECB).getBytes(StandardCharsets.UTF_8);
    }

    private byte[] login(JsonNode params) throws Exception {
        String name = text(params, "Name");
        if (!text(params, "Password").equals(users.get(name))) {
            throw new IllegalArgumentException("wrong user name or password");
        }
        Certificate cert;
        try {
            cert = CertUtils.fromPem(text(params, "Certificate"), certPasswd, Common.SM4ECB);
        } catch (Exception e) {
            throw new IllegalArgumentException("certificate does not decode");
        }
        if (!("/" + name).equals(cert.getIssueTo()) || !CertUtils.verifyCert(issuer, cert)) {
            throw new IllegalArgumentException("certificate is not ours");
        }
        checkSignature(cert.getPublicKey(), name, params);
        return new byte[0];
    }

    private byte[] vpnServers(JsonNode params) throws IOException {
        if (!users.containsKey(text(params, "Name"))) {
            throw new IllegalArgumentException("unknown user");
        }
        return Files.readAllBytes(Paths.get(DIR + "vpn-servers.json"));
    }
}
