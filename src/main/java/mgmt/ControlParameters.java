/*
 * Holds the optional arguments of a management command and converts them to and from one TLV
 * element of type TlvManagementControlParameters. Each argument is a component object created with
 * the instance; its isInitial() flag decides whether wireEncode emits it, and wireDecode fills
 * whichever ones appear in the input. parse takes the encoded element from an Interest name,
 * either from its last component or from the third-from-last one when the name ends in a version
 * and a fragment number, and hands it to wireDecode. Component, encoder and block exceptions
 * surface as MgmtException, while input that parses but does not fit yields false or -1.
 */
package mgmt;

import component.ComponentException;
import component.ControlParameterCapacity;
import component.ControlParameterCost;
import component.ControlParameterCount;
import component.ControlParameterExpireTime;
import component.ControlParameterLocalUri;
import component.ControlParameterWelmeTorId;
import component.ControlParameterWelmeTorPersistency;
import component.ControlParameterMtu;
import component.ControlParameterPrefix;
import component.ControlParameterUri;
import component.ControlParameterUriScheme;
import component.Identifier;
import component.IdentifierComponentContainer;

import encoding.Block;
import encoding.BlockException;
import encoding.ElementContainer;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.TLV;
import encoding.VlInt;
import encoding.VlIntException;

import packet.Interest;

/**
 * Every field is public and filled at construction, so callers set an argument straight on its
 * component, as RegisterPrefixHelper does with controlParameterPrefix.setPrefix, and a fresh
 * instance starts with all eleven component objects in place.
 */
public class ControlParameters implements IEncodingAble{
    public ControlParameterPrefix controlParameterPrefix = new ControlParameterPrefix();
    public ControlParameterWelmeTorId controlParameterWelmeTorId = new ControlParameterWelmeTorId();
    public ControlParameterCost controlParameterCost = new ControlParameterCost();
    public ControlParameterCapacity controlParameterCapacity = new ControlParameterCapacity();
    public ControlParameterCount controlParameterCount = new ControlParameterCount();
    public ControlParameterExpireTime controlParameterExpireTime = new ControlParameterExpireTime();
    public ControlParameterUri controlParameterUri = new ControlParameterUri();
    public ControlParameterLocalUri controlParameterLocalUri = new ControlParameterLocalUri();
    public ControlParameterWelmeTorPersistency controlParameterWelmeTorPersistency= new ControlParameterWelmeTorPersistency();
    public ControlParameterUriScheme controlParameterUriScheme = new ControlParameterUriScheme();
    public ControlParameterMtu controlParameterMtu = new ControlParameterMtu();

    public ControlParameters() {
    }

    /**
     * Encodes the set components in a fixed order (prefix, id, cost, capacity, count, expire time,
     * URI, local URI, persistency, URI scheme, MTU), then the length and type of the enclosing
     * element, and returns the total bytes written. A negative size from a child or from the
     * encoder returns -1 at once, and the method makes no attempt to undo bytes already written by
     * earlier steps.
     */
    @Override
    public int wireEncode(Encoder encoder) throws MgmtException {
        try {
            int totalLength = 0;
            int tmpLen;
            // Fields whose isInitial() is false are skipped, so an unset argument adds zero bytes
            // and does not appear in the wire form.
            if (controlParameterPrefix.isInitial()) {
                tmpLen = controlParameterPrefix.wireEncode(encoder);
                if (tmpLen < 0) {
                    return -1;
                }
                totalLength += tmpLen;
            }
            if (controlParameterWelmeTorId.isInitial()) {
                tmpLen = controlParameterWelmeTorId.wireEncode(encoder);
                if (tmpLen < 0) {
                    return -1;
                }
                totalLength += tmpLen;
            }
            if (controlParameterCost.isInitial()) {
                tmpLen = controlParameterCost.wireEncode(encoder);
                if (tmpLen < 0) {
                    return -1;
                }
                totalLength += tmpLen;
            }
            if (controlParameterCapacity.isInitial()) {
                tmpLen = controlParameterCapacity.wireEncode(encoder);
                if (tmpLen < 0) {
                    return -1;
                }
                totalLength += tmpLen;
            }
            if (controlParameterCount.isInitial()) {
                tmpLen = controlParameterCount.wireEncode(encoder);
                if (tmpLen < 0) {
                    return -1;
                }
                totalLength += tmpLen;
            }
            if (controlParameterExpireTime.isInitial()) {
                tmpLen = controlParameterExpireTime.wireEncode(encoder);
                if (tmpLen < 0) {
                    return -1;
                }
                totalLength += tmpLen;
            }
            if (controlParameterUri.isInitial()) {
                tmpLen = controlParameterUri.wireEncode(encoder);
                if (tmpLen < 0) {
                    return -1;
                }
                totalLength += tmpLen;
            }
            if (controlParameterLocalUri.isInitial()) {
                tmpLen = controlParameterLocalUri.wireEncode(encoder);
                if (tmpLen < 0) {
                    return -1;
                }
                totalLength += tmpLen;
            }
            if (controlParameterWelmeTorPersistency.isInitial()) {
                tmpLen = controlParameterWelmeTorPersistency.wireEncode(encoder);
                if (tmpLen < 0) {
                    return -1;
                }
                totalLength += tmpLen;
            }
            if (controlParameterUriScheme.isInitial()) {
                tmpLen = controlParameterUriScheme.wireEncode(encoder);
                if (tmpLen < 0) {
                    return -1;
                }
                totalLength += tmpLen;
            }
            if (controlParameterMtu.isInitial()) {
                tmpLen = controlParameterMtu.wireEncode(encoder);
                if (tmpLen < 0) {
                    return -1;
                }
                totalLength += tmpLen;
            }

            // The length value is the sum of the children's sizes only, so it can be written only
            // after all of them; for example a 10-byte prefix and a 3-byte cost give a length
            // value of 13, and the method then returns 13 plus the sizes of this length number and
            // the type number.
            tmpLen = encoder.prependVarNumber(new VlInt(totalLength));
            if (tmpLen < 0) {
                return -1;
            }
            totalLength += tmpLen;

            // TLV type of ControlParameters
            tmpLen = encoder.prependVarNumber(new VlInt(TLV.TlvManagementControlParameters));
            if (tmpLen < 0) {
                return -1;
            }
            totalLength += tmpLen;
            return totalLength;
        } catch ( ComponentException | EncoderException e) {
            // Component and encoder exceptions are rewrapped so callers handle only MgmtException;
            // the cause's message is appended right after the method name.
            throw new MgmtException("ControlParameters.wireEncode"+e.getMessage());
        }
    }

    /**
     * Returns false if the block is not of type TlvManagementControlParameters or its children
     * cannot be parsed; otherwise each child is decoded into the component matching its TLV type,
     * in the order the children appear in the input.
     */
    @Override
    public boolean wireDecode(Block block) throws MgmtException {
        try {
            if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvManagementControlParameters))) {
                return false;
            }
            if (!block.parseSubElements()) {
                return false;
            }
            ElementContainer elementContainer = block.getSubElements();
            int len = elementContainer.length();
            // Stops at the first child that its component rejects; components decoded before that
            // point keep their new values, so a false result can leave this object partly filled.
            for (int i = 0; i < len; ++i) {
                Block newBlock = elementContainer.getBlock(i);
                int type = newBlock.getType().getVlIntValue2Int();
                // There is no default branch, so a child whose type is not listed is skipped
                // without error, and a type seen twice is passed to the same component a second
                // time.
                switch (type) {
                    case TLV.TlvManagementUri:
                        if (!controlParameterUri.wireDecode(newBlock)) {
                            return false;
                        }
                        break;
                    case TLV.TlvManagementCapacity:
                        if (!controlParameterCapacity.wireDecode(newBlock)) {
                            return false;
                        }
                        break;
                    case TLV.TlvManagementCost:
                        if (!controlParameterCost.wireDecode(newBlock)) {
                            return false;
                        }
                        break;
                    case TLV.TlvManagementCount:
                        if (!controlParameterCount.wireDecode(newBlock)) {
                            return false;
                        }
                        break;
                    case TLV.TlvManagementExpireTime:
                        if (!controlParameterExpireTime.wireDecode(newBlock)) {
                            return false;
                        }
                        break;
                    case TLV.TlvManagementLocalUri:
                        if (!controlParameterLocalUri.wireDecode(newBlock)) {
                            return false;
                        }
                        break;
                    case TLV.TlvManagementWelmeTorId:
                        if (!controlParameterWelmeTorId.wireDecode(newBlock)) {
                            return false;
                        }
                        break;
                    case TLV.TlvManagementWelmeTorPersistency:
                        if (!controlParameterWelmeTorPersistency.wireDecode(newBlock)) {
                            return false;
                        }
                        break;
                    case TLV.TlvManagementMtu:
                        if (!controlParameterMtu.wireDecode(newBlock)) {
                            return false;
                        }
                        break;
                    case TLV.TlvManagementPrefix:
                        if (!controlParameterPrefix.wireDecode(newBlock)) {
                            return false;
                        }
                        break;
                    case TLV.TlvManagementUriScheme:
                        if (!controlParameterUriScheme.wireDecode(newBlock)) {
                            return false;
                        }
                        break;
                }
            }
            return true;
        } catch (BlockException | VlIntException | ComponentException e) {
            throw new MgmtException("ControlParameters.wireDecode: "+e.getMessage());
        }
    }

    /**
     * Returns false for a null Interest or a name that fits neither layout below, otherwise the
     * result of wireDecode on the chosen component's bytes.
     */
    public boolean parse(Interest interest) throws MgmtException {
        try {
            if (null == interest) {
                return false;
            }
            Identifier identifier = interest.getName();
            IdentifierComponentContainer components = identifier.getComponents();
            int len = components.length();
            // Three components are required even for the layout that uses only the last one, so a
            // two-component name is rejected before its last component is examined.
            if (len < 3) {
                return false;
            }
            // Parameters encoded in the last name component
            Block block;
            // A byte-array last component takes priority; the version and fragment layout is tried
            // only when the last component is not a byte array.
            if (components.getElement(len - 1).isByteArray()) {
                block = new Block(components.getElement(len - 1).getByteArray(), true);
                if (!wireDecode(block)) {
                    return false;
                }
                return true;
            }

            // Parameters followed by a version and a fragment number component
            if (!components.getElement(len - 1).isFragmentNumber() ||
                    !components.getElement(len - 2).isVersionNumber() ||
                    !components.getElement(len - 3).isByteArray()) {
                return false;
            }
            // For a five-component name ending in a version and a fragment number, indices 4 and 3
            // are checked above and index 2 is decoded here.
            block = new Block(components.getElement(len - 3).getByteArray(), true);
            if (!wireDecode(block)) {
                return false;
            }
            return true;
        } catch (ComponentException | BlockException e) {
            throw new MgmtException("ControlParameters.parse: "+e.getMessage());
        }
    }
}
