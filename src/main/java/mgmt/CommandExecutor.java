/*
 * Runs one management command by sending an Interest through a WelmeTor and turning the single
 * reply into a ControlResponse. init must be called first; it sets the command and the forwarder
 * and resets lifetime, TTL and autoShutdown, after which the setters and an optional KeyChain
 * adjust the request. start builds the command Interest, named topPrefix/module/action and signed
 * when a KeyChain is present, then appends the parameters, sends it and waits one lifetime for a
 * packet. It then branches on Data, Nack or timeout. A Data reply goes to onReceiveFirstMetaData,
 * which fetches every slice of a sliced response in turn and concatenates them. When autoShutdown
 * is true, the WelmeTor is shut down before start returns.
 */
package mgmt;

import common.LoggerHelper;

import component.ComponentException;
import component.Identifier;
import component.NackHeader;

import encoding.BlockException;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.SelfEncodingBase;
import encoding.SizeT;
import encoding.TLV;
import encoding.VlInt;

import java.util.Arrays;

import welmetor.WelmeTor;
import welmetor.WelmeTorException;

import packet.Data;
import packet.Interest;
import packet.MINPacket;
import packet.Nack;
import packet.PacketException;
import packet.PacketTypeHelper;

import security.KeyChain;

import util.BytesBuffer;
import util.JSONHelper;
import util.JSONHelperException;

public class CommandExecutor {

    /**
     * Also the wait used for every fragment reply in onReceiveFirstMetaData, not only the
     * Interest's own lifetime.
     */
    public static final int defaultInterestLifetime = 4000; // 默认4秒
    /**
     * Hop limit written into the command Interest and into every fragment Interest.
     */
    public static final int defaultTTL = 64;
    public IControlCommand command;
    public long interestLifeTime;
    public long ttl;
    public WelmeTor welmeTor;
    public KeyChain keyChain;
    /**
     * When true, start shuts the WelmeTor down after building the response, and returns null if
     * that shutdown reports failure.
     */
    public boolean autoShutdown;

    /**
     * Resets lifetime, TTL and autoShutdown to their defaults, so setters for those called before
     * init are lost; keyChain is not touched.
     */
    public void init( IControlCommand command, WelmeTor welmeTor) {
        this.command = command;
        this.interestLifeTime = defaultInterestLifetime;
        this.ttl = defaultTTL;
        this.welmeTor = welmeTor;
        this.autoShutdown = false;
    }

    public KeyChain getKeyChain() {
        return keyChain;
    }

    public void setKeyChain(KeyChain keyChain) {
        this.keyChain = keyChain;
    }

    public long getInterestLifeTime() {
        return interestLifeTime;
    }

    public void setInterestLifeTime(long interestLifeTime) {
        this.interestLifeTime = interestLifeTime;
    }

    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public boolean isAutoShutdown() {
        return autoShutdown;
    }

    public void setAutoShutdown(boolean autoShutdown) {
        this.autoShutdown = autoShutdown;
    }

    /**
     * Its result decides, in start, whether the response or null is returned when autoShutdown is
     * on.
     */
    public boolean shutdown() {
        return this.welmeTor.shutDown();
    }

    /**
     * Parameters are not added here; start and the fragment loop append them to the returned
     * Interest themselves. Any exception, including one from signing, is rethrown as
     * MgmtException.
     */
    public Interest newCommandInterest() throws MgmtException {
        try {
            Interest interest = new Interest();
            Identifier identifier = new Identifier(this.buildPrefix(this.command));
            interest.setName(identifier);
            interest.ttl.setTtl(this.ttl);
            interest.interestLifeTime.setInterestLifeTime(this.interestLifeTime);
            interest.isCommandInterest = true;
            // Without a KeyChain the command goes out unsigned.
            if (null != this.keyChain) {
                this.keyChain.signInterest(interest);
            }
            Encoder encoder = new Encoder();
            if (!encoder.encoderReset(new SizeT(Encoder.MaxPacketSize), new SizeT(0))) {
                System.out.println("fucking test");
            }
            interest.wireEncode(encoder);
            byte[] buf = encoder.getBuffer();
            System.out.println("CommandExecutor-构造的兴趣包的最终形态: "+Arrays.toString(buf));
            return interest;
        } catch (Exception e) {
            throw new MgmtException("CommandExecutor.newCommandInterest: " + e.getMessage());
        }
    }

    /**
     * The Data payload is JSON that maps onto ControlResponse; a payload that fails to parse gives
     * null rather than an exception. Success and any code other than Continue are returned as
     * parsed. Continue means the Meta block gives SliceNum and Version for fetching the real
     * content.
     */
    private ControlResponse onReceiveFirstMetaData(Data data) throws MgmtException {
        try {
            ControlResponse controlResponse = new ControlResponse();
            try {
                controlResponse = (ControlResponse) JSONHelper.parseJsonToClass(data.payload.getValue(), controlResponse);
            }catch (JSONHelperException e) {
                LoggerHelper.severe("parse mgmt_data fail!the err is: "+e.getMessage());
                return null;
            }
            switch (controlResponse.code) {
                case ControlResponse.ControlResponseCodeSuccess:
                    return controlResponse;
                case ControlResponse.ControlResponseCodeContinue:
                    // the response is sliced: fetch every fragment and join the content
                    BytesBuffer bytesBuilder = new BytesBuffer();
                    ControlResponseMeta metaData = controlResponse.getMeta();
                    // Fragments are requested strictly one after another, each awaited before the
                    // next; for example, SliceNum 3 asks for fragments 0, 1 and 2 in that order.
                    int m = (int) metaData.SliceNum;
                    for (int i = 0; i < m; i++) {
                        // Each fragment name repeats the full command name and parameters, then
                        // adds version and fragment number, which is the layout
                        // CommandBase.parseControlParameters reads at len - 3.
                        Interest tempInterest = newCommandInterest();
                        if (null != this.command.getParameters()) {
                            if (!tempInterest.appendCommandParameters(this.command.getParameters())) {
                                return null;
                            }
                        }
                        Identifier tempIdentifier = tempInterest.getName();
                        tempIdentifier.appendVersionNumber(metaData.Version);
                        tempIdentifier.appendFragmentNumber(i);
                        tempInterest.ttl.setTtl(this.ttl);
                        tempInterest.interestLifeTime.setInterestLifeTime(this.interestLifeTime);
                        // Any failure in the loop discards the fragments gathered so far and
                        // returns the response reused with a CommonError code and message.
                        if (!welmeTor.sendInterest(tempInterest)) {
                            controlResponse.code = ControlResponse.ControlResponseCodeCommonError;
                            controlResponse.msg = "Send Interest failed!";
                            return controlResponse;
                        }
                        MINPacket newPacket = welmeTor.receivePacket(this.interestLifeTime);
                        if (null == newPacket) {
                            controlResponse.code = ControlResponse.ControlResponseCodeCommonError;
                            controlResponse.msg = "Request timeout!";
                            return controlResponse;
                        }
                        if (PacketTypeHelper.isData(newPacket)) {
                            // The payload is taken straight from the raw packet's TlvPayload
                            // block, without converting the packet to a Data object.
                            bytesBuilder.put(newPacket.readOnlyField.getBlockByType(new VlInt(TLV.TlvPayload)).getValue());
                        } else {
                            controlResponse.code = ControlResponse.ControlResponseCodeCommonError;
                            controlResponse.msg = "Receive other packet（not Data），Unexpected behavior！";
                            return controlResponse;
                        }
                    }
                    // The joined bytes replace the Continue response; with SliceNum 0 the loop
                    // never runs and the bytes are empty.
                    controlResponse.code = ControlResponse.ControlResponseCodeSuccess;
                    controlResponse.msg = "";
                    controlResponse.setBytes(bytesBuilder.byteArray());
                    return controlResponse;
                default:
                    return controlResponse;
            }
        }catch (MgmtException | WelmeTorException | ComponentException e) {
            throw new MgmtException("CommandExecutor.onReceiveFirstMetaData: "+e.getMessage());
        }
    }


    /**
     * Returns null, instead of a response, when parameter appending fails, sending fails, a Data
     * or Nack cannot be built from the packet, or an auto shutdown fails. A timeout, a Nack or an
     * unexpected packet type yields a CommonError response. MgmtException wraps the listed checked
     * exceptions.
     */
    public ControlResponse start() throws MgmtException {
        try {
            Interest commandInterest = newCommandInterest();
            if (null == commandInterest) {
                return null;
            }
            if (null != this.command.getParameters()) {
                if (!commandInterest.appendCommandParameters(this.command.getParameters())) {
                    return null;
                }
            }
            ControlResponse controlResponse = new ControlResponse();
            // The encodings in this block only feed printed output; their errors are printed and
            // do not stop the send.
            try {
                System.out.println("旧的输出【最最终形态】: " + Arrays.toString(new SelfEncodingBase().selfWireEncode(commandInterest).getRaw()));
                Encoder encoder = new Encoder();
                if (!encoder.encoderReset(new SizeT(Encoder.MaxPacketSize), new SizeT(0))) {
                    System.out.println("fucking test");
                }
                commandInterest.wireEncode(encoder);
                byte[] buf = encoder.getBuffer();
                System.out.println("新的输出【最最终形态】: " + Arrays.toString(buf));

            }catch (EncoderException | BlockException e)
            {
                e.printStackTrace();
            }

            if (!welmeTor.sendInterest(commandInterest)) {
                return null;
            }
            // Waits once for the Interest's own lifetime, and whatever single packet arrives first
            // is treated as the reply.
            MINPacket minPacket = welmeTor.receivePacket(commandInterest.interestLifeTime.getInterestLifeTime());
            try {
                if (null != minPacket) {
                    System.out.println("收到的注册应答包："+Arrays.toString(new SelfEncodingBase().selfWireEncode(minPacket).getRaw()));
                }
            }catch (EncoderException | BlockException e)
            {
                e.printStackTrace();
            }

            if (null == minPacket) {
                controlResponse.code = ControlResponse.ControlResponseCodeCommonError;
                controlResponse.msg = "Request timeout!";
            } else if (PacketTypeHelper.isData(minPacket)) {
                Data data = (new Data()).createDataByMINPacket(minPacket);
                if (null == data) {
                    return null;
                }
                // May perform further send and receive rounds for slices, and may return null when
                // the payload is not valid JSON.
                controlResponse = onReceiveFirstMetaData(data);
            } else if (PacketTypeHelper.isNack(minPacket)) {
                Nack nack = (new Nack()).createNackByMINPacket(minPacket);
                if (null == nack) {
                    return null;
                }
                controlResponse.code = ControlResponse.ControlResponseCodeCommonError;
                controlResponse.msg = "Request failed, receive nack => " + NackHeader.getNackReasonString(nack.getNackReason());
            } else {
                controlResponse.code = ControlResponse.ControlResponseCodeCommonError;
                controlResponse.msg = "Receive one other type packet, Unexpected behavior!";
            }
            // Without autoShutdown the WelmeTor stays open for further commands.
            if (!this.autoShutdown) {
                return controlResponse;
            }
            if (this.shutdown()) {
                return controlResponse;
            }
            return null;
        }catch (MgmtException | ComponentException | WelmeTorException | PacketException e) {
            throw new MgmtException("CommandExecutor.start: "+e.getMessage());
        }
    }

    /**
     * Example: topPrefix "/ctl", module "fib-mgmt", action "add" gives "/ctl/fib-mgmt/add";
     * topPrefix is used as given, so it supplies any leading slash.
     */
    public String buildPrefix(IControlCommand command) {
        return command.getTopPrefix() + "/" + command.getModuleName() + "/" + command.getAction();
    }
}
