/*
 * Carries a password as a string TLV element under the password type by delegating encoding and
 * decoding to a public CommonString. That CommonString also holds the set/unset state, which
 * ControlParameters checks directly.
 */
package component;

import encoding.Block;
import encoding.Encoder;
import encoding.IEncodingAble;
import encoding.TLV;
import encoding.VlInt;

public class ControlParameterPasswd implements IEncodingAble {

    public ControlParameterPasswd() {
        // The field initializer has already created commonString, so only its type needs setting
        // here.
        commonString.setTlvType(new VlInt(TLV.TlvManagementPasswd));
    }

    public ControlParameterPasswd(String passwd) {
        this.commonString = new CommonString(new VlInt(TLV.TlvManagementPasswd), passwd);
    }

    public CommonString commonString = new CommonString();

    public String getPasswd() {
        return commonString.getValue();
    }

    public void setPasswd(String passwd) {
        commonString.setValue(passwd);
    }

    @Override
    public int wireEncode(Encoder encoder) throws ComponentException {

        try {
            // The public field can be swapped from outside, so the password type is set again
            // before every encode.
            commonString.setTlvType(new VlInt(TLV.TlvManagementPasswd));

            return commonString.wireEncode(encoder);
        } catch (ComponentException e) {
            throw new ComponentException("ControlParameterPasswd.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public boolean wireDecode(Block block) {
        // Rejecting other types here keeps CommonString from taking a foreign element.
        if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvManagementPasswd))) {
            return false;
        }

        return commonString.wireDecode(block);
    }
}
