/*
 * Groups the optional parameters of a management command into one TLV container element and
 * converts it to and from wire form. Each parameter object keeps its own set/unset mark.
 * wireEncode writes only the marked ones, adds their byte counts, and wraps the total with the
 * container's length and type. wireDecode parses the container's children and hands each child to
 * the parameter object matching its type, marking the whole set only after every child succeeds.
 * Callers fill the public fields, directly or through decoding, before encoding.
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
import encoding.VlIntException;

public class ControlParameters implements TlvComponentBase, InitialAble, IEncodingAble {

    public ControlParameters() {

    }

    /**
     * All parameter fields start as fresh, unset objects and are public, so callers set values on
     * them directly; an unset one is simply left out of the encoding.
     */
    public ControlParameterPrefix controlParameterPrefix = new ControlParameterPrefix();
    public ControlParameterWelmeTorId controlParameterWelmeTorId = new ControlParameterWelmeTorId();
    public ControlParameterCost controlParameterCost = new ControlParameterCost();
    public ControlParameterCapacity controlParameterCapacity = new ControlParameterCapacity();
    public ControlParameterCount controlParameterCount = new ControlParameterCount();
    public ControlParameterExpireTime controlParameterExpireTime = new ControlParameterExpireTime();
    public ControlParameterUri controlParameterUri = new ControlParameterUri();
    public ControlParameterLocalUri controlParameterLocalUri = new ControlParameterLocalUri();
    public ControlParameterWelmeTorPersistency controlParameterWelmeTorPersistency = new ControlParameterWelmeTorPersistency();
    public ControlParameterUriScheme controlParameterUriScheme = new ControlParameterUriScheme();
    public ControlParameterMtu controlParameterMtu = new ControlParameterMtu();
    public ControlParameterPasswd controlParameterPasswd = new ControlParameterPasswd();
    public ControlParameterCommonString controlParameterCommonString = new ControlParameterCommonString();

    /**
     * Set only at the end of a successful wireDecode; wireEncode does not look at it.
     */
    private boolean initial = false;

    @Override
    public void doInitial() {
        this.initial = true;
    }

    @Override
    public boolean isInitial() {
        return this.initial;
    }

    @Override
    public int wireEncode(Encoder encoder) throws ComponentException {
        try {
            int totalLength = 0;
            int tmpLen = -1;

            // Only parameters that have been set are encoded
            if (controlParameterPrefix.isInitial()) {
                // Because each call prepends, the children end up on the wire in the reverse of
                // this order, with this prefix element last; decoding does not rely on the order
                // since it dispatches by type.
                tmpLen = controlParameterPrefix.wireEncode(encoder);
                if (tmpLen < 0) {
                    return -1;
                } else {
                    totalLength += tmpLen;
                }
            }

            if (controlParameterWelmeTorId.isInitial()) {
                tmpLen = controlParameterWelmeTorId.wireEncode(encoder);
                if (tmpLen < 0) {
                    return -1;
                } else {
                    totalLength += tmpLen;
                }
            }

            if (controlParameterCost.isInitial()) {
                tmpLen = controlParameterCost.wireEncode(encoder);
                if (tmpLen < 0) {
                    return -1;
                } else {
                    totalLength += tmpLen;
                }
            }

            if (controlParameterCapacity.isInitial()) {
                tmpLen = controlParameterCapacity.wireEncode(encoder);
                if (tmpLen < 0) {
                    return -1;
                } else {
                    totalLength += tmpLen;
                }
            }

            if (controlParameterCount.isInitial()) {
                tmpLen = controlParameterCount.wireEncode(encoder);
                if (tmpLen < 0) {
                    return -1;
                } else {
                    totalLength += tmpLen;
                }
            }

            if (controlParameterExpireTime.isInitial()) {
                tmpLen = controlParameterExpireTime.wireEncode(encoder);
                if (tmpLen < 0) {
                    return -1;
                } else {
                    totalLength += tmpLen;
                }
            }

            if (controlParameterUri.isInitial()) {
                tmpLen = controlParameterUri.wireEncode(encoder);
                if (tmpLen < 0) {
                    return -1;
                } else {
                    totalLength += tmpLen;
                }
            }

            if (controlParameterLocalUri.isInitial()) {
                tmpLen = controlParameterLocalUri.wireEncode(encoder);
                if (tmpLen < 0) {
                    return -1;
                } else {
                    totalLength += tmpLen;
                }
            }

            if (controlParameterWelmeTorPersistency.isInitial()) {
                tmpLen = controlParameterWelmeTorPersistency.wireEncode(encoder);
                if (tmpLen < 0) {
                    return -1;
                } else {
                    totalLength += tmpLen;
                }
            }

            if (controlParameterUriScheme.isInitial()) {
                tmpLen = controlParameterUriScheme.wireEncode(encoder);
                if (tmpLen < 0) {
                    return -1;
                } else {
                    totalLength += tmpLen;
                }
            }

            if (controlParameterMtu.isInitial()) {
                tmpLen = controlParameterMtu.wireEncode(encoder);
                if (tmpLen < 0) {
                    return -1;
                } else {
                    totalLength += tmpLen;
                }
            }

            // ControlParameterPasswd exposes no set-mark of its own, so the mark of its inner
            // CommonString decides whether it is written.
            if (controlParameterPasswd.commonString.isInitial()) {
                tmpLen = controlParameterPasswd.wireEncode(encoder);
                if (tmpLen < 0) {
                    return -1;
                } else {
                    totalLength += tmpLen;
                }
            }

            // Same reasoning as for the password: the inner CommonString carries the set-mark.
            if (controlParameterCommonString.commonString.isInitial()) {
                tmpLen = controlParameterCommonString.wireEncode(encoder);
                if (tmpLen < 0) {
                    return -1;
                } else {
                    totalLength += tmpLen;
                }
            }

            // The length covers only the children written above, e.g. an MTU element of 4 bytes
            // plus a URI element of 10 gives 14; with nothing set it is 0 and an empty container
            // is still produced.
            tmpLen = encoder.prependVarNumber(new VlInt(totalLength));
            if (tmpLen < 0) {
                return -1;
            } else {
                totalLength += tmpLen;
            }

            // The type is prepended last so it leads the container on the wire; the returned total
            // includes both header pieces.
            tmpLen = encoder.prependVarNumber(new VlInt(TLV.TlvManagementControlParameters));
            if (tmpLen < 0) {
                return -1;
            } else {
                totalLength += tmpLen;
            }

            return totalLength;
        } catch (EncoderException e) {
            throw new ComponentException("ControlParameters.wireEncode: " + e.getMessage());
        }
    }


    @Override
    public boolean wireDecode(Block block) throws ComponentException {
        // Only BlockException and VlIntException are wrapped here; a ComponentException thrown by
        // a child decoder passes through unchanged.
        try{
            if (!block.parseSubElements()) {
                return false;
            }

            // Dispatch each sub-element by its TLV type; unknown types are skipped
            ElementContainer elementContainer = block.getSubElements();
            for (int i = 0; i < elementContainer.length(); i++) {
                Block cacheBlock = elementContainer.getBlock(i);
                // Switch labels must be compile-time constants, so the TLV type constants used
                // below are constant ints; converting the child's type to int may throw
                // VlIntException, which is wrapped.
                switch (cacheBlock.getType().getVlIntValue2Int()) {
                    case TLV.TlvManagementWelmeTorId: {
                        // A false from any child ends decoding at once, but children already
                        // decoded keep their new values and the set-mark of this object stays
                        // unchanged.
                        if (!this.controlParameterWelmeTorId.wireDecode(cacheBlock)) {
                            return false;
                        }
                        break;
                    }
                    case TLV.TlvManagementUri: {
                        if (!this.controlParameterUri.wireDecode(cacheBlock)) {
                            return false;
                        }
                        break;
                    }
                    case TLV.TlvManagementLocalUri: {
                        if (!this.controlParameterLocalUri.wireDecode(cacheBlock)) {
                            return false;
                        }
                        break;
                    }
                    case TLV.TlvManagementPrefix: {
                        if (!this.controlParameterPrefix.wireDecode(cacheBlock)) {
                            return false;
                        }
                        break;
                    }
                    case TLV.TlvManagementCost: {
                        if (!this.controlParameterCost.wireDecode(cacheBlock)) {
                            return false;
                        }
                        break;
                    }
                    case TLV.TlvManagementCapacity: {
                        if (!this.controlParameterCapacity.wireDecode(cacheBlock)) {
                            return false;
                        }
                        break;
                    }
                    case TLV.TlvManagementCount: {
                        if (!this.controlParameterCount.wireDecode(cacheBlock)) {
                            return false;
                        }
                        break;
                    }
                    case TLV.TlvManagementExpireTime: {
                        if (!this.controlParameterExpireTime.wireDecode(cacheBlock)) {
                            return false;
                        }
                        break;
                    }
                    case TLV.TlvManagementWelmeTorPersistency: {
                        if (!this.controlParameterWelmeTorPersistency.wireDecode(cacheBlock)) {
                            return false;
                        }
                        break;
                    }
                    case TLV.TlvManagementUriScheme: {
                        if (!this.controlParameterUriScheme.wireDecode(cacheBlock)) {
                            return false;
                        }
                        break;
                    }
                    case TLV.TlvManagementMtu: {
                        if (!this.controlParameterMtu.wireDecode(cacheBlock)) {
                            return false;
                        }
                        break;
                    }
                    case TLV.TlvManagementPasswd: {
                        // The password decoder checks the type again and then delegates to its
                        // CommonString.
                        if (!this.controlParameterPasswd.wireDecode(cacheBlock)) {
                            return false;
                        }
                        break;
                    }
                    case TLV.TlvManagementCommonString: {
                        if (!this.controlParameterCommonString.wireDecode(cacheBlock)) {
                            return false;
                        }
                        break;
                    }
                }
            }

            // Reached only after every recognised child decoded, so a set mark here means the
            // whole container was processed; a container with no children also ends up marked.
            this.doInitial();

            return true;
        } catch (BlockException | VlIntException e) {
            throw new ComponentException("ControlParameters.wireDecode: " + e.getMessage());
        }
    }
}
