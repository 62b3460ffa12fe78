/*
 * JSON envelope for every frame: encryption flag, message type, payload, sender public key and
 * status code.
 */
package VelviRix.TCPNet;

import VelviRix.TCPNet.Message.BaseStruct;

class SSL_Message extends BaseStruct {
    public int IsEncrypted = SSL.encrypted;  // 0 加密，1非加密
    public int MType = SSL.normal;  // 0 普通，1setup，2resp

    public byte[] Data;  // 消息数据

    public String Nonce="";  // 发送方公钥
    public int Code=0;
}
