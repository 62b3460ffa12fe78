/*
 * Models the reply to a management command as a JSON object with keys Type, Code, Msg and Data,
 * where Type names what Data holds. Each set method writes Data and Type together, and the
 * matching get method casts Data back, so calling a getter for the wrong kind throws
 * ClassCastException. UnmarshalJSON fills an existing instance from JSON bytes.
 */
package mgmt;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import util.JSONHelper;
import util.JSONHelperException;

public class ControlResponse {
    /**
     * ControlResponseMeta's factory uses 201 for a metadata reply, and RegisterPrefixHelper treats
     * only 200 as success.
     */
    public static final int ControlResponseCodeSuccess = 200;
    public static final int ControlResponseCodeContinue = 201;
    public static final int ControlResponseCodeCommonError = 400;
    public static final String ControlResponseTypeString = "string";
    public static final String ControlResponseTypeMeta = "meta";
    public static final String ControlResponseTypeBytes = "bytes";

    @JsonProperty("Type")
    public String type;

    @JsonProperty("Code")
    public int code;

    @JsonProperty("Msg")
    public String msg;

    @JsonProperty("Data")
    public Object data;

    public ControlResponse() {
    }

    /**
     * Shallow copy: both responses share the same data object, so a change to a meta object or
     * byte array through one is seen through the other.
     */
    public ControlResponse(ControlResponse controlResponse) {
        this.type = controlResponse.type;
        this.code = controlResponse.code;
        this.msg = controlResponse.msg;
        this.data = controlResponse.data;
    }

    public String getString() {
        return (String) this.data;
    }

    public void setString(String s) {
        this.type = ControlResponseTypeString;
        this.data = s;
    }

    public ControlResponseMeta getMeta() {
        // Parsed JSON holds a meta Data as a map, which is converted here.
        if (this.data instanceof Map) {
            return new ObjectMapper().convertValue(this.data, ControlResponseMeta.class);
        }
        // A null Data returns null; any other value that is neither a Map nor a
        // ControlResponseMeta throws ClassCastException.
        return (ControlResponseMeta) this.data;
    }

    public void setMeta(ControlResponseMeta meta) {
        this.type = ControlResponseTypeMeta;
        this.data = meta;
    }

    public byte[] getBytes() {
        return (byte[]) this.data;
    }

    public void setBytes(byte[] bytes) {
        this.type = ControlResponseTypeBytes;
        this.data = bytes;
    }

    /**
     * Parses into a temporary instance, then copies its four fields over this one; it returns true
     * or throws, never false.
     */
    public boolean UnmarshalJSON(byte[] data) throws MgmtException {
        try {
            ControlResponse controlResponse = new ControlResponse();
            controlResponse = (ControlResponse) JSONHelper.parseJsonToClass(data, controlResponse);
            type = controlResponse.type;
            code = controlResponse.code;
            msg = controlResponse.msg;
            this.data = controlResponse.data;
            return true;
        } catch (JSONHelperException e) {
            throw new MgmtException("ControlResponse.UnmarshalJSON: " + e.getMessage());
        }
    }
}
