/*
 * Caches the Block produced by encoding an IEncodingAble with a two-pass Encoder run, so repeated
 * calls reuse the first valid result.
 */
package encoding;

import component.ComponentException;

import mgmt.MgmtException;

import packet.PacketException;

public class SelfEncodingBase {
    private Block rawBlock;

    public Block getRawBlock(){
        return rawBlock;
    }

    /**
     * Once a valid block is cached, it is returned as is, even if the object has changed since.
     * When encoding fails, null is returned and nothing is cached.
     */
    public Block selfWireEncode(IEncodingAble iEncodingAble) throws EncoderException, BlockException,
            ComponentException, PacketException, MgmtException {

        if(rawBlock!=null&&rawBlock.isValid())
            return rawBlock;
        Block block=easyEncoder(iEncodingAble);
        if(block==null)
            return null;
        else {
            rawBlock=block;
            return block;
        }

    }

    /**
     * The first pass only measures, and the second writes into a buffer of exactly that size, so
     * both passes must produce the same bytes. The result is parsed back with length checking on.
     */
    private Block easyEncoder(IEncodingAble iEncodingAble) throws PacketException, ComponentException, EncoderException, BlockException, MgmtException {
        Encoder encoder = new Encoder();

        // first pass only measures the encoded length
        encoder.estimatorReset();

        int targetLen = iEncodingAble.wireEncode(encoder);

        if (targetLen <= 0)
            return null;

        if (!encoder.encoderReset(new SizeT(targetLen), new SizeT(0)))
            return null;

        targetLen = iEncodingAble.wireEncode(encoder);
        if (targetLen <= 0)
            return null;

        byte[] buffer = encoder.getBuffer();
        if (null == buffer || 0 == buffer.length)
        {
            return null;
        }

        return Block.createBlockByBuffer(buffer, true);
    }
}
