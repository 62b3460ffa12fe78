/*
 * Encodes and decodes a TLV field that holds a list of signatures, each a SignatureInfo followed
 * by its SignatureValue. The field owns a SignatureContainer. wireEncode walks it backwards
 * because the encoder prepends. wireDecode parses the sub-elements in pairs into a fresh container
 * that replaces the held one. Type mismatches and encoder failures come back as false or -1, and
 * library exceptions are wrapped in ComponentException.
 */
package component;

import encoding.Block;
import encoding.BlockException;
import encoding.ElementContainer;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.TLV;
import encoding.VlInt;

public class SignatureField implements TlvComponentBase, IEncodingAble {
    private SignatureContainer signatures;

    public SignatureField() {
        signatures = new SignatureContainer(); 
    }

    /**
     * Keeps the caller's container rather than a copy, so a later wireDecode clears that same
     * container and then stops referring to it.
     */
    public SignatureField(SignatureContainer container) {
        this.signatures = container;
    }

    public void addSignature(Signature signature) {
        this.signatures.addElement(signature);
    }

    public Signature getSignature(int index) throws ComponentException {
        return this.signatures.getElement(index);
    }

    public SignatureContainer getSignatures() {
        return this.signatures;
    }

    public void setSignatures(SignatureContainer signatures) {
        this.signatures = signatures;
    }


    @Override
    public int wireEncode(Encoder encoder) throws ComponentException {
        int totalLength = 0;
        int tmplen;
        try{
            // An empty list writes nothing, not even the type and length, and returns 0, so the
            // field is left out of the output altogether.
            if (this.signatures.length() == 0) {
                return 0;
            }
            totalLength = 0;
            // The encoder prepends, so signatures are written last to first and, within each, the
            // value before the info; the wire then reads info, value, info, value from the first
            // signature on, the order wireDecode expects.
            for (int i = this.signatures.length() - 1; i >= 0; i--) {
                Signature newSignature = this.signatures.getElement(i);
                {
                    tmplen = newSignature.getSigValue().wireEncode(encoder);
                    if (tmplen < 0) {
                        return -1;
                    } 
                    totalLength += tmplen;
                }

                {
                    tmplen = newSignature.getSigInfo().wireEncode(encoder); 
                    if (tmplen < 0) {
                        return -1;
                    }
                    totalLength += tmplen;

                }

            }

            // The length covers every pair; e.g. pairs of 10 and 12 bytes give 22, and if the
            // length and type prepends take 1 byte each the method returns 24.
            tmplen = encoder.prependVarNumber(new VlInt(totalLength));
            if (tmplen < 0) {
                return -1;
            }
            totalLength += tmplen;

            // TLV type of the signature field
            tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvSignatureField));
            if (tmplen < 0) {
                return -1;
            }
        }catch(EncoderException e){
            throw new ComponentException("SignatureField.wireEncode: " + e.getMessage());
        }
        totalLength += tmplen;
        return totalLength;
    }

    @Override
    public boolean wireDecode(Block block) throws ComponentException { 
        try{
            if(!TLV.expectType(block.getType(), new VlInt(TLV.TlvSignatureField))){
                return false;
            }
            if(!block.parseSubElements()){
                return false;
            }
            ElementContainer subElements = block.getSubElements();
            int subElementNum = subElements.length();

            // An odd count would leave an info without its value, so it is rejected before
            // anything is built.
            if(subElementNum % 2 != 0){
                return false;
            }

            SignatureContainer signatureContainer = new SignatureContainer();

            for(int i = 0; i < subElementNum; i = i + 2){
                {
                    // Even positions are read as SignatureInfo and odd ones as SignatureValue. A
                    // block of another type at either position throws ComponentException.
                    SignatureInfo signatureInfo = new SignatureInfo(subElements.getBlock(i));
                    SignatureValue signatureValue = new SignatureValue(subElements.getBlock(i+1));
                    Signature signature = new Signature(signatureInfo, signatureValue);
                    signatureContainer.addElement(signature);
                }
            }
            // The new container is fully built first, so a failure earlier in the loop leaves the
            // held signatures unchanged.
            this.signatures.clear();
            this.signatures = signatureContainer;
        }catch (BlockException e){
            throw new ComponentException("SignatureField.wireDecode: " + e.getMessage());
        }
        return true;
    }
}
