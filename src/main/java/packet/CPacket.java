/*
 * Moves a packet's source and destination identifiers, payload and TTL into the fields of its
 * MINPacket and back. On encode, the values go into MINPacket fields: TTL into the mutable
 * dangerous field, payload into the read-only field, and both identifiers into the identifier
 * field. MINPacket then writes the packet with the common packet type. Decoding reverses this:
 * MINPacket parses the block, and extraction copies the fields back into this object. The
 * minPacket member is the shared state, so fill must run before MINPacket encodes, and MINPacket
 * must decode before extraction.
 */
package packet;

import component.ComponentException;
import component.Identifier;
import component.IdentifierWrapper;
import component.Payload;
import component.TTL;

import encoding.Block;
import encoding.BlockException;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.SelfEncodingBase;
import encoding.TLV;
import encoding.VlInt;

import mgmt.MgmtException;

public class CPacket implements InteractWithField,IEncodingAble {
     public MINPacket minPacket = new MINPacket();
     public TTL ttl = new TTL();
     public Payload payload = new Payload();
     public Identifier srcIdentifier = new Identifier();
     public Identifier dstIdentifier = new Identifier();

    public CPacket(){
    }

    public CPacket(Identifier srcIdentifier, Identifier dstIdentifier, Payload payload, TTL ttl){
        this.srcIdentifier = srcIdentifier;
        this.dstIdentifier = dstIdentifier;
        this.payload = payload;
        this.ttl = ttl;
    }
    /**
     * Builds a new CPacket that carries this packet's signatures, then extracts values from the
     * MINPacket passed in, not from its own. It returns null when a required field is missing.
     */
    public CPacket createCPacketByMINPacket(MINPacket minPacket) throws PacketException {
        try {
            CPacket cPacket = new CPacket();
            cPacket.minPacket.signatureField.setSignatures(this.minPacket.signatureField.getSignatures());
            if(cPacket.doExtraDataFromFields(minPacket)) {
                return cPacket;
            }
            return null;
        }catch (PacketException e){
            throw new PacketException("CPacket.createCPacketByMINPacket: "+e.getMessage());
        }
    }

    public Identifier getSrcIdentifier() {
        return srcIdentifier;
    }

    public void setSrcIdentifier(Identifier srcIdentifier) {
        this.srcIdentifier = srcIdentifier;
    }

    public Identifier getDstIdentifier() {
        return dstIdentifier;
    }

    public void setDstIdentifier(Identifier dstIdentifier) {
        this.dstIdentifier = dstIdentifier;
    }

    public TTL getTtl() {
        return ttl;
    }

    public void setTtl(TTL ttl) {
        this.ttl = ttl;
    }

    public String toUri() throws PacketException{
        try {
            return dstIdentifier.toUri();
        }catch (ComponentException e){
            throw new PacketException("CPacket.toUri() :"+e.getMessage());
        }
    }

    public byte[] getValue() {
        return this.payload.getValue();
    }


    /**
     * Replaces the TTL and identifier contents of the given MINPacket. A null block from any
     * encoding returns false, and field changes already made stay in place.
     */
    public boolean doFillDataToFields(MINPacket minPacket) throws PacketException {
        try {
            //fill ttl field into DangerousField
            minPacket.mutableField.mutableDangerousField.clearBlocks();
            Block block = new SelfEncodingBase().selfWireEncode(this.ttl);
            if (block == null) {
                return false;
            }
            minPacket.mutableField.mutableDangerousField.addBlock(block);
            //fill payload into readOnlyField
            if (this.payload.getValue() != null) {
                minPacket.readOnlyField.clearBlocks();
                block = new SelfEncodingBase().selfWireEncode(this.payload);
                if (block == null) {
                    return false;
                }
                minPacket.readOnlyField.addBlock(block);
            }

            //fill source and dst identifier into identifier field
            if (this.srcIdentifier == null || this.dstIdentifier == null) {
                throw new PacketException("CPacket.fillDataToFields: SrcIdentifier or DstIdentifier is null.");
            }
            minPacket.identifierField.clearIdentifiers();
            IdentifierWrapper src = new IdentifierWrapper(new VlInt(TLV.TlvIdentifierCommon), this.srcIdentifier);
            IdentifierWrapper dst = new IdentifierWrapper(new VlInt(TLV.TlvIdentifierCommon), this.dstIdentifier);
            // Source is added first and destination second; extraction reads them back by position
            // 0 and 1, not by type.
            minPacket.identifierField.addIdentifier(src);
            minPacket.identifierField.addIdentifier(dst);


            return true;
        } catch (EncoderException | BlockException | ComponentException | MgmtException e) {
            throw new PacketException("CPacket.fillDataToFields: "+e.getMessage());
        }
    }

    @Override
    public boolean fillDataToFields() throws PacketException {
        return this.doFillDataToFields(minPacket);
    }

    /**
     * Payload and TTL blocks are both required here: a missing or undecodable block returns false.
     * Any identifiers already read are left as they were.
     */
    public boolean doExtraDataFromFields(MINPacket minPacket) throws PacketException {
        try {
            //extra payload from readOnlyField
            Block payloadBlock = minPacket.readOnlyField.getBlockByType(new VlInt(TLV.TlvPayload));
            if (payloadBlock == null) {
                return false;
            }
            if(!this.payload.wireDecode(payloadBlock)){
                return false;
            }
            //extra ttl from dangerousField
            Block ttlBlock = minPacket.mutableField.mutableDangerousField.getBlockByType(new VlInt(TLV.TlvTTL));
            if (ttlBlock == null) {
                return false;
            }
            if(!this.ttl.wireDecode(ttlBlock)){
                return false;
            }
            //extra src and dst identifier from identifierField
            IdentifierWrapper srcIdentifierWrapper = minPacket.identifierField.getIdentifier(0);
            if(srcIdentifierWrapper == null){
                return false;
            }
            IdentifierWrapper dstIdentifierWrapper = minPacket.identifierField.getIdentifier(1);
            if(dstIdentifierWrapper == null){
                return false;
            }
            this.srcIdentifier = srcIdentifierWrapper.getIdentifier();
            this.dstIdentifier = dstIdentifierWrapper.getIdentifier();

            return true;

        } catch (ComponentException e) {
            throw new PacketException("CPacket.extraDataFromFields: "+e.getMessage());
        }
    }

    @Override
    public boolean extraDataFromFields() throws PacketException {
        return this.doExtraDataFromFields(minPacket);
    }

    @Override
    public int wireEncode(Encoder encoder) throws PacketException {
        if (!fillDataToFields()) {
            return -1;
        }
        minPacket.packetType = new VlInt(TLV.TlvPacketMINCommon);
        return minPacket.wireEncode(encoder);
    }

    @Override
    public boolean wireDecode(Block block) throws PacketException {
        if (!minPacket.wireDecode(block)) {
            return false;
        }
        if (!extraDataFromFields()) {
            return false;
        }

        return true;
    }
}
