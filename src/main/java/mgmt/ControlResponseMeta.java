/*
 * Carries a version and a slice count as the Data of a meta-type ControlResponse, which the
 * factory returns with code 201 and a null Msg.
 */
package mgmt;

public class ControlResponseMeta {
    public long Version;
    public long SliceNum;

    public ControlResponseMeta() {

    }

    //create a ControlResponse of respond meta data
    public static ControlResponse createMetaDataControlResponse(long version, long sliceNumber) {
        ControlResponse controlResponse = new ControlResponse();
        controlResponse.code = ControlResponse.ControlResponseCodeContinue;
        ControlResponseMeta controlResponseMeta = new ControlResponseMeta();
        controlResponseMeta.Version = version;
        controlResponseMeta.SliceNum = sliceNumber;
        controlResponse.setMeta(controlResponseMeta);
        return controlResponse;
    }
}
