/*
 * Draws certificate serial numbers from one SecureRandom kept for the life of the allocator.
 */
package milerex.certificate.X509;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Allocates random positive 64-bit serial numbers.
 */
public class RandomSNAllocatorX509 implements X509CertSNAllocator {
    private final SecureRandom random = new SecureRandom();

    @Override
    public BigInteger nextSerialNumber() {
        // A 63-bit draw lies in 0 to 2^63-1, and adding one gives 1 to 2^63, so a serial is never
        // zero.
        return new BigInteger(63, random).add(BigInteger.ONE);
    }
}
