/*
 * Represents one identifier component as a TLV block whose value is a one-byte marker followed by
 * the payload. The marker tells whether the payload is a UTF-8 string, a non-negative integer, a
 * raw byte array, a version number or a fragment number. The constructors and builders fill the
 * block and the matching decoded field together; wireDecode does the reverse, reading the marker
 * and then filling the one field it selects. isSame, toUri and toString read only the field that
 * belongs to the current marker.
 */
package component;

import encoding.Block;
import encoding.BlockException;
import encoding.Encoder;
import encoding.IEncodingAble;
import encoding.TLV;
import encoding.TLVException;
import encoding.VlInt;
import encoding.VlIntException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import util.ByteHelper;
import util.ByteHelperException;
import util.StringHelper;

public class IdentifierComponent implements TlvComponentBase, IEncodingAble {

    // data members
    
    private Block identifierBlock = new Block();
    /**
     * The marker is the first value byte and decides which of the three value fields below is
     * meaningful; the others may hold stale or default values.
     */
    private byte marker;
    
    // for retrieve the block info
    // only one of them has meaningful value, refer to `marker`
    private String stringValue;
    private long intValue; // NonNegativeInteger, VersionNumber, FragmentNumber
    private byte[] byteArrayValue;
    
    /**
     * used by this identifier component for indicate the within value type
     */
    private static final byte MarkerString = 0x00, MarkerNonNegativeInteger = 0x01, MarkerByteArray = 0x02, MarkerVersionNumber = 0x03, MarkerFragmentNumber = 0x04;
    
    /**
     * Only the five markers 0x00 to 0x04 are accepted; wireDecode rejects a block whose first
     * value byte is anything else.
     */
    private boolean isInMarker(byte marker) { 
        if (marker != MarkerString && marker != MarkerNonNegativeInteger && marker != MarkerByteArray && marker != MarkerVersionNumber && marker != MarkerFragmentNumber) return false;
        return true;
    }
    
    // constructors
    
    public IdentifierComponent() {}
    
    public IdentifierComponent(String nameComponent) {
        identifierBlock.setType(new VlInt(TLV.TlvIdentifierComponent));
        
        // The length is counted in UTF-8 bytes, not characters. For example, "ab" gives length 3
        // and value {0x00, 'a', 'b'}.
        int len = nameComponent.getBytes(StandardCharsets.UTF_8).length;
        
        identifierBlock.setLength(new VlInt(len + 1));
        byte[] value = new byte[len + 1]; 
        value[0] = MarkerString;
        System.arraycopy(nameComponent.getBytes(StandardCharsets.UTF_8), 0, value, 1, len);
        identifierBlock.setValue(value);
        
        marker = MarkerString;
        stringValue = nameComponent;
    }
    
    public IdentifierComponent(long intValue) {
        identifierBlock.setType(new VlInt(TLV.TlvIdentifierComponent));
        // The value is the marker followed by the bytes from buildNonNegativeIntegerArr, and the
        // length field is that array's size plus one.
        byte[] uint64Array = Encoder.buildNonNegativeIntegerArr(intValue);
        
        identifierBlock.setLength(new VlInt(uint64Array.length + 1));
        byte[] value = new byte[uint64Array.length + 1]; 
        value[0] = MarkerNonNegativeInteger;        
        System.arraycopy(uint64Array, 0, value, 1, uint64Array.length);
        identifierBlock.setValue(value);
        
        marker = MarkerNonNegativeInteger;
        this.intValue = intValue;
    }
    
    public IdentifierComponent(byte[] arr) {
        identifierBlock.setType(new VlInt(TLV.TlvIdentifierComponent));
        
        identifierBlock.setLength(new VlInt(arr.length + 1));
        byte[] value = new byte[arr.length + 1]; 
        value[0] = MarkerByteArray;
        System.arraycopy(arr, 0, value, 1, arr.length);
        identifierBlock.setValue(value);
        
        marker = MarkerByteArray;
        // The caller's array itself is kept, while the block received a copy through arraycopy, so
        // later changes to arr alter getByteArray, isSame and toUri but not the encoded bytes.
        byteArrayValue = arr;
    }
    
    public void buildVersionNumberIdentifierComponent(long versionNumber) {
        identifierBlock.setType(new VlInt(TLV.TlvIdentifierComponent));
        
        // len - 1 bytes are copied from buildNonNegativeIntegerArr, so that array must be at least
        // SizeOfNonNegativeInteger bytes long, or arraycopy throws.
        int len = TLV.SizeOfNonNegativeInteger(versionNumber) + 1;
        identifierBlock.setLength(new VlInt(len));
        byte[] value = new byte[len];
        value[0] = MarkerVersionNumber;
        
        marker = MarkerVersionNumber;                
        System.arraycopy(Encoder.buildNonNegativeIntegerArr(versionNumber), 0, value, 1, len - 1);
                
        identifierBlock.setValue(value);
        // stringValue and byteArrayValue are left as they were; the marker alone now selects
        // intValue.
        intValue = versionNumber;
    }
    
    public void buildFragmentNumberIdentifierComponent(long fragmentNumber) {
        identifierBlock.setType(new VlInt(TLV.TlvIdentifierComponent));
        
        int len = TLV.SizeOfNonNegativeInteger(fragmentNumber) + 1;
        identifierBlock.setLength(new VlInt(len));
        byte[] value = new byte[len];
        value[0] = MarkerFragmentNumber;
        
        marker = MarkerFragmentNumber;                
        System.arraycopy(Encoder.buildNonNegativeIntegerArr(fragmentNumber), 0, value, 1, len - 1);
                
        identifierBlock.setValue(value);
        intValue = fragmentNumber;
    }

    /**
     * A false result from wireDecode becomes an exception; exceptions thrown inside wireDecode
     * propagate unchanged.
     */
    public IdentifierComponent(Block block) throws ComponentException {
        if (!wireDecode(block)) throw new ComponentException("IdentifierComponent(Block block): block invalid");
    }
    
    // methods
    
    public byte getMarker() { return marker; }
    
    public Block getBlock() { return identifierBlock; }
    
    public String getString() { return stringValue; }
    
    public long getNonNegativeInteger() { return intValue; }
    
    public long getVersionNumber() { return intValue; }
    
    public long getFragmentNumber() { return intValue; }
    
    public byte[] getByteArray() { return byteArrayValue; } 
    
    public boolean isString() { return (marker == MarkerString); }
    
    public boolean isNonNegativeInteger() { return (marker == MarkerNonNegativeInteger); }
    
    public boolean isByteArray() { return (marker == MarkerByteArray); }
    
    public boolean isVersionNumber() { return (marker == MarkerVersionNumber); }
    
    public boolean isFragmentNumber() { return (marker == MarkerFragmentNumber); }
    
    /**
     * The markers must match, and only the field for that marker is compared. A version number 5
     * and a non-negative integer 5 therefore differ, and byte arrays are compared by content.
     */
    public boolean isSame(IdentifierComponent target) {
        if (target == null) return false;
        if (marker == target.marker) {
            if (isString()) return stringValue.equals(target.stringValue);
            if ((isNonNegativeInteger() && target.isNonNegativeInteger()) || (isVersionNumber() && target.isVersionNumber()) || (isFragmentNumber() && target.isFragmentNumber())) return (intValue == target.intValue);
            if (isByteArray()) return Arrays.equals(byteArrayValue, target.byteArrayValue);
        }
        return false;
    }
    
    @Override
    public int wireEncode(Encoder encoder) throws ComponentException {
        try { 
            return identifierBlock.encode(encoder); 
        } catch (BlockException e) { throw new ComponentException("IdentifierComponent.wireEncode: " + e.getMessage()); }
    }

    @Override
    public boolean wireDecode(Block block) throws ComponentException {
        
        try {
            if (TLV.expectType(block.getType(), new VlInt(TLV.TlvIdentifierComponent)) == false) return false;
            // The accepted block is stored so that wireEncode re-emits the decoded bytes as they
            // were.
            identifierBlock = new Block(block);
            int length = identifierBlock.getLength().getVlIntValue2Int();
            byte[] value = identifierBlock.getValue();

            // The length is checked before value[0] is read; a zero-length value is rejected.
            if (length < 1) return false;
            if (!isInMarker(value[0])) return false;
            marker = value[0];
            byte[] v = ByteHelper.getTailBytes(value, 1);
        
            if (isString()) { stringValue = new String(v, StandardCharsets.UTF_8); return true; }
            if (isNonNegativeInteger() || isVersionNumber() || isFragmentNumber()) {
                // The length includes the marker byte, so integer payloads must be 1, 2, 4 or 8
                // bytes. For example, length 3 means 2 payload bytes are read as the integer. On
                // rejection the marker has already been overwritten.
                if ( length != 2 && length != 3 && length != 5 && length != 9 ) return false;
                intValue = TLV.readNonNegativeInteger(v, 0, v.length);
                return true;
            }
            // Only marker 0x02 reaches this point, since isInMarker let just the five markers
            // through.
            byteArrayValue = v;
            return true;
        } catch (ByteHelperException | VlIntException | TLVException e) { 
            throw new ComponentException("IdentifierComponnet.wireDecode: " + e.getMessage()); 
        }
    }

    /**
     * Byte arrays are turned into text with the platform default charset before escaping, and all
     * three integer kinds print as plain decimal, so their marker cannot be told from the URI.
     */
    public String toUri() {
        if (isString()) return StringHelper.escape(stringValue);
        if (isByteArray()) return StringHelper.escape(new String(byteArrayValue));
        return Long.valueOf(intValue).toString();
    }
    
    /**
     * This matches toUri except that string components are returned unescaped.
     */
    public String toUriTemp() {
        if (isString()) return stringValue;
        if (isByteArray()) return StringHelper.escape(new String(byteArrayValue));
        return Long.valueOf(intValue).toString();
    }
    
    /**
     * print debug info
     * @return the object string 
     */
    @Override
    public String toString() {
        // byte plus String concatenates, so the marker appears as a decimal digit first; for
        // example, version number 7 prints as "37".
        if (isString()) return marker + StringHelper.escape(stringValue);
        if (isByteArray()) return marker + StringHelper.escape(new String(byteArrayValue));
        return marker + Long.valueOf(intValue).toString();
    }
}
