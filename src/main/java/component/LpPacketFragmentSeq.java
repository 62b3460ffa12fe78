/*
 * Holds a fragment sequence number as a non-negative integer and encodes or decodes it as a TLV
 * element of type TLV.TlvLpPacketFragmentSeq. The setter, the value constructor and a successful
 * wireDecode each raise the initial flag, which lets callers tell a set zero from an unset field.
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

public class LpPacketFragmentSeq implements TlvComponentBase,InitialAble,IEncodingAble {
	private long fragmentSeq;

	
	/**
	 * Leaves the sequence at 0 with isInitial() false.
	 */
	public LpPacketFragmentSeq() {
		super();
	}

	public LpPacketFragmentSeq(long fragmentSeq) {
		super();
		setFragmentSeq(fragmentSeq);
	}
	
	public long getFragmentSeq() {
		return fragmentSeq;
	}

	/**
	 * Every assignment marks the field as initialised, and no method here clears that mark.
	 */
	public void setFragmentSeq(long fragmentSeq) {
		this.fragmentSeq = fragmentSeq;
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
			// Builds the element back to front: value, then its length, then the type. The
			// returned total covers all three parts, and any negative step returns -1.
			int totalLength=0;
			
			int tmpLen=encoder.prependNonNegativeInteger(fragmentSeq);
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
			 
			// 254: LpPacket fragment sequence TLV type
			tmpLen=encoder.prependVarNumber(new VlInt(TLV.TlvLpPacketFragmentSeq));
			if(tmpLen<0)
			{
				return -1;
			}
			totalLength+=tmpLen;
			
			return totalLength;
			
		}
		catch(EncoderException e)
		{
			throw new ComponentException("LpPacketFragmentSeq.wireEncode: "+e.getMessage());
		}
	}

	@Override
	public boolean wireDecode(Block block) throws ComponentException {
		 try
		 {
	            // A block of another type returns false without touching the sequence.
	            if(TLV.expectType(block.getType(),new VlInt(TLV.TlvLpPacketFragmentSeq))==false)
	            {
	                return false;
	            }

                // Reads from offset 0 over the declared length. A negative result is a decode
                // failure and leaves the sequence and flag unchanged.
                long tmpVal=TLV.readNonNegativeInteger(block.getValue(),0,block.getLength().getVlIntValue2Int()); 
                if(tmpVal<0)
                {
                    return false;
                }
                setFragmentSeq(tmpVal);
                return true;
                
            }
        	catch(TLVException e)
        	{
            	throw new ComponentException("LpPacketFragmentSeq.wireDecode: "+e.getMessage());
            }
			catch(VlIntException e)
	    	{
	        	throw new ComponentException("LpPacketFragmentSeq.wireDecode: "+e.getMessage());
	        }		
	}

}
