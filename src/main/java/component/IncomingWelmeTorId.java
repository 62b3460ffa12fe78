/*
 * Holds one non-negative integer and encodes it as a TLV element of type
 * TLV.TlvIncomingWelmeTorId, or reads it back from one. The initial flag starts false and becomes
 * true whenever a value is set, whether through the constructor, the setter or a successful
 * wireDecode. Callers can use isInitial() to tell whether a value was ever supplied.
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

public class IncomingWelmeTorId implements TlvComponentBase,InitialAble,IEncodingAble {

	private long incomingWelmeTorId;
	
	/**
	 * Leaves the id at 0 and isInitial() false until a value is set or decoded.
	 */
	public IncomingWelmeTorId() {
		super();
	}
	
	public IncomingWelmeTorId(long incomingWelmeTorId) {
		super();
		setIncomingWelmeTorId(incomingWelmeTorId);
	}

	public long getIncomingWelmeTorId() {
		return incomingWelmeTorId;
	}

	/**
	 * Every assignment marks the object as initialised. Nothing in this class sets the flag back
	 * to false.
	 */
	public void setIncomingWelmeTorId(long incomingWelmeTorId) {
		this.incomingWelmeTorId = incomingWelmeTorId;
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
            // The element is built back to front: value bytes, then their length, then the type.
            // The sum of the three sizes is the element's full size. Any negative step returns -1.
            int totalLength=0;
            int tmplen;
            
	   		 tmplen=encoder.prependNonNegativeInteger(incomingWelmeTorId);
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
	         
	         // 215: IncomingWelmeTorId TLV type
	         tmplen=encoder.prependVarNumber(new VlInt(TLV.TlvIncomingWelmeTorId));
	   		 if(tmplen<0)
	   		 {
	   			 return -1;
	   		 }
	   		 totalLength+=tmplen;
	   		 
        	 return totalLength;									
	         
        }
        catch(EncoderException e)
        {
            throw new ComponentException("IncomingWelmeTorId.wireEncode: "+e.getMessage());
        }
	}

	@Override
	public boolean wireDecode(Block block) throws ComponentException {
		 try
	        {
	            // A block of another type returns false and leaves the value and flag untouched.
	            if(TLV.expectType(block.getType(),new VlInt(TLV.TlvIncomingWelmeTorId))==false)
	            {
	                return false;
	            }

                // The integer is read from offset 0 across the block's declared length. A negative
                // result counts as a decode failure and leaves the current value and flag in
                // place.
                long tmpVal=TLV.readNonNegativeInteger(block.getValue(),0,block.getLength().getVlIntValue2Int()); 
                if(tmpVal<0)
                {
                    return false;
                }
			    setIncomingWelmeTorId(tmpVal);			    
 
	    	    return true;
            }
        	catch(TLVException e)
        	{
            	throw new ComponentException("IncomingWelmeTorId.wireDecode: "+e.getMessage());
            }
			catch(VlIntException e)
	    	{
	        	throw new ComponentException("IncomingWelmeTorId.wireDecode: "+e.getMessage());
	        }
    }

}
