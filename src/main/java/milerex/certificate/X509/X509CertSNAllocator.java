package milerex.certificate.X509;

import java.math.BigInteger;

/**
 * Supplies serial numbers for new certificates; an implementation may fail with any Exception.
 */
public interface X509CertSNAllocator {
    BigInteger nextSerialNumber() throws Exception;
}
