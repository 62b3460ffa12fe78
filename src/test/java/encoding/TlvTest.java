/*
 * Tests TLV blocks: encoding a block built from children, rejecting malformed component blocks,
 * and bounds checks and growth in the byte helpers.
 */
package encoding;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import component.ComponentException;
import component.IdentifierWrapper;
import component.SignatureField;

import java.time.Duration;

import org.junit.jupiter.api.Test;

import util.ByteHelper;
import util.ByteHelperException;
import util.BytesBuffer;

class TlvTest {
    /**
     * Turns int literals into a byte array so that values above 127, such as 200, can be written
     * directly.
     */
    private static Block block(int... bytes) throws BlockException {
        byte[] buffer = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            buffer[i] = (byte) bytes[i];
        }
        return new Block(buffer, true);
    }

    @Test
    void blockBuiltFromChildrenEncodesThemInOrder() throws Exception {
        Block parent = new Block();
        parent.setType(new VlInt(7));
        parent.addElement(block(1, 1, 0xA));
        parent.addElement(block(2, 1, 0xB));
        Encoder encoder = new Encoder();
        // The expected output is 8 bytes, the same as the first size passed here.
        encoder.encoderReset(new SizeT(8), new SizeT(0));
        parent.encode(encoder);
        // Type 7, length 6 for the two 3-byte children, then the children in the order they were
        // added.
        assertArrayEquals(new byte[] {7, 6, 1, 1, 0xA, 2, 1, 0xB}, encoder.getBuffer());
    }

    /**
     * Every length byte matches the bytes that follow it, so each case fails on its content rather
     * than on a short buffer.
     */
    @Test
    void malformedIdentifierWrappersAndSignatureFieldsAreRejected() throws Exception {
        // one nested element that is not an Identifier (101)
        assertThrows(ComponentException.class, () -> new IdentifierWrapper(block(102, 4, 5, 2, 1, 0)));
        // an Identifier with no components
        assertThrows(ComponentException.class, () -> new IdentifierWrapper(block(102, 2, 101, 0)));
        // a SignatureValue (200) paired with a block that is not a SignatureInfo (201)
        assertThrows(ComponentException.class, () -> new SignatureField().wireDecode(block(51, 5, 5, 0, 200, 1, 1)));
    }

    @Test
    void byteHelpersRefuseRangesOutsideTheBufferAndBuffersGrowFromZero() throws Exception {
        byte[] buffer = {1, 2, 3, 4};
        // An offset of 2^40, whose low 32 bits are all zero, must still be refused.
        assertThrows(ByteHelperException.class, () -> ByteHelper.getFirstByte(buffer, new VlInt(1L << 40)));
        // Offset 1 with length 10 reaches past the end of the 4-byte buffer.
        assertThrows(ByteHelperException.class, () -> ByteHelper.getLenBytes(buffer, new VlInt(1), new VlInt(10)));

        BytesBuffer grown = new BytesBuffer(0);
        // Runs under a timeout so that a put which never finishes growing a zero-capacity buffer
        // fails instead of hanging.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> grown.put((byte) 9));
        assertArrayEquals(new byte[] {9}, grown.byteArray());
    }
}
