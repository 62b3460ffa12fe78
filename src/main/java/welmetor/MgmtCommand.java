/*
 * Builds a management command Interest for a given identifier. Its name is five fixed text
 * components followed by one component holding the wire-encoded control parameters, which carry
 * the identifier as prefix and a cost of 25. The method returns null when encoder setup or
 * parameter encoding fails. Component, encoder and management exceptions are rethrown as
 * WelmeTorException.
 */
package welmetor;

import component.ComponentException;
import component.Identifier;
import component.IdentifierComponent;
import component.IdentifierComponentContainer;

import encoding.Encoder;
import encoding.EncoderException;
import encoding.SizeT;

import mgmt.ControlParameters;
import mgmt.MgmtException;

import packet.Interest;

public class MgmtCommand {

    /**
     * Generates an MIR command for register identifier.
     * @param identifier the input identifier to be registered
     * @return Interest the command interest
     */
    public static Interest createRegisterIdentifierInterest(Identifier identifier) throws WelmeTorException {
        try{
            Interest interest = new Interest();
            IdentifierComponentContainer componentContainer = new IdentifierComponentContainer();
            componentContainer.addElement(new IdentifierComponent("min-mir"));
            componentContainer.addElement(new IdentifierComponent("mgmt"));
            componentContainer.addElement(new IdentifierComponent("localhop"));
            componentContainer.addElement(new IdentifierComponent("fib-mgmt"));
            // The encoded parameters are appended after these five components, so they always form
            // the last name component.
            componentContainer.addElement(new IdentifierComponent("add-next-hop"));

            ControlParameters controlParameters = new ControlParameters();
            controlParameters.controlParameterPrefix.setPrefix(identifier);
            // The cost is fixed here; callers have no way to pass a different one.
            controlParameters.controlParameterCost.setCost(25L);
            Encoder encoder = new Encoder();
            // The encoder gets the maximum packet size as capacity; a false reset ends the method
            // with null instead of an exception.
            if (!encoder.encoderReset(new SizeT(Encoder.MaxPacketSize),new SizeT(0))) {
                return null;
            }

            // A negative length from wireEncode signals an encoding failure and also yields null.
            if (controlParameters.wireEncode(encoder) < 0) {
                return null;
            }
            byte[] controlParametersbuf = encoder.getBuffer();

            componentContainer.addElement(new IdentifierComponent(controlParametersbuf));
            Identifier commandIdentifier = new Identifier(componentContainer);
            interest.setName(commandIdentifier);
            return interest;
        } catch (EncoderException | MgmtException | ComponentException e) {
            throw new WelmeTorException("MgmtCommand.createRegisterIdentifierInterest: " + e.getMessage());
        }

    }
}
