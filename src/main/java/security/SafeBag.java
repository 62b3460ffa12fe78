/*
 * Holds one byte array without copying it; getValue returns that same array.
 */
package security;

/**
 * An exported identity, as Identity.dump writes it.
 */
public class SafeBag {
    private final byte[] value;

    public SafeBag(byte[] value) {
        this.value = value;
    }

    public byte[] getValue() {
        return value;
    }
}
