/*
 * Holds an interest lifetime as a non-negative integer and encodes it as a TLV element of type
 * TLV.TlvInterestLifeTime, or reads it back from one. The initial flag starts false and becomes
 * true on any set, including the value constructor and a successful wireDecode. isInitial()
 * therefore separates a real zero lifetime from one that was never supplied.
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

public class InterestLifeTime implements TlvComponentBase,InitialAble,IEncodingAble {
     private long interestLifeTime;

	/**
	 * Leaves the lifetime at 0 with isInitial() false.
	 */
	public InterestLifeTime() {
		super();
	}
	
	public InterestLifeTime(long interestLifeTime) {
		super();
		setInterestLifeTime(interestLifeTime);
	}

	public long getInterestLifeTime() {
		return interestLifeTime;
	}

	/**
	 * Every assignment raises the initial flag, and no method in this class lowers it.
	 */
	public void setInterestLifeTime(long interestLifeTime) {
		this.interestLifeTime = interestLifeTime;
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
            // Prepends the value, then a length equal to the value's byte count, then the type.
            // The returned total covers all three parts, and any negative step returns -1.
            int totalLength=0;
            int tmplen;
            
	   		 tmplen=encoder.prependNonNegativeInteger(interestLifeTime);
	   		 if(tmplen<0)
	   		 {
	   			 return -1;
	   		 }
	         totalLength+=tmplen;
	   			 
	         tmplen=encoder.prependVarNumber(new VlInt(totalLength));
	         if(tmplen<0)
	         {
	             return -1;
	         }
	         totalLength+=tmplen;
	         
	         // 207: InterestLifeTime TLV type
	         tmplen=encoder.prependVarNumber(new VlInt(TLV.TlvInterestLifeTime));
	   		 if(tmplen<0)
	   		 {
	   			 return -1;
	   		 }
	   		 totalLength+=tmplen;
	   		 
        	 return totalLength;									
	         
        }
        catch(EncoderException e)
        {
            throw new ComponentException("InterestLifeTime.wireEncode: "+e.getMessage());
        }
	}

	@Override
	public boolean wireDecode(Block block) throws ComponentException {
		 try
	        {
	            // A mismatched type returns false without touching the stored lifetime.
	            if(TLV.expectType(block.getType(),new VlInt(TLV.TlvInterestLifeTime))==false)
	            {
	                return false;
	            }

                // Reads the value from offset 0 over the block's declared length. A negative
                // result is a failure, so neither the lifetime nor the flag changes.
                long tmpVal=TLV.readNonNegativeInteger(block.getValue(),0,block.getLength().getVlIntValue2Int()); 
                if(tmpVal<0)
                {
                    return false;
                }
			    setInterestLifeTime(tmpVal);			    
 
	    	    return true;
            }
        	catch(TLVException e)
        	{
            	throw new ComponentException("InterestLifeTime.wireDecode: "+e.getMessage());
            }
			catch(VlIntException e)
	    	{
	        	throw new ComponentException("InterestLifeTime.wireDecode: "+e.getMessage());
	        }
    }

	
}
