/*
 * Carries a single Identifier inside a TLV element of type TLV.TlvKeyLocator. Each non-default
 * constructor fills that Identifier through the matching build method and throws
 * ComponentException when the method returns false. wireEncode prepends the Identifier, its length
 * and the type in that order. wireDecode accepts only a key-locator element with exactly one
 * nested element and hands that element to Identifier.wireDecode.
 */
package component;

import encoding.Block;
import encoding.BlockException;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.TLV;
import encoding.VlInt;

public class KeyLocator implements TlvComponentBase,IEncodingAble {
	/**
	 * Created together with the locator and filled in place by every build method, so the locator
	 * never takes on a caller's Identifier object.
	 */
	private Identifier identifier=new Identifier();
	
	
	public KeyLocator()
	{
	}

	public KeyLocator(Block block)
	throws ComponentException
	{
		if(buildKeyLocatorByBlock(block)==false)
		{
			throw new ComponentException("KeyLocator(Block): block invalid.");
		}
	}

	public KeyLocator(String identifierString)
	throws ComponentException
	{
		if(buildKeyLocatorByString(identifierString)==false)
		{
			throw new ComponentException("KeyLocator(String): string invalid.");
		}
	}

	public KeyLocator(IdentifierComponentContainer container)
	throws ComponentException
	{
		if(buildKeyLocatorByComponents(container)==false)
		{
			throw new ComponentException("KeyLocator(IdentifierComponentContainer): container invalid.");
		}
	}

	public KeyLocator(Identifier identifier)
	throws ComponentException
	{
		if(buildKeyLocatorByIdentifier(identifier)==false)
		{
			throw new ComponentException("KeyLocator(Identifier): identifier invalid.");
		}
	}

	public boolean buildKeyLocatorByBlock(Block block)
	throws ComponentException
	{
		// Delegates to wireDecode, so a wrong outer type or a nested-element count other than one
		// gives false, which the block constructor turns into an exception.
		return wireDecode(block);
	}

	public boolean buildKeyLocatorByString(String identifierString)
	throws ComponentException
	{
		try
		{
			// Parse errors are rethrown with this method's name in front. A false result is passed
			// on to the caller.
			return identifier.buildIdentifierByString(identifierString);
		}
		catch(ComponentException e)
		{
			throw new ComponentException("KeyLocator.buildKeyLocatorByString: "+e.getMessage());
		}
	}

	public boolean buildKeyLocatorByComponents(IdentifierComponentContainer container)
	throws ComponentException
	{
		return identifier.buildIdentifierByComponents(container);
	}

	public boolean buildKeyLocatorByIdentifier(Identifier identifier)
	throws ComponentException
	{
		// Rebuilds this locator's own Identifier from the argument's components instead of keeping
		// a reference to the argument. A null argument fails with NullPointerException.
		return this.identifier.buildIdentifierByComponents(identifier.getComponents());
	}

	public Identifier getIdentifier()
	{
		return identifier;
	}

	public boolean isValid()
	{
		// Validity depends only on the wrapped Identifier.
		return identifier.isValid();
	}

	@Override
	public int wireEncode(Encoder encoder) throws ComponentException {
		try
		{
			int totalLength=0;

			// Prepending puts the Identifier bytes last on the wire. Their size becomes the length
			// field written in front of them.
			int tmplen=identifier.wireEncode(encoder);
			if(tmplen<0)
			{
				return -1;
			}
			totalLength+=tmplen;

			// The length covers the Identifier bytes only, so it goes in after them and before the
			// type.
			tmplen=encoder.prependVarNumber(new VlInt(totalLength));
			if(tmplen<0)
			{
				return -1;
			}
			totalLength+=tmplen;

			// 203: KeyLocator TLV type
			tmplen=encoder.prependVarNumber(new VlInt(TLV.TlvKeyLocator));
			if(tmplen<0)
			{
				return -1;
			}
			totalLength+=tmplen;

			return totalLength;

		}
		catch(ComponentException e)
		{
			throw new ComponentException("KeyLocator.wireEncode: "+e.getMessage());
		}
		catch(EncoderException e)
		{
			throw new ComponentException("KeyLocator.wireEncode: "+e.getMessage());
		}
	}

	@Override
	public boolean wireDecode(Block block) throws ComponentException {
		try
		{
			if(TLV.expectType(block.getType(),new VlInt(TLV.TlvKeyLocator))==false)
			{
				return false;
			}
			// The value must be split into nested elements before their count can be checked.
			if(block.parseSubElements()==false)
			{
				return false;
			}
			if(block.getSubElements().length()!=1)
			{
				return false;
			}
			
			// The outcome of decoding the nested element is the outcome of the whole call.
			return identifier.wireDecode(block.getSubElements().getBlock(0));
			
		}
		catch(BlockException e)
		{
			throw new ComponentException("KeyLocator.wireDecode: "+e.getMessage());
		}
	}

}
