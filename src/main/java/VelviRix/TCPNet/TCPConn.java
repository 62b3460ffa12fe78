/*
 * Implements Conn over one SocketChannel. BC_Encoder.DecodeTcp decodes incoming frames, and
 * SSL.sslDePacket unwraps them from SSL_Message envelopes. Outgoing payloads are wrapped into
 * envelopes, SM4-encrypted with secretKey when isEncrypt is set, and sent through writeV2, which
 * applies BC_Encoder.Encode. readSSL serves only the handshake in SSL.sslSetup and returns the
 * resp data as it arrives. On the server side (role 0), encryption switches on after a successful
 * read; on the client side (role 1), encrypted writes attach the public key as Nonce.
 */
package VelviRix.TCPNet;

import VelviRix.Encoding.BC_Encoder;
import VelviRix.Security.BC_KeyManager;
import util.ByteHelper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class TCPConn implements Conn{
    public SocketChannel socketChannel;
    public boolean isEncrypt; // 是否加密传输
    public BC_KeyManager key;
    public BC_KeyManager serverKey;
    public String secretKey; // 从第一个TCP信道的ssl数据中设置secretKey，辅助第二个信道使用
    public int role; // 0服务器，1客户端

    /**
     * Leaves every field at its default: no channel, isEncrypt false and secretKey null.
     */
    public TCPConn(){

    }

    /**
     * Starts unencrypted with no serverKey or secretKey; TCPNet uses this form for the handshake
     * channel.
     */
    public TCPConn(SocketChannel socket, BC_KeyManager key, int role){
        this.socketChannel = socket;
        this.key = key;
        this.role =role;
    }
    public TCPConn(SocketChannel socket, BC_KeyManager key, BC_KeyManager serverKey, boolean isEncrypt, String secretKey, int role){
        this.socketChannel = socket;
        this.key = key;
        this.serverKey = serverKey;
        this.isEncrypt = isEncrypt;
        this.secretKey = secretKey;
        this.role = role;
    }

    /**
     * Same as the six-argument form, except that isEncrypt is always true.
     */
    public TCPConn(SocketChannel socket, BC_KeyManager key, BC_KeyManager serverKey, String secretKey, int role){
        this.socketChannel = socket;
        this.key = key;
        this.serverKey = serverKey;
        this.isEncrypt = true;
        this.secretKey = secretKey;
        this.role = role;
    }
    public byte[] read(){

        // Returns null if the frame cannot be decoded or if the envelope gives no payload in slot
        // 3.
        byte[] data = BC_Encoder.DecodeTcp(socketChannel);
        if (data == null){
            System.out.println("Error read normal message failed...");
            return null;
        }

        ArrayList res = SSL.sslDePacket(data, this.role, this.secretKey);

        if (res.get(3)==null) {
            System.out.println("read error: ssl depacket");
            return null;
        }

        // 服务器端：开启加密并记录解包得到的密钥
        if (this.role == 0)  // 服务器端
        {
            // Slot 0 echoes the key passed in, so this keeps the key already held. From then on
            // every writeV1 encrypts, even after a plain incoming message.
            this.isEncrypt = true;
            this.secretKey = (String) res.get(0);
        }

        return (byte[]) res.get(3);
    }

    public byte[] readSSL(){
        byte[] data = BC_Encoder.DecodeTcp(socketChannel);
        if (data == null){
            System.out.println("SSL received message, but decode failed...");
            return null;
        }

        SSL_Message req = new SSL_Message();
        req.unJson(data, req);

        System.out.println("readssl mtype: "+req.MType);
        System.out.println("readssl data: "+(req.Data == null ? null : new String(req.Data)));


        // Only a resp envelope yields data; setup, normal or unknown types return null, and the
        // data is returned without decryption.
        if (req.MType == SSL.setup){
            System.out.println("readSSL error: mtype==setup");
            return null;
        }else if(req.MType == SSL.resp){
            return req.Data;
        }
        return null;
    }


    /**
     * The result reports only whether writeV2 succeeded, so an error envelope sent with code 500
     * still returns true.
     */
    public boolean writeV1(byte[] data){
        SSL_Message mes = new SSL_Message();

        // Plain path: the payload goes as-is in an envelope marked not_encrypted, with code 200.
        if (!this.isEncrypt) {
            mes.IsEncrypted = SSL.not_encrypted;
            mes.Data = data;
            mes.MType = SSL.normal;
            mes.Code = SSL.success;

            try {
                return writeV2(mes.toJson().getBytes(StandardCharsets.UTF_8));
            } catch (IllegalAccessException e) {
                System.out.println("writev1 error: write v2 1");
                return false;
            }
        }

        mes.IsEncrypted = SSL.encrypted;
        mes.MType = SSL.normal;
        // With encryption on, secretKey must be non-null. An empty key sends an envelope flagged
        // encrypted, with no data and code 500.
        if (this.secretKey.equals("")){
            mes.Code = SSL.server_error;
            try {
                return writeV2(mes.toJson().getBytes(StandardCharsets.UTF_8));
            } catch (IllegalAccessException e) {
                System.out.println("writev1 error: write v2 2 SSL depacket failed, the secretKey doesn't exist");
                return false;
            }
        }

        byte[] ans = null;
        try {
            ans = BC_KeyManager.SM4Encrypt(this.secretKey, data);
        } catch (NoSuchPaddingException | NoSuchProviderException | InvalidKeyException | BadPaddingException | NoSuchAlgorithmException | IllegalBlockSizeException e) {
            e.printStackTrace();
            // Encryption failures reach the peer the same way, as code 500 with no data.
            mes.Code = SSL.server_error;
            try {
                return writeV2(mes.toJson().getBytes(StandardCharsets.UTF_8));
            } catch (IllegalAccessException ee) {
                System.out.println("writev1 error: write v2 3 "+ee.getMessage());
                return false;
            }
        }
        if (ans == null){
            mes.Code = SSL.server_error;
            try {
                return writeV2(mes.toJson().getBytes(StandardCharsets.UTF_8));
            } catch (IllegalAccessException e) {
                System.out.println("writev1 error: write v2 4 SSL depacket failed, the secretKey can't use to decrypt the data "+e.getMessage());
                return false;
            }
        }

        mes.Data = ans;
        // Only the client side (role 1) attaches its public key as Nonce.
        if (this.role == 1){
            mes.Nonce = this.key.GetPubkey();
        }
        mes.Code = SSL.success;
        try {
            return writeV2(mes.toJson().getBytes(StandardCharsets.UTF_8));
        } catch (IllegalAccessException e) {
            System.out.println("writev1 error: write v2 5 "+e.getMessage());
            return false;
        }
    }


    /**
     * Sends one encoded frame with a single write call and returns true when that call wrote at
     * least one byte, so a partial write also counts as success.
     */
    public boolean writeV2(byte[] data){
        byte[] newdata = BC_Encoder.Encode(data);

        // The first four bytes of the encoded frame are read as an unsigned 32-bit number and used
        // only for logging.
        byte[] a = ByteHelper.getLenBytes(newdata, 0, 4);

        System.out.println("newdata: "+ByteHelper.uint32ToLong(a));

        System.out.println("newdata: "+newdata.length + " ,"+new String(newdata));

        try {
            // An unconnected channel is reconnected to its own remote address before writing.
            if (!socketChannel.isConnected()) {
                System.out.println("writeV2-重新连接: "+socketChannel.getRemoteAddress());
                socketChannel.connect(socketChannel.getRemoteAddress());
            }

            int len  = socketChannel.write(ByteBuffer.wrap(newdata));

            System.out.println("write len: "+newdata.length);
            if (len > 0){
                return true;
            }
            return false;
        } catch (IOException e) {
            // I/O errors here are not logged; they only make the method return false.
            return false;
        }
    }

    /**
     * Returns null instead of throwing when the address cannot be read.
     */
    public String getRemote(){
        try {
            return this.socketChannel.getRemoteAddress().toString();
        } catch (IOException e) {
            System.out.println("get remote error: "+e.getMessage());
            return null;
        }
    }

    /**
     * Errors on close are logged and swallowed.
     */
    public void close(){
        try {
            this.socketChannel.close();
        } catch (IOException e) {
            System.out.println("channel close error: "+e.getMessage());
        }
    }

    public SocketChannel getConn(){
        return this.socketChannel;
    }
}
