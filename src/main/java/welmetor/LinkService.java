/*
 * Wraps encoded packets in LpPacket fragments for an ITransport, and decodes received LpPacket
 * payloads back into MINPacket. init must run before any send: it stores the MTU and measures the
 * LpPacket header overhead that sendByteBuffer subtracts when sizing fragments. Each send method
 * encodes its packet into a buffer of Encoder.MaxPacketSize, then sendByteBuffer slices it. Every
 * slice carries the shared lpPacketId, the fragment count and its sequence number, and the id
 * advances once all slices are sent. Receiving reads one LpPacket and decodes its payload as a
 * single MINPacket.
 */
package welmetor;

import component.LpPacketFragmentId;
import component.LpPacketFragmentNum;
import component.LpPacketFragmentSeq;

import encoding.Block;
import encoding.BlockException;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.SizeT;

import packet.CPacket;
import packet.Data;
import packet.Interest;
import packet.LpPacket;
import packet.MINPacket;
import packet.PacketException;

import util.ByteHelper;

public class LinkService {

    /**
     * Extra room given to the encoder in calculateLpPacketHeadSize, so a full-size value plus the
     * header fits in one encode.
     */
    private final int LpPacketHeaderMaxSize = 1000;

    /**
     * Transport Layer
     */
    public ITransport transport;

    /**
     * The WelmeTor init methods replace this default instance with the owning WelmeTor.
     */
    public WelmeTor welmeTor = new WelmeTor();

    /**
     * Maximum bytes per link frame; together with lpPacketHeadSize it fixes the payload size of
     * each fragment.
     */
    public int mtu;
    public int lpPacketHeadSize;

    // default 0
    public long lpPacketId;

    /**
     * Measures header overhead by encoding a sample LpPacket whose three fragment fields all hold
     * the largest long and whose value is a full Encoder.MaxPacketSize buffer. Subtracting that
     * buffer length from the encoded size leaves the header and value framing.
     */
    private void calculateLpPacketHeadSize() throws WelmeTorException {
        try {
            LpPacket lpPacket = new LpPacket();

            lpPacket.lpPacketHeader.setLpPacketFragmentId(new LpPacketFragmentId(Long.MAX_VALUE));
            lpPacket.lpPacketHeader.setLpPacketFragmentSeq(new LpPacketFragmentSeq(Long.MAX_VALUE));
            lpPacket.lpPacketHeader.setLpPacketFragmentNum(new LpPacketFragmentNum(Long.MAX_VALUE));

            // Encoder.MaxPacketSize bytes, the same capacity the send methods reserve for one
            // encoded packet.
            byte[] buf = new byte[Encoder.MaxPacketSize];
            lpPacket.setValue(buf);
            Encoder encoder = new Encoder();
            if (!encoder.encoderReset(new SizeT(Encoder.MaxPacketSize + LpPacketHeaderMaxSize), new SizeT(0))) {
                throw new WelmeTorException("LinkService.calculateLpPacketHeadSize: encoderReset error");
            }

            lpPacketHeadSize = lpPacket.wireEncode(encoder);
            lpPacketHeadSize -= Encoder.MaxPacketSize;
        } catch (EncoderException | PacketException e) {
            throw new WelmeTorException("LinkService.calculateLpPacketHeadSize: " + e.getMessage());
        }
    }

    public void init(int mtu) throws WelmeTorException {
        this.mtu = mtu;
        calculateLpPacketHeadSize();
        // Fragment ids restart at zero on each init.
        lpPacketId = 0;
    }

    /**
     * Decodes the payload of one LpPacket as a complete MINPacket. Returns null when wireDecode
     * reports failure; block and packet exceptions become WelmeTorException.
     */
    private MINPacket getMINPacketFromLpPacket(LpPacket lpPacket) throws WelmeTorException {
        try {
            /**
             * Fragment reassembly, still not implemented
             */


            byte[] payload = lpPacket.payload.getValue();
            Block block = new Block(payload, true);
            MINPacket minPacket = new MINPacket();
            if (minPacket.wireDecode(block)) {
                return minPacket;
            }
            return null;
        } catch (BlockException | PacketException e) {
            throw new WelmeTorException("LinkService.getMINPacketFromLpPacket: " + e.getMessage());
        }
    }

    public MINPacket receivePacket() throws WelmeTorException {
        // error see ITransport
        LpPacket lpPacket = transport.receive();
        // null at the end of the stream, passed on to the caller
        if (lpPacket == null) {
            return null;
        }

        return getMINPacketFromLpPacket(lpPacket);
    }

    /**
     * Copies the first bufLen bytes into a new array so the value holds exactly the fragment. It
     * then sets id, count and sequence, and returns the transport's send result.
     */
    private boolean sendFragment(byte[] buf, int bufLen, long fragmentId, long fragmentNum, long fragmentSeq) throws WelmeTorException {
        try {
            LpPacket lpPacket = new LpPacket();
            lpPacket.setId(fragmentId);
            lpPacket.setFragmentNum(fragmentNum);
            lpPacket.setFragmentSeq(fragmentSeq);

            byte[] nbuf = ByteHelper.getLenBytes(buf, 0, bufLen);
            lpPacket.setValue(nbuf);

            return transport.send(lpPacket);
        } catch (WelmeTorException e) {
            throw new WelmeTorException("LinkService.sendFragment: " + e.getMessage());
        }
    }

    private boolean sendByteBuffer(byte[] buf, int bufLen) throws WelmeTorException {
        try {
            // mtu - lpPacketHeadSize - value head and length overhead
            int fragmentLen = mtu - lpPacketHeadSize - 10;
            int startIndex = 0;
            long fragmentSeq = 0;

            // Worked example: with mtu 9000 and a head size of 40, fragmentLen is 8950. A
            // 20000-byte buffer gives 20000 / 8950 = 2 with remainder 2100, so fragmentNum is 3.
            long fragmentNum = bufLen / fragmentLen;
            if (bufLen % fragmentLen != 0) {
                fragmentNum++;
            }

            // Each pass sends one slice, and the last is shortened to what remains: the example
            // above sends 8950, 8950 and 2100 bytes with sequences 0, 1 and 2. A zero bufLen sends
            // nothing but still advances the id.
            while (startIndex < bufLen) {
                if (fragmentLen > bufLen - startIndex) {
                    fragmentLen = bufLen - startIndex;
                }
                byte[] nbuf = ByteHelper.getLenBytes(buf, startIndex, fragmentLen);
                if (!sendFragment(nbuf, fragmentLen, lpPacketId, fragmentNum, fragmentSeq)) {
                    // Stops at the first fragment the transport refuses; lpPacketId is then left
                    // unchanged and the next packet gets the same id.
                    return false;
                }

                startIndex += fragmentLen;
                fragmentSeq++;
            }

            // Advanced only after the last fragment, so all fragments of one packet share the id.
            lpPacketId++;

            return true;
        } catch (WelmeTorException e) {
            throw new WelmeTorException("LinkService.sendByteBuffer: " + e.getMessage());
        }
    }

    /**
     * Returns false if the encoder cannot be reset. Encoding and transport errors are rethrown as
     * WelmeTorException.
     */
    public boolean sendInterest(Interest interest) throws WelmeTorException {
        try {
            Encoder encoder = new Encoder();
            if (!encoder.encoderReset(new SizeT(Encoder.MaxPacketSize), new SizeT(0))) {
                return false;
            }

            // wireEncode returns the encoded length, and sendByteBuffer sends that many bytes from
            // the start of getBuffer.
            int bufLen = interest.wireEncode(encoder);
            byte[] buf = encoder.getBuffer();

            return sendByteBuffer(buf, bufLen);
        } catch (EncoderException | PacketException | WelmeTorException e) {
            throw new WelmeTorException("LinkService.sendInterest: " + e.getMessage());
        }
    }

    /**
     * Same steps as sendInterest: reset an Encoder.MaxPacketSize encoder, returning false if that
     * fails, then encode and fragment.
     */
    public boolean sendData(Data data) throws WelmeTorException {
        try {
            Encoder encoder = new Encoder();
            if (!encoder.encoderReset(new SizeT(Encoder.MaxPacketSize), new SizeT(0))) {
                return false;
            }

            int bufLen = data.wireEncode(encoder);
            byte[] buf = encoder.getBuffer();

            return sendByteBuffer(buf, bufLen);
        } catch (EncoderException | PacketException | WelmeTorException e) {
            throw new WelmeTorException("LinkService.sendData: " + e.getMessage());
        }
    }

    /**
     * Same steps as sendInterest, applied to a CPacket.
     */
    public boolean sendCPacket(CPacket cPacket) throws WelmeTorException {
        try {
            Encoder encoder = new Encoder();
            if (!encoder.encoderReset(new SizeT(Encoder.MaxPacketSize), new SizeT(0))) {
                return false;
            }

            int bufLen = cPacket.wireEncode(encoder);
            byte[] buf = encoder.getBuffer();

            return sendByteBuffer(buf, bufLen);
        } catch (EncoderException | PacketException | WelmeTorException e) {
            throw new WelmeTorException("LinkService.sendCPacket: " + e.getMessage());
        }
    }

    /**
     * Same steps as sendInterest, for an already built MINPacket; WelmeTor.sendPacket uses it.
     */
    public boolean sendMINPacket(MINPacket minPacket) throws WelmeTorException {
        try {
            Encoder encoder = new Encoder();
            if (!encoder.encoderReset(new SizeT(Encoder.MaxPacketSize), new SizeT(0))) {
                return false;
            }

            int bufLen = minPacket.wireEncode(encoder);
            byte[] buf = encoder.getBuffer();

            return sendByteBuffer(buf, bufLen);
        } catch (EncoderException | PacketException | WelmeTorException e) {
            throw new WelmeTorException("LinkService.sendMINPacket: " + e.getMessage());
        }
    }

    /**
     * Prints the three values that govern fragmenting and fragment ids.
     */
    public void printSelf() {
        System.out.println("lpPacketHeadSize: " + lpPacketHeadSize);
        System.out.println("mtu: " + mtu);
        System.out.println("lpPacketId: " + lpPacketId);
    }
}
