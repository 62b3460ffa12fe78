/*
 * JSON body of a handshake request: the client public key and the symmetric key.
 */
package VelviRix.TCPNet;

import VelviRix.TCPNet.Message.BaseStruct;

class SSL_SetupMessage extends BaseStruct {
    public String Nonce;
    public String Secretkey;
}
