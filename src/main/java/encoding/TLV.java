/*
 * Defines the TLV type numbers used across the encoding, grouped by packet, field, identifier and
 * element. Static readers pull variable-length numbers, types and fixed-width integers out of a
 * byte array at a given offset. Block uses readType and readVarNumber to parse headers, and the
 * range checks at the end classify type numbers.
 */
package encoding;

import util.ByteHelper;
import util.ByteHelperException;

public class TLV {
    /**
     * Type zero marks an invalid or unset block; Block.isValid and readType both rely on it.
     */
    public static final int TlvInvalid=0;
    // Top-level Types
    public static final int TlvPacketMINCommon=5;
    public static final int TlvPacketMINManagement=6;
    public static final int TlvPacketMINIP=7;

    public static final int TlvIdentifierField=50;
    public static final int TlvSignatureField=51;
    public static final int TlvReadOnlyField=52;
    public static final int TlvMutableField=53;
    public static final int TlvMutableProtectField=54;
    public static final int TlvMutableDangerousField=55;

    // Identifier
    public static final int TlvIdentifierComponent=100;
    public static final int TlvIdentifier=101;
    public static final int TlvIdentifierCommon=102;
    public static final int TlvIdentifierContentInterest=103;
    public static final int TlvIdentifierContentData=104;

    // TLV-TYPE assignments
    public static final int TlvSignatureValue=200;
    public static final int TlvSignatureInfo=201;

    public static final int TlvSignatureType=202;
    public static final int TlvKeyLocator=203;

    public static final int TlvPayload=204;

    public static final int TlvCanBePrefix=205;
    public static final int TlvMustBeRefresh=206;
    public static final int TlvInterestLifeTime=207;
    public static final int TlvNonce=208;
    public static final int TlvHopLimit=209;

    public static final int TlvFreshnessPeriod=210;

    public static final int TlvCongestionMark=211;
    public static final int TlvTTL=212;
    public static final int TlvNackHeader=213;
    public static final int TlvNoCache=214;
    public static final int TlvIncomingWelmeTorId=215;

    public static final int TlvManagementControlParameters=220;
    public static final int TlvManagementWelmeTorId=221;
    public static final int TlvManagementUri=222;
    public static final int TlvManagementCost=223;
    public static final int TlvManagementWelmeTorPersistency=224;
    public static final int TlvManagementUriScheme=225;
    public static final int TlvManagementMtu=226;
    public static final int TlvManagementCapacity=227;
    public static final int TlvManagementCount=228;
    public static final int TlvManagementExpireTime=229;
    public static final int TlvManagementLocalUri=230;

    public static final int TlvManagementPrefix=240;
    public static final int TlvManagementPasswd=241;
    public static final int TlvManagementCommonString=242;

    public static final int TlvLpPacket=250;

    public static final int TlvLpPacketHeader=251;
    public static final int TlvLpPacketFragmentId=252;
    public static final int TlvLpPacketFragmentNum=253;
    public static final int TlvLpPacketFragmentSeq=254;

    /**
     * The largest type readType accepts.
     */
    public static final int MaxTlvNum=500;

    /**
     * Gives the byte width of a fixed-size integer: 1, 2, 4 or 8, chosen by the smallest unsigned
     * range that holds v.
     */
    public static int SizeOfNonNegativeInteger(long v) {
        if(v<= VlInt.uint8Max)
            return 1;
        else if(v<= VlInt.uint16Max)
            return 2;
        else if(v<= VlInt.uint32Max)
            return 4;
        else
            return 8;
    }

    /**
     * Reads one variable-length number starting at start, which must lie inside the buffer. A
     * first byte below VlIntExtend2 is the value itself. VlIntExtend2, VlIntExtend4 and
     * VlIntExtend8 select forms of VlIntSize3, VlIntSize5 and VlIntSize9 bytes, which are passed
     * whole to VlInt, first byte included. Each wide form throws when fewer bytes than its size
     * remain between start and the end of the buffer, and any other first byte throws.
     */
    public static VlInt readVarNumber(byte[] buffer, VlInt start) throws TLVException{
        VlInt length = new VlInt(buffer.length);
        if (start.compareTo(length) >= 0)
            throw new TLVException("readVarNumber: start>=buffer.length");

        int firstbyte = 0;
            try {
                firstbyte = ByteHelper.uint8ToInt(ByteHelper.getFirstByte(buffer,start));
            }catch (ByteHelperException e){
                throw new TLVException("readVarNumber: "+e.getMessage());
            }


        if (firstbyte < VlInt.VlIntExtend2) {
            return new VlInt(firstbyte);
        }

        if (firstbyte == VlInt.VlIntExtend2) {
            if (length.subtract(start) < VlInt.VlIntSize3)
                throw new TLVException("readVarNumber: firstByte==241 & buffer.length<3");
            return new VlInt(ByteHelper.getLenBytes(buffer,start,VlInt.VlIntSize3));

        }

        if (firstbyte == VlInt.VlIntExtend4) {
            if (length.subtract(start) < VlInt.VlIntSize5)
                throw new TLVException("readVarNumber: firstByte==242 & buffer.length<5");
            return new VlInt(ByteHelper.getLenBytes(buffer,start,VlInt.VlIntSize5));

        }

        if (firstbyte == VlInt.VlIntExtend8) {
            if (length.subtract(start) < VlInt.VlIntSize9)
                throw new TLVException("readVarNumber: firstByte==243 & buffer.length<9");
            return new VlInt(ByteHelper.getLenBytes(buffer,start,VlInt.VlIntSize9));
        }

        throw new TLVException("readVarNumber: firstByte>243");
    }


    /**
     * Never returns null: a failed read, type zero or a type above MaxTlvNum all throw.
     */
    public static VlInt readType(byte[] buffer, VlInt start) throws TLVException {
        VlInt tlvType = readVarNumber(buffer, start);
        if (tlvType==null||tlvType.isEqual(TlvInvalid)||tlvType.compareTo(MaxTlvNum)>0)
            throw new TLVException("readType: tlvType invalid");
        return tlvType;
    }

    /**
     * end is exclusive, and only lengths 1, 2, 4 and 8 are accepted. Example: start 3 and end 5
     * copy two bytes and read them with uint16ToLong, while start 3 and end 6 throw.
     */
    public static long readNonNegativeInteger(byte[] buffer, int start, int end) throws TLVException {
        if (start == end)
            throw new TLVException("readNonNegativeInteger: start==end.");
        if (start < 0 || end > buffer.length)
            throw new TLVException("readNonNegativeInteger: start<0 || end>buffer.length.");

        int len=end-start;
        byte[] bytes = new byte[len];
        System.arraycopy( buffer, start, bytes, 0, len );
        // Length 1 reads straight from buffer; the copied bytes serve the wider cases.
        if (len == 1)
            return ByteHelper.uint8ToLong(buffer[start]);
        else if (len == 2)
            return ByteHelper.uint16ToLong(bytes);
        else if (len == 4)
            return ByteHelper.uint32ToLong(bytes);
        else if (len == 8)
            return ByteHelper.uint64ToLong(bytes);

        throw new TLVException("readNonNegativeInteger: invalid length ");
    }

    public static boolean expectType(VlInt current,VlInt target){
        if(current.isEqual(target))
            return true;
        return false;
    }

    /**
     * Accepts 102 to 199, from TlvIdentifierCommon up to just below TlvSignatureValue, so
     * TlvIdentifierComponent and TlvIdentifier fall outside.
     */
    public static boolean isValidIdentifierType(VlInt tlvType) {
        return tlvType.compareTo(TLV.TlvIdentifierCommon) >= 0 && tlvType.compareTo(TLV.TlvSignatureValue - 1) <= 0;
    }

    /**
     * Accepts 1 to 49, which holds the top-level packet types and stops below the field types.
     */
    public static boolean isValidPacketType(VlInt tlvType) {
        return tlvType.compareTo(TLV.TlvInvalid) > 0 && tlvType.compareTo(TLV.TlvIdentifierField) < 0;
    }
}
