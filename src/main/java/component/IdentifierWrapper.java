/*
 * Wraps one Identifier in an outer TLV element whose type sets the identifier's role, and converts
 * that pair to and from wire form. Instances come from a decoded Block, from an explicit type plus
 * a string, component container, Identifier or Block, or from create* methods that fix the type to
 * one of three constants. wireEncode prepends the inner Identifier, then its length, then the
 * outer type, so the encoder fills from the back. wireDecode reverses this and rebuilds the held
 * identifier and type in place. isValid() looks only at tlvType.
 */
package component;

import encoding.Block;
import encoding.BlockException;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.TLV;
import encoding.VlInt;

public class IdentifierWrapper
    implements TlvComponentBase, IEncodingAble
    {
        /**
         * The wrapped name. Constructors and factories create or assign it, and wireDecode
         * rebuilds this same object rather than replacing it.
         */
        private Identifier  identifier;
        /**
         * Outer TLV type, written in front of the length when encoding. The no-argument
         * constructor leaves it at 0, and isValid() then judges 0 through
         * TLV.isValidIdentifierType like any other value.
         */
        private VlInt       tlvType;
        
        public VlInt getTlvType() {
			return tlvType;
		}

		/**
		 * Default state is an empty Identifier and type 0. The create* factories start from this
		 * state, then overwrite the type and fill the identifier.
		 */
		public IdentifierWrapper()
        {
            identifier=new Identifier();
            tlvType=new VlInt(0);
        }
        
		/**
		 * Decodes a wrapper element whose only nested element, an Identifier, becomes the
		 * Identifier. The outer type is taken from the block as is; isValid() reports whether it is
		 * an identifier type.
		 */
		public IdentifierWrapper(Block block) throws ComponentException
		{
            try
            {
            	this.identifier=new Identifier();
                this.tlvType = new VlInt(0);
                // The block must be split into its nested elements before getSubElements() can be
                // inspected. A false return is turned into an exception, so a half-read wrapper is
                // never returned.
                if(block.parseSubElements()==false)
                {
                	throw new ComponentException("IdentifierWrapper(Block): "+"block.parseSubElements error");
                }
                // 101 is the TLV type of an Identifier
                if(block.getSubElements().length()!=1||!block.getSubElements().getBlock(0).getType().isEqual(TLV.TlvIdentifier))
                {
                	throw new ComponentException("IdentifierWrapper(Block): "+"(block.getSubElements().length()!=1)||!block.getSubElements().getBlock(0).getType().isEqual(TLV.TlvIdentifier)");
                }
                this.tlvType=block.getType();
                // A false return from the nested Identifier decode becomes an exception here, not
                // a false result.
                if(this.identifier.buildIdentifierByBlock(block.getSubElements().getBlock(0))==false)
                {
                	throw new ComponentException("IdentifierWrapper(Block): "+"Identifier block is invalid");
                }
            }
            catch(BlockException e)
            {
                // Block errors are rethrown as ComponentException with this constructor's name in
                // front, so callers only handle one exception type.
                throw new ComponentException("IdentifierWrapper(Block): "+e.getMessage());
            }
		}
		
		
        /**
         * The type is checked before either field is set. The given Identifier is stored as the
         * same reference, not rebuilt, so later changes to it show through this wrapper.
         */
        public IdentifierWrapper(VlInt tlvType,Identifier identifier)
        throws ComponentException
        { 
            if(TLV.isValidIdentifierType(tlvType)==false)
            {
                throw new ComponentException("IdentifierWrapper(VlInt tlvType,String identifierString): "+"tlvType invalid");
            }
            this.tlvType=tlvType;
            this.identifier=identifier;
        }
        
        /**
         * After the type check, the string is parsed into a fresh Identifier. A ComponentException
         * thrown while parsing propagates unchanged.
         */
        public IdentifierWrapper(VlInt tlvType,String identifierString)
        throws ComponentException
        {
            if(TLV.isValidIdentifierType(tlvType)==false)
            {
                throw new ComponentException("IdentifierWrapper(VlInt tlvType,String identifierString): "+"tlvType invalid");
            }
            this.tlvType=tlvType;
            this.identifier=new Identifier();
            this.identifier.buildIdentifierByString(identifierString);
        }
        
        /**
         * Same order as the string variant: check the type, then build a fresh Identifier from the
         * container's components.
         */
        public IdentifierWrapper(VlInt tlvType,IdentifierComponentContainer container)
        throws ComponentException
        {
            if(TLV.isValidIdentifierType(tlvType)==false)
            {
                throw new ComponentException("IdentifierWrapper(VlInt tlvType,IdentifierComponentContainer container): "+"tlvType invalid");
            }
            this.tlvType=tlvType;
            this.identifier=new Identifier();
            this.identifier.buildIdentifierByComponents(container);
        }
        
        /**
         * Unlike IdentifierWrapper(Block), the block given here is the Identifier element itself,
         * not an outer wrapper, and the type comes from the argument. A false decode result raises
         * ComponentException.
         */
        public IdentifierWrapper(VlInt tlvType,Block block)
        throws ComponentException
        {
            if(TLV.isValidIdentifierType(tlvType)==false)
            {
                throw new ComponentException("IdentifierWrapper(VlInt tlvType,Block block): "+"tlvType invalid");
            }
            this.tlvType=tlvType;
            this.identifier=new Identifier();
            if(this.identifier.buildIdentifierByBlock(block)==false)
            {
                throw new ComponentException("IdentifierWrapper(VlInt tlvType, Block block): "+"Identifier block is valid");
            }
        }
        
        // 102: common identifier type
        public IdentifierWrapper createCommonIdentifierByString(String identifierString)
        throws ComponentException
        {
            try
            {
                // The result is a new wrapper. This instance is neither read nor changed, so any
                // existing wrapper can serve as the receiver.
                IdentifierWrapper returnContentName=new IdentifierWrapper();
                // The type is written straight into the field, so the validity check done by the
                // typed constructors is not applied.
                returnContentName.tlvType=new VlInt(TLV.TlvIdentifierCommon);
                returnContentName.identifier.buildIdentifierByString(identifierString);
                return returnContentName;
            }
            catch(ComponentException e)
            {
                // Only parse errors are caught, so this factory's name can be put in front of the
                // message. The partly built wrapper is dropped.
                throw new ComponentException("IdentifierWrapper.createCommonIdentifierByString: "+e.getMessage());
            }
        }
        
        /**
         * Same steps as the string factory, but the identifier is filled from components.
         * Exceptions pass through without a prefix.
         */
        public IdentifierWrapper createCommonIdentifierByComponents(IdentifierComponentContainer container)
        throws ComponentException
        {
            IdentifierWrapper returnContentName=new IdentifierWrapper();
            returnContentName.tlvType=new VlInt(TLV.TlvIdentifierCommon);
            returnContentName.identifier.buildIdentifierByComponents(container);
            return returnContentName;
        }
        
        public IdentifierWrapper createCommonIdentifierByBlock(Block block)
        throws ComponentException
        {
            // Here the boolean from buildIdentifierByBlock is checked, and a false return becomes
            // a ComponentException instead of a returned wrapper.
            IdentifierWrapper returnContentName=new IdentifierWrapper();
            returnContentName.tlvType=new VlInt(TLV.TlvIdentifierCommon);
            if(returnContentName.identifier.buildIdentifierByBlock(block)==false)
            {
                throw new ComponentException("IdentifierWrapper.createCommonIdentifierByBlock: "+"Identifier block is invalid");
            }
            return returnContentName;
        }
        
        // 103: content interest identifier type
        public IdentifierWrapper createContentInterestIdentifierByString(String identifierString)
        throws ComponentException
        {
            try
            {
                // Same pattern as the common-type factories. Only the type constant written into
                // the new wrapper differs.
                IdentifierWrapper returnContentName=new IdentifierWrapper();
                returnContentName.tlvType=new VlInt(TLV.TlvIdentifierContentInterest);
                returnContentName.identifier.buildIdentifierByString(identifierString);
                return returnContentName;
            }
            catch(ComponentException e)
            {
                throw new ComponentException("IdentifierWrapper.createContentInterestIdentifierByString: "+e.getMessage());
            }
        }
        
        public IdentifierWrapper createContentInterestIdentifierByComponents(IdentifierComponentContainer container)
        throws ComponentException
        {
            // Same component-based build as createCommonIdentifierByComponents, with the
            // content-interest type.
            IdentifierWrapper returnContentName=new IdentifierWrapper();
            returnContentName.tlvType=new VlInt(TLV.TlvIdentifierContentInterest);
            returnContentName.identifier.buildIdentifierByComponents(container);
            return returnContentName;
        }
        
        public IdentifierWrapper createContentInterestIdentifierByBlock(Block block)
        throws ComponentException
        {
            // Block variant: a rejected Identifier block raises ComponentException.
            IdentifierWrapper returnContentName=new IdentifierWrapper();
            returnContentName.tlvType=new VlInt(TLV.TlvIdentifierContentInterest);
            if(returnContentName.identifier.buildIdentifierByBlock(block)==false)
            {
                throw new ComponentException("IdentifierWrapper.createContentInterestIdentifierByBlock: "+"Identifier block is invalid");
            }
            return returnContentName;
        }
        
        // 104: content data identifier type
        public IdentifierWrapper createContentDataIdentifierByString(String identifierString)
        throws ComponentException
        {
            try
            {
                // Same pattern again, with the content-data type constant.
                IdentifierWrapper returnContentName=new IdentifierWrapper();
                returnContentName.tlvType=new VlInt(TLV.TlvIdentifierContentData);
                returnContentName.identifier.buildIdentifierByString(identifierString);
                return returnContentName;
            }
            catch(ComponentException e)
            {
                throw new ComponentException("IdentifierWrapper.createContentDataIdentifierByString: "+e.getMessage());
            }
        }
        
        public IdentifierWrapper createContentDataIdentifierByComponents(IdentifierComponentContainer container)
        throws ComponentException
        {
            // The identifier is filled from the container, and exceptions pass through without a
            // prefix.
            IdentifierWrapper returnContentName=new IdentifierWrapper();
            returnContentName.tlvType=new VlInt(TLV.TlvIdentifierContentData);
            returnContentName.identifier.buildIdentifierByComponents(container);
            return returnContentName;
        }
        
        public static IdentifierWrapper createContentDataIdentifierByBlock(Block block)
        throws ComponentException
        {
            // This factory is declared static, so it needs no existing wrapper to be called,
            // unlike the other factories.
            IdentifierWrapper returnContentName=new IdentifierWrapper();
            returnContentName.tlvType=new VlInt(TLV.TlvIdentifierContentData);
            if(returnContentName.identifier.buildIdentifierByBlock(block)==false)
            {
                throw new ComponentException("IdentifierWrapper.createContentDataIdentifierByBlock: "+"Identifier block is invalid");
            }
            return returnContentName;
        }
        
        public boolean isValid()
        {
            // Only the outer type is judged. A wrapper holding an empty Identifier can still
            // report true.
            return TLV.isValidIdentifierType(tlvType);
        }
        
        public Identifier getIdentifier()
        {
            return identifier;
        }
        
        @Override
        public int wireEncode(Encoder encoder)
            throws ComponentException
            {
                // Parts are prepended, so the Identifier is written first and ends up last on the
                // wire: type, then length, then Identifier bytes. For example, if the Identifier
                // reports 10 bytes and each var-number prepend reports 1, the method returns 12.
                int totalLength = 0;
                int tmplen;
                
                try
                {
                    // A negative size from any step makes the method return -1. Bytes already
                    // prepended to the encoder are not removed by this method.
                    tmplen = identifier.wireEncode(encoder);
                    if(tmplen<0)
                    {
                        return -1;
                    }
                    totalLength += tmplen;
                    
                    // The length covers only the Identifier's bytes, which is why it is computed
                    // before the type is added.
                    tmplen = encoder.prependVarNumber(new VlInt(totalLength));
                    if(tmplen<0)
                    {
                        return -1;
                    }
                    totalLength += tmplen;
                    
                    try
                    {
                        tmplen = encoder.prependVarNumber(tlvType);
                    }
                    catch(EncoderException e)
                    {
                        throw new ComponentException("IdentifierWrapper.wireEncode: "+e.getMessage());
                    }
                    if(tmplen<0)
                    {
                        return -1;
                    }
                }
                catch(ComponentException e)
                {
                    throw new ComponentException("IdentifierWrapper.wireEncode: "+e.getMessage());
                }
                catch(EncoderException e)
                {
                    throw new ComponentException("IdentifierWrapper.wireEncode: "+e.getMessage());
                }
                // The type's byte count is added after the try block, once all three parts have
                // been written.
                totalLength += tmplen;
                
                return totalLength;
            }
			/**
			 * Unlike IdentifierWrapper(Block), this rejects an outer type that is not an
			 * identifier type and reports shape problems as false instead of throwing. The nested
			 * element's type is not checked here.
			 */
			@Override
			public boolean wireDecode(Block block)
                throws ComponentException
            {
                try
                {
                
                    if(TLV.isValidIdentifierType(block.getType())==false)
                    {
                        return false;
                    }
                    
                    if(block.parseSubElements()==false)
                    {
                        return false;
                    }
                    if(block.getSubElements().length()!=1)
                    {
                        return false;
                    }
                    
                    // The held Identifier is rebuilt before the type is stored, so tlvType changes
                    // only when the whole decode succeeds.
                    if(identifier.buildIdentifierByBlock(block.getSubElements().getBlock(0))==false)
                    {
                        return false;
                    }
                    
                    tlvType=block.getType();
                    return true;
                }
                catch(BlockException e)
                {
                    throw new ComponentException("IdentifierWrapper.wireDecode: "+e.getMessage());
                }
            }
			
            /**
             * The URI comes from the Identifier alone, so the outer type does not affect it.
             */
            public String toUri()
			throws ComponentException
			{
				return identifier.toUri();
			}
    }
