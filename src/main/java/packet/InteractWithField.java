/*
 * Pairs writing an object's values into its packet fields with reading them back, each reporting
 * success.
 */
package packet;

import encoding.BlockException;
import encoding.EncoderException;
import encoding.VlIntException;

public interface InteractWithField {
    boolean fillDataToFields() throws EncoderException, BlockException, PacketException;
    boolean extraDataFromFields() throws VlIntException, PacketException;
}
