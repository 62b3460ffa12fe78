/*
 * Adapts CommonString to the single TLV type TLV.TlvManagementCommonString, so the string is
 * encoded and decoded only under that type. The instance initializer gives the default
 * CommonString that type. wireEncode resets the type before delegating, so a type changed through
 * the public commonString field does not reach the output.
 */
package component;

import encoding.Block;
import encoding.Encoder;
import encoding.IEncodingAble;
import encoding.TLV;
import encoding.VlInt;

public class ControlParameterCommonString implements IEncodingAble {

    // <editor-fold desc="attribute">
    public CommonString commonString = new CommonString();

    {
        commonString.setTlvType(new VlInt(TLV.TlvManagementCommonString));
    }
    // </editor-fold>

    public ControlParameterCommonString() {}

    /**
     * The initializer has already run; this assignment replaces its object with one that has the
     * same type.
     */
    public ControlParameterCommonString(String str) {
        commonString = new CommonString(
                new VlInt(TLV.TlvManagementCommonString), str
        );
    }

    public String getCommonString() {
        return commonString.getValue();
    }

    public void setCommonString(String str) {
        commonString.setValue(str);
    }

    @Override
    public
    int
    wireEncode(Encoder encoder) throws ComponentException {
        try {

            commonString.setTlvType(new VlInt(TLV.TlvManagementCommonString));

            return commonString.wireEncode(encoder);
        } catch (ComponentException e) {
            throw new ComponentException("ControlParameterCommonString.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public
    boolean
    wireDecode(Block block) {

        // Checked here because CommonString.wireDecode accepts any type.
        if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvManagementCommonString)))
            return false;

        return commonString.wireDecode(block);
    }
}
