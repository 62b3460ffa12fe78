/*
 * Maps a Data packet's content name, payload, freshness period, no-cache flag, congestion mark and
 * TTL to and from its MINPacket fields. On encode, the congestion mark goes to the protect field
 * and TTL to the dangerous field. Freshness, no-cache and payload go to the read-only field, and
 * the name becomes a content-data identifier. MINPacket then writes the common packet type. On
 * decode, MINPacket parses first and extraction copies the fields back. Only the name is required
 * there. The minPacket member carries the state between the two steps.
 */
package packet;

import component.ComponentException;
import component.CongestionMark;
import component.FreshnessPeriod;
import component.Identifier;
import component.IdentifierWrapper;
import component.NoCache;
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

import mgmt.MgmtException;

public class Data  implements IEncodingAble ,InteractWithField{
    public MINPacket minPacket = new MINPacket();
    public FreshnessPeriod freshnessPeriod = new FreshnessPeriod();
    public NoCache noCache = new NoCache();
    public Payload payload = new Payload();
    public CongestionMark congestionMark = new CongestionMark();
    public TTL ttl = new TTL();
    public Identifier name = new Identifier();

    public Data(){
    }
    public Data(Identifier name, Payload payload, FreshnessPeriod freshnessPeriod, NoCache noCache, CongestionMark congestionMark, TTL ttl){
        this.name = name;
        this.payload = payload;
        this.freshnessPeriod = freshnessPeriod;
        this.noCache = noCache;
        this.congestionMark = congestionMark;
        this.ttl = ttl;
    }

    /**
     * The new Data takes this object's signatures, then reads its values from the given MINPacket;
     * null means extraction found no content-data name or a decode failed.
     */
    public Data createDataByMINPacket(MINPacket minPacket) throws PacketException {
        try {
            Data data = new Data();
            data.minPacket.signatureField.setSignatures(this.minPacket.signatureField.getSignatures());
            if(data.doExtraDataFromFields(minPacket)) {

                return data;
            }
            return null;
        }catch (PacketException e){
            throw new PacketException("Data.createDataByMINPacket: "+e.getMessage());
        }
    }

    /**
     * A null name yields an empty string; otherwise the identifier's URI form is returned.
     */
    public String toUri() throws ComponentException{
        if(this.name == null){
            return "";
        }
        return this.name.toUri();
    }

    public Identifier getName() {
        return name;
    }

    public void setName(Identifier name) {
        this.name = name;
    }

    /**
     * Parses the string into an Identifier and rethrows a parse failure as a PacketException with
     * this method's prefix.
     */
    public void setNameByString(String name) throws PacketException{
        try {
            Identifier identifier = new Identifier(name);
            this.setName(identifier);
        }catch (ComponentException e){
            throw new PacketException("Data.setNameByString: "+e.getMessage());
        }
    }

    /**
     * Fields are cleared before refilling, so repeated encodes do not pile up blocks. A null
     * encoding of any part returns false and leaves earlier fields changed.
     */
    public boolean doFillDataToFields(MINPacket minPacket) throws PacketException {
        try {
            //fill congestion mark into protect Field
            minPacket.mutableField.mutableProtectField.clearBlocks();
            Block block = new SelfEncodingBase().selfWireEncode(this.congestionMark);
            if(block == null){
                return false;
            }
            minPacket.mutableField.mutableProtectField.addBlock(block);
            // fill ttl field into DangerousField
            minPacket.mutableField.mutableDangerousField.clearBlocks();
            block = new SelfEncodingBase().selfWireEncode(this.ttl);
            if(block == null){
                return false;
            }
            minPacket.mutableField.mutableDangerousField.addBlock(block);
            // fill freshnessPeriod / noCache / payload into readOnlyField
            minPacket.readOnlyField.clearBlocks();
            // Freshness period and no-cache are written only when isInitial() returns true;
            // payload only when its value is non-null.
            if(this.freshnessPeriod.isInitial()){
                block = new SelfEncodingBase().selfWireEncode(this.freshnessPeriod);
                if(block == null){
                    return false;
                }
                minPacket.readOnlyField.addBlock(block);
            }
            if(this.noCache.isInitial()){
                block = new SelfEncodingBase().selfWireEncode(this.noCache);
                if(block == null){
                    return false;
                }
                minPacket.readOnlyField.addBlock(block);
            }
            if(this.payload.getValue() != null){
                block = new SelfEncodingBase().selfWireEncode(this.payload);
                if(block == null){
                    return false;
                }
                minPacket.readOnlyField.addBlock(block);
            }

            // fill name into identifier field
            minPacket.identifierField.clearIdentifiers();
            // The identifier is built from the name's components. A null wrapper returns false
            // after all other fields have already been filled.
            IdentifierWrapper contentDataIdentifierWrapper = new IdentifierWrapper().createContentDataIdentifierByComponents(this.name.getComponents());
            if(contentDataIdentifierWrapper == null){
                return false;
            }
            minPacket.identifierField.addIdentifier(contentDataIdentifierWrapper);

            return true;
        }
        catch (EncoderException | BlockException | ComponentException | MgmtException e){
            throw new PacketException("Data.fillDataToFields: "+e.getMessage());
        }
    }

    @Override
    public boolean fillDataToFields() throws  PacketException{
        return this.doFillDataToFields(minPacket);
    }

    /**
     * Congestion mark and TTL are optional: a missing block leaves the current value. A block that
     * is present but fails to decode returns false.
     */
    public boolean doExtraDataFromFields(MINPacket minPacket) throws PacketException{
        try {
            //extra congestionMark from ProtectField
            Block block = minPacket.mutableField.mutableProtectField.getBlockByType(new VlInt(TLV.TlvCongestionMark));
            if (block != null){
                if(!this.congestionMark.wireDecode(block)){
                    return false;
                }
            }
            //extra ttl from dangerousField
            block = minPacket.mutableField.mutableDangerousField.getBlockByType(new VlInt(TLV.TlvTTL));
            if(block != null){
                if(!this.ttl.wireDecode(block)){
                    return false;
                }
            }
            //extra freshnessPeriod &noCache &payload from readOnlyField
            ElementContainer elementContainer = minPacket.readOnlyField.getBlocks();
            int len = elementContainer.length();
            for (int i = 0; i < len; i++) {
                Block newblock = elementContainer.getBlock(i);
                // Dispatches each read-only block by its type number. Types other than payload,
                // freshness period and no-cache are skipped, and a repeated type is decoded again
                // in order.
                int type = newblock.getType().getVlIntValue2Int();
                switch (type) {
                    case TLV.TlvPayload:
                        if (!this.payload.wireDecode(newblock)) {
                            return false;
                        }
                        break;
                    case TLV.TlvFreshnessPeriod:
                        if (!this.freshnessPeriod.wireDecode(newblock)) {
                            return false;
                        }
                        break;
                    case TLV.TlvNoCache:
                        if (!this.noCache.wireDecode(newblock)) {
                            return false;
                        }
                        break;

                }
            }
            //extra name from identifierField
            IdentifierWrapper identifierWrapper =  minPacket.identifierField.getIdentifierByType(new VlInt(TLV.TlvIdentifierContentData));
            if(identifierWrapper == null){
                return false;
            }
            this.setName(identifierWrapper.getIdentifier());
            return true;
        } catch (ComponentException | VlIntException | BlockException e) {
            throw new PacketException("Data.extraDataFromFields: "+e.getMessage());
        }
    }

    @Override
    public boolean extraDataFromFields() throws PacketException {
        return this.doExtraDataFromFields(minPacket);
    }

    @Override
    public int wireEncode(Encoder encoder) throws PacketException {
        if(!fillDataToFields()){
            return -1;
        }

        minPacket.packetType = new VlInt(TLV.TlvPacketMINCommon);
        return minPacket.wireEncode(encoder);
    }

    @Override
    public boolean wireDecode(Block block) throws PacketException {
        if(!minPacket.wireDecode(block)){
            return false;
        }
        if(!extraDataFromFields()){
            return false;
        }
        return true;
    }

}
