/*
 * Holds the top prefix, module name, action and parameters of one management command, and moves
 * ControlParameters into and out of an Interest name. createCommandIdentifierInterest TLV-encodes
 * the parameters into a single byte-array component appended after a prefix.
 * parseControlParameters reverses this and finds that component in one of two places: last in the
 * name, or third from last when the name ends in a version number and a fragment number. Both
 * static methods rethrow component and encoding exceptions as MgmtException, with the method name
 * prefixed to the message.
 */
package mgmt;

import component.ComponentException;
import component.Identifier;
import component.IdentifierComponent;
import component.IdentifierComponentContainer;

import encoding.Block;
import encoding.BlockException;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.SizeT;

import packet.Interest;

public class CommandBase implements IControlCommand {

    /**
     * Module names a caller can store in moduleName; buildPrefix in CommandExecutor puts that
     * field between the top prefix and the action.
     */
    public static final String ManagementModuleFaceMgmt= "face-mgmt";
    public static final String ManagementModuleFibMgmt= "fib-mgmt";
    public static final String ManagementModuleCsMgmt= "cs-mgmt";

    /**
     * CommandExecutor.buildPrefix joins these three strings as "topPrefix/moduleName/action"; a
     * null field appears there as the text "null" through Java string concatenation.
     */
    public String topPrefix;
    public String moduleName;
    public String action;

    /**
     * May be null; CommandExecutor then sends the command name with no parameters component
     * appended.
     */
    public ControlParameters parameters;

    @Override
    public String getTopPrefix() {
        return topPrefix;
    }

    public void setTopPrefix(String topPrefix) {
        this.topPrefix = topPrefix;
    }

    @Override
    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public ControlParameters getParameters() {
        return parameters;
    }

    public void setParameters(ControlParameters parameters) {
        this.parameters = parameters;
    }

    /**
     * The returned Interest carries only the name, prefix plus one encoded-parameters component,
     * with no TTL, lifetime or signature set. A null parameters argument ends in a
     * NullPointerException at wireEncode, which the catch clause does not cover.
     */
    public static Interest createCommandIdentifierInterest(ControlParameters parameters, String prefix) throws MgmtException {
        try {
            Interest interest = new Interest();
            Identifier commandIdentifier = new Identifier(prefix);
            Encoder encoder = new Encoder();
            // The encoder must be reset before encoding; a false return aborts the build with
            // MgmtException.
            if (!encoder.encoderReset(new SizeT(Encoder.MaxPacketSize), new SizeT(0))) {
                throw new MgmtException("Command.createCommandIdentifierInterest: encoder reset error.");
            }
            if (parameters.wireEncode(encoder) < 0) {
                throw new MgmtException("Command.createCommandIdentifierInterest: wireEncode error.");
            }
            // The encoder's buffer is what becomes the component's bytes.
            byte[] controlParameterswholebuf = encoder.getBuffer();
            commandIdentifier.append(new IdentifierComponent(controlParameterswholebuf));
            interest.setName(commandIdentifier);
            return interest;
        }catch (ComponentException | EncoderException e) {
            throw new MgmtException("Command.createCommandIdentifierInterest: "+e.getMessage());
        }
    }

    /**
     * Returns null when the parameters component is found but wireDecode rejects it. It throws
     * MgmtException for a null interest, for a name shorter than three components, or for a name
     * where neither layout matches, so callers must handle both outcomes.
     */
    public static ControlParameters parseControlParameters(Interest interest) throws MgmtException {
        try {
            ControlParameters controlParameters = new ControlParameters();
            if (null == interest) {
                throw new MgmtException("CommandBase.parseControlParameters: interest null");
            }
            Identifier identifier = interest.getName();
            IdentifierComponentContainer components = identifier.getComponents();
            int len = components.length();
            // Three components are the least the fragmented layout needs (parameters, version,
            // fragment), and this check applies to both layouts.
            if (len < 3) {
                throw new MgmtException("CommandBase.parseControlParameters: identifier components not enough");
            }
            // Plain layout, as built by createCommandIdentifierInterest: the parameters are the
            // last component.
            if (components.getElement(len - 1).isByteArray()) {
                Block block = new Block(components.getElement(len - 1).getByteArray(), true);
                if (!controlParameters.wireDecode(block)) {
                    return null;
                }
                return controlParameters;
            } else if (components.getElement(len - 1).isFragmentNumber()
                        && components.getElement(len - 2).isVersionNumber()
                        && components.getElement(len - 3).isByteArray()) {
                // Fragmented layout, as produced by CommandExecutor when it fetches slices:
                // version and fragment numbers follow the parameters, so the parameters sit at len
                // - 3.
                Block block = new Block(components.getElement(len - 3).getByteArray(), true);
                if (controlParameters.wireDecode(block)) {
                    return controlParameters;
                }
                return null;
            } else {
                throw new MgmtException("CommandBase.parseControlParameters: not find the parameters field");
            }
        }catch (ComponentException | BlockException e) {
            throw new MgmtException("CommandBase.parseControlParameters: "+e.getMessage());
        }
    }
}
