/*
 * Represents one TLV element: a type number, a length, the value bytes, an optional list of child
 * elements parsed from the value, and the complete encoded bytes kept as raw. Building from a
 * buffer reads the type and length with TLV, then passes the rest to buildBlockByTypeLengthBuffer,
 * which re-encodes type, length and value through an Encoder to fill raw. parseSubElements splits
 * the value into child Blocks held in an ElementContainer. encode writes the block back into an
 * Encoder, using raw first, then the value, then the children. getElement, addElement and the
 * other element methods only see children that were parsed or added.
 */
package encoding;

import util.ByteHelper;

public class Block {
    /**
     * Type zero is what isValid treats as invalid, so a block from the no-argument constructor
     * stays invalid until setType is called.
     */
    private VlInt tlvType = new VlInt(0);
    private VlInt length = new VlInt(0);
    private byte[] value;
    private ElementContainer elements;
    /**
     * The full encoded type, length and value; when present, encode copies it out unchanged.
     */
    private byte[] raw;

    public Block(){
        elements = new ElementContainer();
    }

    /**
     * Parses one element from the start of buffer. The value is every byte after the type and
     * length fields, not just the declared length. With verifyLength true, any surplus or missing
     * bytes make buildBlockByTypeLengthBuffer throw; with false they are kept as they are.
     * Example: a 1-byte type, a 1-byte length and 5 following bytes give an offset of 2 and a
     * 5-byte value.
     */
    public Block(byte[] buffer,boolean verifyLength) throws BlockException {
        if(buffer.length==0)
            throw new BlockException("createBlockByBuffer: buffer.length==0");

        VlInt tlvType=null;
        try{
            tlvType=TLV.readType(buffer,new VlInt(0));
        }catch (TLVException e){
            throw new BlockException("createBlockByBuffer: tlvType read error & "+e.getMessage());
        }

        if(tlvType==null)
            throw new BlockException("createBlockByBuffer: tlvType read error");

        VlInt tlvLength=null;
        try{
            // The length starts right after the type, at an offset equal to the type's encoded
            // size.
            tlvLength=TLV.readVarNumber(buffer,new VlInt(tlvType.size()));
        }catch (TLVException e){
            throw new BlockException("createBlockByBuffer: tlvLength read error"+e.getMessage());
        }
        if(tlvLength==null){
            throw new BlockException("createBlockByBuffer: tlvLength read error");
        }

        buildBlockByTypeLengthBuffer(tlvType,tlvLength, ByteHelper.getLenBytes(buffer,new VlInt(tlvType.size()+tlvLength.size()),buffer.length-(tlvType.size()+tlvLength.size())),verifyLength);
    }

    public static Block createBlockByBuffer(byte[]buffer,boolean verifyLength) throws BlockException {
        return new Block(buffer,verifyLength);
    }

    public static Block createBlockByTypeLengthBuffer(VlInt tlvType,VlInt tlvLength,byte[]buffer,boolean verifyLength) throws BlockException{
        return new Block(tlvType,tlvLength,buffer,verifyLength);
    }

    public Block(VlInt tlvType,VlInt tlvLength,byte[]buffer,boolean verifyLength) throws BlockException {
        buildBlockByTypeLengthBuffer(tlvType,tlvLength,buffer,verifyLength);
    }

    /**
     * The copy shares the same value array, raw array and ElementContainer with the source, so
     * adding or clearing children on one is seen by the other.
     */
    public Block(Block block){
        this.tlvType=block.tlvType;
        this.length=block.length;
        this.value=block.value;
        this.elements=block.elements;
        this.raw=block.raw;
    }

    /**
     * Both parsing constructors call this; it replaces type, length and children and fills raw and
     * value. The Encoder prepends, so the value goes in first and the type last, and raw comes out
     * as type, length, value; changing that order would scramble raw.
     */
    public void buildBlockByTypeLengthBuffer(VlInt tlvType,VlInt tlvLength,byte[]buffer,boolean verifyLength) throws BlockException {
        this.tlvType=tlvType;
        this.length=tlvLength;
        this.elements=new ElementContainer();

        if(verifyLength&&!this.length.isEqual(buffer.length))
            throw new BlockException("Block(VlInt tlvType,VlInt tlvLength,byte[] buffer,boolean verifyLength): invalid length.");

        Encoder encoder=new Encoder();
        boolean resetBool=false;
        try{
            // Capacity is exactly header plus value, with nothing reserved at the back, so all
            // three prepends fit and no spare bytes are left over.
            resetBool=encoder.encoderReset(new SizeT(tlvType.size()+tlvLength.size()+buffer.length),new SizeT(0));
        }catch (EncoderException e){
            throw new BlockException("Block(VlInt tlvType,VlInt tlvLength,byte[] buffer,boolean verifyLength): encoderReset error"+e.getMessage());
        }
        if(!resetBool)
            throw new BlockException("Block(VlInt tlvType,VlInt tlvLength,byte[] buffer,boolean verifyLength): encoderReset error");


        try{
            if(encoder.prependByteArray(buffer,new SizeT(buffer.length))<0)
                throw new BlockException("Block(VlInt tlvType,VlInt tlvLength,byte[] buffer,boolean verifyLength): prepenndByteArray buffer error");
        }catch (EncoderException e){
            throw new BlockException("Block(VlInt tlvType,VlInt tlvLength,byte[] buffer,boolean verifyLength): prepenndByteArray buffer error"+e.getMessage());
        }

        try{
            if(encoder.prependVarNumber(tlvLength)<=0)
                throw new BlockException("Block(VlInt tlvType,VlInt tlvLength,byte[] buffer,boolean verifyLength): prependVarNumber tlvLength error");
        }catch (EncoderException e){
            throw new BlockException("Block(VlInt tlvType,VlInt tlvLength,byte[] buffer,boolean verifyLength): prependVarNumber tlvLength error"+e.getMessage());
        }

        try{
            if(encoder.prependVarNumber(tlvType)<=0)
                throw new BlockException("Block(VlInt tlvType,VlInt tlvLength,byte[] buffer,boolean verifyLength): prependVarNumber tlvType error");
        }catch (EncoderException e){
            throw new BlockException("Block(VlInt tlvType,VlInt tlvLength,byte[] buffer,boolean verifyLength): prependVarNumber tlvType error"+e.getMessage());
        }

        byte[] encodedBuffer=encoder.getBuffer();
        if(encodedBuffer==null)
            throw new BlockException("Block(VlInt tlvType,VlInt tlvLength,byte[] buffer,boolean verifyLength): encoder.getBuffer error");

        this.raw= encodedBuffer;
        this.value=buffer;
    }

    public VlInt getType(){
        return this.tlvType;
    }

    public void setType(VlInt tlvType){
        this.tlvType=tlvType;
    }

    public VlInt getLength(){
        return this.length;
    }

    public void setLength(VlInt length){
        this.length=length;
    }

    public byte[] getValue(){
        return this.value;
    }

    public void setValue(byte[]value){
        this.value=value;
    }

    public byte[] getRaw(){
        return this.raw;
    }

    /**
     * Counts only the value bytes, not children, and returns null for a block of type zero.
     */
    public SizeT Size(){
        if(!isValid())
            return null;
        return new SizeT(tlvType.size()+length.size()+value.length);
    }

    public boolean hasValue(){
        return !(this.value==null||this.value.length==0);
    }

    public boolean hasRaw(){
        return raw!=null && !(raw.length==0);
    }

    public boolean hasSubElement(){
        return !(elements.length()==0);
    }

    public ElementContainer getSubElements(){
        return elements;
    }

    /**
     * Returns true at once when the value is empty or children are already present, so a second
     * call does not add them twice. The loop reads a type, then a length, checks that the child
     * fits in the remaining bytes, copies it and builds it with length checking on. Example: a
     * 6-byte value holding a type, length 2, two bytes, a type and length 0 yields two children,
     * the second empty, with start going 0, 1, 2, 4, 5, 6. Type, length, bounds and child-building
     * failures clear the list before returning false or throwing.
     */
    public boolean parseSubElements() throws BlockException {
        if(value.length==0||elements.length()!=0){
            return true;
        }
        int start=0;

        while (start<value.length){
            VlInt tlvType=null;
            try{
                tlvType=TLV.readType(value,new VlInt(start));
            }catch (TLVException e){
                clearElements();
                throw new BlockException("parseSubElements"+e.getMessage());
            }

            if(tlvType==null){
                clearElements();
                return false;
            }

            start+=tlvType.size();

            VlInt tlvLength=null;
            try{
                tlvLength=TLV.readVarNumber(value,new VlInt(start));
            }catch (TLVException e){
                clearElements();
                throw new BlockException("parseSubElements"+e.getMessage());
            }

            if(tlvLength==null){
                clearElements();
                return false;
            }

            start+=tlvLength.size();

            // The child's value must end at or before the end of this block's value.
            if(tlvLength.add(start)>value.length){
                clearElements();
                return false;
            }
            byte[] subBlockValue=new byte[0];
            try {
                subBlockValue = new byte[tlvLength.getVlIntValue2Int()];

                System.arraycopy( this.value, start, subBlockValue, 0, tlvLength.getVlIntValue2Int() );

                Block block=null;
                try{
                    block=createBlockByTypeLengthBuffer(tlvType,tlvLength,subBlockValue,true);
                }catch (BlockException e){
                    clearElements();
                    return false;
                }

                if(block!=null){
                    addElement(block);
                }else {
                    return false;
                }

                start+=tlvLength.getVlIntValue2Int();
            }catch (VlIntException e){
                return false;
            }
        }

        return true;
    }

    /**
     * Unlike ElementContainer.getBlockByType, a missing type throws here instead of returning
     * null; when several children share the type, the first one is returned.
     */
    public Block getElement(VlInt tlvType) throws BlockException{
        Block block=elements.getBlockByType(tlvType);
        if(block==null){
            throw new BlockException("Block.getElement: no found the tlvType");
        }
        return block;
    }

    public void removeElements(VlInt tlvType){
        elements.removeElements(tlvType);
    }

    public void addElement(Block block){
        elements.addElement(block);
    }

    public void clearElements(){
        elements.clear();
    }

    public boolean isValid(){
        return !this.tlvType.isEqual(0);
    }

    /**
     * Returns the number of bytes written, or -1 when a write does not fit. Raw bytes take
     * priority, so once a block has raw, later setValue or addElement calls do not change what is
     * encoded. Otherwise a non-empty value takes priority over children, and the length written is
     * the byte count of whatever content was written. Example: two children of 3 bytes each give
     * len 6; if the length and type each take one byte, the method returns 8.
     */
    public int encode(Encoder encoder) throws BlockException {
        try{
            if(hasRaw())
                return encoder.prependByteArray(raw,new SizeT(raw.length));
            else {
                int len=0;
                if(!hasValue()){
                    int tmplen=0;

                    // The encoder prepends, so the children go in last to first.
                    for (int i = elements.length() - 1; i >= 0; i--){
                        tmplen=elements.getBlock(i).encode(encoder);
                        if(tmplen<=0)
                            return -1;
                        len+=tmplen;
                    }
                }else{
                    int tmplen=encoder.prependByteArray(value,new SizeT(value.length));
                    if(tmplen<=0)
                        return -1;
                    len+=tmplen;
                }

                // Length and type are prepended after the content, so they land in front of it.
                int tmplen=encoder.prependVarNumber(new VlInt(len));
                if(tmplen<=0)
                    return -1;
                len+=tmplen;

                tmplen=encoder.prependVarNumber(tlvType);
                if(tmplen<=0)
                    return -1;
                len+=tmplen;

                return len;
            }
        }catch (EncoderException e){
            throw new BlockException("encode: "+e.getMessage());
        }

    }
}
