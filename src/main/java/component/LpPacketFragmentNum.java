/*
 * Holds a fragment count for a link-layer packet as a non-negative integer and encodes or decodes
 * it as a TLV element of type TLV.TlvLpPacketFragmentNum. The initial flag starts false and is
 * raised by the setter, the value constructor or a successful wireDecode.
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

public class LpPacketFragmentNum implements TlvComponentBase,InitialAble,IEncodingAble {

	private long fragmentNum;

	/**
	 * Leaves the count at 0 with isInitial() false until a value arrives.
	 */
	public LpPacketFragmentNum() {
		super();
	}

	public LpPacketFragmentNum(long fragmentNum) {
		super();
		setFragmentNum(fragmentNum);
	}

	public long getFragmentNum() {
		return fragmentNum;
	}

	/**
	 * Every assignment sets the initial flag, and nothing here resets it.
	 */
	public void setFragmentNum(long fragmentNum) {
		this.fragmentNum = fragmentNum;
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
			// Builds the element back to front: value, then a length equal to the value's size,
			// then the type. The total of the three sizes is returned, or -1 on any negative step.
			int totalLength=0;
			
			int tmpLen=encoder.prependNonNegativeInteger(fragmentNum);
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
			 
			// 253: LpPacket fragment count TLV type
			tmpLen=encoder.prependVarNumber(new VlInt(TLV.TlvLpPacketFragmentNum));
			if(tmpLen<0)
			{
				return -1;
			}
			totalLength+=tmpLen;
			
			return totalLength;
			
		}
		catch(EncoderException e)
		{
			throw new ComponentException("LpPacketFragmentNum.wireEncode: "+e.getMessage());
		}
	}

	@Override
	public boolean wireDecode(Block block) throws ComponentException {
		 try
		 {
	            // A mismatched type returns false and leaves the count as it was.
	            if(TLV.expectType(block.getType(),new VlInt(TLV.TlvLpPacketFragmentNum))==false)
	            {
	                return false;
	            }

                // Reads from offset 0 across the block's declared length. A negative value is
                // treated as a failed decode, so no state changes.
                long tmpVal=TLV.readNonNegativeInteger(block.getValue(),0,block.getLength().getVlIntValue2Int()); 
                if(tmpVal<0)
                {
                    return false;
                }
                setFragmentNum(tmpVal);
                return true;
                
            }
        	catch(TLVException e)
        	{
            	throw new ComponentException("LpPacketFragmentNum.wireDecode: "+e.getMessage());
            }
			catch(VlIntException e)
	    	{
	        	throw new ComponentException("LpPacketFragmentNum.wireDecode: "+e.getMessage());
	        }		
	}

}
