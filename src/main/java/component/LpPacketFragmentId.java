/*
 * Holds a link-layer fragment id as a non-negative integer and encodes or decodes it as a TLV
 * element of type TLV.TlvLpPacketFragmentId. The setter, the value constructor and a successful
 * wireDecode all raise the initial flag, so isInitial() shows whether an id was ever given.
 */
package component;

import encoding.Block;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.TLV;
import encoding.TLVException;
import encoding.VlInt;
import encoding.VlIntException;

public class LpPacketFragmentId implements TlvComponentBase,InitialAble,IEncodingAble {
	private long id;

	public LpPacketFragmentId() {
		super();
	}

	public LpPacketFragmentId(long id) {
		super();
		setId(id);
	}

	public long getId() {
		return id;
	}

	/**
	 * Every assignment marks the id as initialised, and no method here clears the flag.
	 */
	public void setId(long id) {
		this.id = id;
		doInitial();
	}
	
	private boolean initial=false;
	@Override
	public void doInitial() {
		initial=true;
	}

	@Override
	public boolean isInitial() {
		return initial;
	}

	@Override
	public int wireEncode(Encoder encoder) throws ComponentException {
		try
		{
			// The element is built back to front: the value, then a length equal to its byte
			// count, then the type. Any negative step returns -1.
			int totalLength=0;
			
			int tmpLen=encoder.prependNonNegativeInteger(id);
			if(tmpLen<0)
			{
				return -1;
			}
			totalLength+=tmpLen;
			
			tmpLen=encoder.prependVarNumber(new VlInt(totalLength));
			if(tmpLen<0)
			{
				return -1;
			}
			totalLength+=tmpLen;
			 
			// 252: LpPacket fragment id TLV type
			tmpLen=encoder.prependVarNumber(new VlInt(TLV.TlvLpPacketFragmentId));
			if(tmpLen<0)
			{
				return -1;
			}
			totalLength+=tmpLen;
			
			return totalLength;
			
		}
		catch(EncoderException e)
		{
			throw new ComponentException("LpPacketFragmentId.wireEncode: "+e.getMessage());
		}
	}

	@Override
	public boolean wireDecode(Block block) throws ComponentException {
		 try
		 {
	            // A block of another type returns false, leaving the id unchanged.
	            if(TLV.expectType(block.getType(),new VlInt(TLV.TlvLpPacketFragmentId))==false)
	            {
	                return false;
	            }

                // Reads from offset 0 over the declared length. A negative result counts as
                // failure, so the id and flag stay as they were.
                long tmpVal=TLV.readNonNegativeInteger(block.getValue(),0,block.getLength().getVlIntValue2Int());			    
                if(tmpVal<0)
                {
                    return false;
                }
                setId(tmpVal);
                return true;
                
            }
        	catch(TLVException e)
        	{
            	throw new ComponentException("LpPacketFragmentId.wireDecode: "+e.getMessage());
            }
			catch(VlIntException e)
	    	{
	        	throw new ComponentException("LpPacketFragmentId.wireDecode: "+e.getMessage());
	        }

	}


}
