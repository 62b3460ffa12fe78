/*
 * Builds and parses Interest packets on top of a generic MINPacket container. Encoding runs
 * fillDataToFields, which turns the Interest's typed components into blocks in the container's
 * mutable, read-only and identifier fields. It then picks the packet type from isCommandInterest
 * and hands the container to MINPacket.wireEncode. Decoding runs the other way:
 * MINPacket.wireDecode splits the wire block into those fields, and extraDataFromFields decodes
 * each known block back into the components and the name. The minPacket field is the state both
 * paths share, so its fields must be filled before it is encoded.
 */
package packet;

import component.CanBePrefix;
import component.ComponentException;
import component.CongestionMark;
import component.HopLimit;
import component.Identifier;
import component.IdentifierWrapper;
import component.IncomingWelmeTorId;
import component.InterestLifeTime;
import component.MustBeRefresh;
import component.NackHeader;
import component.Nonce;
import component.Payload;
import component.TTL;

import encoding.Block;
import encoding.BlockException;
import encoding.ElementContainer;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.SelfEncodingBase;
import encoding.TLV;
import encoding.VlInt;
import encoding.VlIntException;

import mgmt.ControlParameters;
import mgmt.MgmtException;

// ===================
//  Interest Packet
// ===================
/**
 * <Interest> ::= packetType + MINPacket
 */

public class Interest implements InteractWithField, IEncodingAble {
    /**
     * Container that fillDataToFields writes into and extraDataFromFields reads from; its
     * identifier, read-only and mutable fields are cleared and rebuilt on every encode, while its
     * signature field is left as it is.
     */
    public MINPacket minPacket = new MINPacket();

    public CanBePrefix canBePrefix = new CanBePrefix();
    public MustBeRefresh mustBeRefresh = new MustBeRefresh();
    public InterestLifeTime interestLifeTime = new InterestLifeTime();
    public Nonce nonce = new Nonce();
    public HopLimit hopLimit = new HopLimit();
    public Payload payload = new Payload();
    public CongestionMark congestionMark = new CongestionMark();
    public TTL ttl = new TTL();
    public NackHeader nackHeader = new NackHeader();
    public IncomingWelmeTorId incomingWelmeTorId = new IncomingWelmeTorId();

    public Identifier name = new Identifier();

    /**
     * Makes wireEncode use the management packet type instead of the common one; wireDecode only
     * ever sets it to true and never resets it to false.
     */
    public boolean isCommandInterest = false;

    public Interest() {
    }

    /**
     * Stores each component as given. minPacket stays a fresh empty container and
     * isCommandInterest stays false, so these components reach the wire only after
     * fillDataToFields runs.
     */
    public Interest(Identifier name, Payload payload,
            InterestLifeTime interestLifeTime, CanBePrefix canBePrefix,
            MustBeRefresh mustBeRefresh, Nonce nonce, HopLimit hopLimit,
            NackHeader nackHeader, CongestionMark congestionMark, TTL ttl,
            IncomingWelmeTorId incomingWelmeTorId) {
        this.name = name;
        this.payload = payload;
        this.interestLifeTime = interestLifeTime;
        this.canBePrefix = canBePrefix;
        this.mustBeRefresh = mustBeRefresh;
        this.nonce = nonce;
        this.hopLimit = hopLimit;
        this.nackHeader = nackHeader;
        this.congestionMark = congestionMark;
        this.ttl = ttl;
        this.incomingWelmeTorId = incomingWelmeTorId;
    }

    /**
     * Ignores the receiving instance and returns a new Interest decoded from the given container,
     * or null when extraction reports failure. Only the signatures are copied into the new
     * Interest's own minPacket; every other field is read straight from the argument, so the
     * returned object's minPacket holds no read-only or mutable blocks until it is encoded again.
     */
    public Interest createInterestByMINPacket(MINPacket minPacket)
            throws PacketException {
        try {
            Interest interest = new Interest();
            // packet type 6 marks a command interest
            if (minPacket.packetType.isEqual(TLV.TlvPacketMINManagement)) {
                interest.isCommandInterest = true;
            }
            interest.minPacket.signatureField.setSignatures(minPacket
                    .signatureField.getSignatures());
            if (interest.doExtraDataFromFields(minPacket)) {
                return interest;
            } else {
                return null;
            }
        } catch (PacketException e) {
            // Re-wrapping adds another message prefix, so the caller sees this method's name ahead
            // of the inner method's.
            throw new PacketException("Interest.createInterestByMINPacket: "
                    + e.getMessage());
        }
    }

    public Identifier getName() {
        return name;
    }

    public void setName(Identifier identifier) {
        this.name = identifier;
    }

    /**
     * The string is parsed into an Identifier before anything is assigned, so a malformed name
     * leaves the current name unchanged and surfaces as a PacketException.
     */
    public void setNameByString(String name) throws PacketException {
        try {
            Identifier identifier = new Identifier(name);
            setName(identifier);
            return;
        } catch (ComponentException e) {
            throw new PacketException("Interest.setNameByString: "
                    + e.getMessage());
        }
    }

    public boolean matchesName(Identifier identifier) {
        throw new Error("implement me");
    }

    public boolean matchesData(Data data) {
        throw new Error("implement me");
    }

    public boolean matchesInterest(Interest interest) {
        throw new Error("implement me");
    }

    public String toUri() throws ComponentException {
        return name.toUri();
    }

    /**
     * Appends onto the existing name in place, so the parameters become part of the identifier
     * that fillDataToFields later writes.
     */
    public boolean appendCommandParameters(ControlParameters parameters)
            throws ComponentException {
        try {
            return this.name.appendCommandParameters(parameters);
        } catch (ComponentException e) {
            throw new ComponentException(
                    "Interest.appendCommandParameters: " + e.getMessage());
        }
    }

    public boolean appendVersionNumber(long versionNumber) {
        return this.name.appendVersionNumber(versionNumber);
    }

    public boolean appendFragmentNumber(long fragmentNumber) {
        return this.name.appendFragmentNumber(fragmentNumber);
    }

    /**
     * Rebuilds the container from the current components and returns false as soon as any
     * component fails to encode, which leaves the container partly filled. Each section is cleared
     * before blocks are added, so calling this twice does not duplicate blocks. It also changes
     * this object: a lifetime is filled in and the nonce may be refreshed.
     */
    public boolean doFillDataToFields(MINPacket minPacket)
            throws PacketException {
        try {
            /*
             * parameters for mutableField and readOnlyField
             */
            minPacket.mutableField.mutableProtectField.clearBlocks();
            Block block = new SelfEncodingBase()
                    .selfWireEncode(this.congestionMark);
            if (block == null) {
                return false;
            }
            minPacket.mutableField.mutableProtectField.addBlock(block);

            minPacket.mutableField.mutableDangerousField.clearBlocks();
            block = new SelfEncodingBase().selfWireEncode(this.ttl);
            if (block == null) {
                return false;
            }
            minPacket.mutableField.mutableDangerousField.addBlock(block);

            // The incoming id is written only when isInitial() returns true; otherwise the
            // dangerous field carries just the TTL.
            if (this.incomingWelmeTorId.isInitial()) {
                block = new SelfEncodingBase()
                        .selfWireEncode(this.incomingWelmeTorId);
                if (block == null) {
                    return false;
                }
                minPacket.mutableField.mutableDangerousField.addBlock(block);
            }

            minPacket.readOnlyField.clearBlocks();
            // The two flag components are written only when their flag is true, so a false flag is
            // expressed by leaving the block out, and decoding then keeps the default.
            if (this.canBePrefix.getCanBePrefix()) {
                block = new SelfEncodingBase()
                        .selfWireEncode(this.canBePrefix);
                if (block == null) {
                    return false;
                }
                minPacket.readOnlyField.addBlock(block);
            }
            if (this.mustBeRefresh.getMustBeRefresh()) {
                block = new SelfEncodingBase()
                        .selfWireEncode(this.mustBeRefresh);
                if (block == null) {
                    return false;
                }
                minPacket.readOnlyField.addBlock(block);
            }
            // default lifetime when none has been set
            if (!this.interestLifeTime.isInitial()) {
                // The default is stored into this.interestLifeTime, not just encoded, so it stays
                // on the object after encoding.
                this.interestLifeTime.setInterestLifeTime(4000L);
            }
            block = new SelfEncodingBase()
                    .selfWireEncode(this.interestLifeTime);
            if (block == null) {
                return false;
            }
            minPacket.readOnlyField.addBlock(block);
            // When isInitial() returns false, a fresh nonce is generated before encoding; a nonce
            // whose isInitial() is true is sent unchanged.
            if (!this.nonce.isInitial()) {
                this.nonce.refreshNonce();
            }
            block = new SelfEncodingBase().selfWireEncode(this.nonce);
            if (block == null) {
                return false;
            }
            minPacket.readOnlyField.addBlock(block);
            // Hop limit and nack header are written only when isInitial() returns true;
            // PacketTypeHelper tells a Nack from an Interest by whether this nack header block is
            // present.
            if (this.hopLimit.isInitial()) {
                block = new SelfEncodingBase().selfWireEncode(this.hopLimit);
                if (block == null) {
                    return false;
                }
                minPacket.readOnlyField.addBlock(block);
            }
            if (this.nackHeader.isInitial()) {
                block = new SelfEncodingBase().selfWireEncode(this.nackHeader);
                if (block == null) {
                    return false;
                }
                minPacket.readOnlyField.addBlock(block);
            }
            // The payload block is written unconditionally.
            block = new SelfEncodingBase().selfWireEncode(this.payload);
            if (block == null) {
                return false;
            }
            minPacket.readOnlyField.addBlock(block);

            /*
             * parameter for identifierField
             */
            minPacket.identifierField.clearIdentifiers();
            
            // The name becomes the only content-interest identifier; a null wrapper means its
            // components could not be turned into one.
            IdentifierWrapper iw = new IdentifierWrapper()
                    .createContentInterestIdentifierByComponents(name.getComponents());
            if (iw == null) {
                return false;
            }
            minPacket.identifierField.addIdentifier(iw);

            return true;
        } catch (EncoderException | BlockException | ComponentException
                 | MgmtException e) {
            throw new PacketException(
                    "Interest.fillDataToFields: " + e.getMessage());
        }
    }

    @Override
    public boolean fillDataToFields() throws PacketException {
        return doFillDataToFields(minPacket);
    }

    /**
     * Mutable-field components are looked up by type and are optional: a missing block keeps the
     * current value, while a block that fails to decode ends the method with false. Read-only
     * blocks are dispatched by type, and types this class does not know are skipped. The
     * content-interest identifier is required; without it the result is false and the name is left
     * unchanged.
     */
    public boolean doExtraDataFromFields(MINPacket minPacket)
            throws PacketException {
        try {
            Block block = minPacket.mutableField.mutableProtectField
                    .getBlockByType(new VlInt(TLV.TlvCongestionMark));
            if (block != null) {
                if (!this.congestionMark.wireDecode(block)) {
                    return false;
                }
            }
            block = minPacket.mutableField.mutableDangerousField
                    .getBlockByType(new VlInt(TLV.TlvTTL));
            if (block != null) {
                if (!this.ttl.wireDecode(block)) {
                    return false;
                }
            }
            block = minPacket.mutableField.mutableDangerousField
                    .getBlockByType(new VlInt(TLV.TlvIncomingWelmeTorId));
            if (block != null) {
                if (!this.incomingWelmeTorId.wireDecode(block)) {
                    return false;
                }
            }

            ElementContainer cons = minPacket.readOnlyField.getBlocks();
            int len = cons.length();
            for (int i = 0; i < len; i++) {
                Block newblock = cons.getBlock(i);
                int type = newblock.getType().getVlIntValue2Int();
                switch (type) {
                case TLV.TlvPayload:
                    if (!payload.wireDecode(newblock)) {
                        return false;
                    }
                    break;
                case TLV.TlvCanBePrefix:
                    if (!this.canBePrefix.wireDecode(newblock)) {
                        return false;
                    }
                    break;
                case TLV.TlvMustBeRefresh:
                    if (!this.mustBeRefresh.wireDecode(newblock)) {
                        return false;
                    }
                    break;
                case TLV.TlvInterestLifeTime:
                    if (!this.interestLifeTime.wireDecode(newblock)) {
                        return false;
                    }
                    break;
                case TLV.TlvNonce:
                    if (!this.nonce.wireDecode(newblock)) {
                        return false;
                    }
                    break;
                case TLV.TlvHopLimit:
                    if (!this.hopLimit.wireDecode(newblock)) {
                        return false;
                    }
                    break;
                case TLV.TlvNackHeader:
                    if (!this.nackHeader.wireDecode(newblock)) {
                        return false;
                    }
                    break;
                default:
                    break;
                }
            }

            IdentifierWrapper interestIdentifierWrapper = minPacket.identifierField.getIdentifierByType(new VlInt(TLV.TlvIdentifierContentInterest));
            if (interestIdentifierWrapper == null) {
                return false;
            }
            setName(interestIdentifierWrapper.getIdentifier());
            return true;
        } catch (ComponentException | BlockException | VlIntException e) {
            throw new PacketException(
                    "Interest.extraDataFromFields: " + e.getMessage());
        }
    }

    @Override
    public boolean extraDataFromFields() throws PacketException {
        return doExtraDataFromFields(minPacket);
    }

    /**
     * Fields are filled before the packet type is chosen, and a fill failure returns -1 without
     * touching the type. MINPacket.wireEncode then returns -1 itself if the chosen type is not
     * valid.
     */
    @Override
    public int wireEncode(Encoder encoder) throws PacketException{
        if (!fillDataToFields()) {
            return -1;
        }
        // 6 = command interest, 5 = plain interest
        if (isCommandInterest) {
            this.minPacket.packetType = new VlInt(TLV.TlvPacketMINManagement);
        } else {
            this.minPacket.packetType = new VlInt(TLV.TlvPacketMINCommon);
        }
        return this.minPacket.wireEncode(encoder);
    }

    @Override
    public boolean wireDecode(Block block) throws PacketException{
        // The wire block is split into minPacket's fields first and those fields are then decoded
        // into components, so minPacket keeps the received blocks afterwards.
        if (!this.minPacket.wireDecode(block)) {
            return false;
        }
        if (this.minPacket.packetType.isEqual(TLV.TlvPacketMINManagement)) {
            this.isCommandInterest = true;
        }
        return extraDataFromFields();
    }

}
