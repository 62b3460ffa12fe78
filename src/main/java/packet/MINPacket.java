/*
 * Holds the generic packet container that Interest fills: an identifier field, a signature field,
 * a read-only field and a mutable field, plus a packet type number. wireEncode writes the four
 * fields from last to first, then their total length, then the type, because the encoder prepends;
 * the type and length therefore end up in front, as the grammar above shows. wireDecode takes the
 * type from the outer block and routes each sub-element into the matching field.
 */
package packet;

import component.ComponentException;
import component.IdentifierField;
import component.IdentifierWrapper;
import component.MutableField;
import component.ReadOnlyField;
import component.SignatureField;

import encoding.Block;
import encoding.BlockException;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.TLV;
import encoding.VlInt;
import encoding.VlIntException;

/**
 * <MIN-Packet> ::== MIN-PacketType + MIN-PacketLength + [*] identifierField + [*] signatureField +
 * readOnlyField + [*] mutableField
 */

public class MINPacket implements IEncodingAble, IMINPacket {

    public IdentifierField identifierField = new IdentifierField();

    public SignatureField signatureField = new SignatureField();

    public ReadOnlyField readOnlyField = new ReadOnlyField();

    public MutableField mutableField = new MutableField();

    /**
     * wireEncode refuses to run unless TLV.isValidPacketType accepts this value; wireDecode
     * overwrites it with the outer block's type without that check.
     */
    public VlInt packetType = new VlInt(0);

    @Override
    public boolean isPacketValid() {
        return TLV.isValidPacketType(this.packetType);
    }

    /**
     * Reads the TLV type of the first identifier in identifierField, not the packetType field;
     * PacketTypeHelper classifies packets by this value.
     */
    public VlInt getPacketType() throws PacketException {
        try {
            IdentifierWrapper iw = this.identifierField.getIdentifier(0);
            return iw.getTlvType();
        } catch (ComponentException e) {
            throw new PacketException("MINPacket.getPacketType: "+e.getMessage());
        }
    }

    @Override
    public int wireEncode(Encoder encoder) throws PacketException {
        try {
            if (!this.isPacketValid()) {
                return -1;
            }

            // Each section's returned byte count is summed so the length can be prepended once all
            // four sections are written; any negative count ends the encode with -1.
            int totalLength = 0;
            int tmplen = mutableField.wireEncode(encoder);
            if (tmplen < 0) {
                return -1;
            }
            totalLength += tmplen;

            tmplen = readOnlyField.wireEncode(encoder);
            if (tmplen < 0) {
                return -1;
            }
            totalLength += tmplen;

            tmplen = signatureField.wireEncode(encoder);
            if (tmplen < 0) {
                return -1;
            }
            totalLength += tmplen;

            tmplen = identifierField.wireEncode(encoder);
            if (tmplen < 0) {
                return -1;
            }
            totalLength += tmplen;

            tmplen = encoder.prependVarNumber(new VlInt(totalLength));
            if (tmplen < 0) {
                return -1;
            }
            totalLength += tmplen;

            tmplen = encoder.prependVarNumber(packetType);
            if (tmplen < 0) {
                return -1;
            }
            totalLength += tmplen;
            return totalLength;
        } catch (EncoderException | ComponentException e) {
            throw new PacketException("MINPacket.wireEncode: "+e.getMessage());
        }
    }

    @Override
    public boolean wireDecode(Block block) throws PacketException {
        try {
            // Invalid blocks and blocks whose sub-elements cannot be parsed are rejected before
            // any field is touched; packetType is set only after both checks pass.
            if (!block.isValid()) {
                return false;
            }
            if (!block.parseSubElements()) {
                return false;
            }
            this.packetType = block.getType();
            // Records whether an identifier field was seen; a packet without one is rejected even
            // if every other part decoded.
            boolean existIdentifier = false;
            int elementSize = block.getSubElements().length();
            for (int i = 0; i < elementSize; i++) {
                Block cacheBlock = block.getSubElements().getBlock(i);
                int judgeType = cacheBlock.getType().getVlIntValue2Int();
                switch (judgeType) {
                case TLV.TlvIdentifierField:
                    // The identifier field must contain at least one sub-element, which
                    // getPacketType depends on when it reads identifier 0.
                    if (!cacheBlock.parseSubElements()) {
                        return false;
                    }
                    if (!cacheBlock.hasSubElement()) {
                        return false;
                    }
                    if (!this.identifierField.wireDecode(cacheBlock)) {
                        return false;
                    }
                    existIdentifier = true;
                    break;
                case TLV.TlvSignatureField:
                    if (!this.signatureField.wireDecode(cacheBlock)) {
                        return false;
                    }
                    break;
                case TLV.TlvReadOnlyField:
                    if (!this.readOnlyField.wireDecode(cacheBlock)) {
                        return false;
                    }
                    break;
                case TLV.TlvMutableField:
                    if (!this.mutableField.wireDecode(cacheBlock)) {
                        return false;
                    }
                    break;
                // Unlike the read-only dispatch in Interest, an unrecognised top-level type
                // rejects the whole packet; fields decoded before it keep their new contents.
                default:
                    return false;
                }
            }
            if(existIdentifier) {
                return true;
            } else {
                return false;
            }
        }catch (BlockException | VlIntException | ComponentException e) {
            throw new PacketException("MINPacket.wireDecode: "+e.getMessage());
        }
    }
}
