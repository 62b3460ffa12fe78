/*
 * JSON body of a handshake reply, which carries only the status code.
 */
package VelviRix.TCPNet;

import VelviRix.TCPNet.Message.BaseStruct;

class SSL_RespMessage extends BaseStruct {
    public int Code;
}
