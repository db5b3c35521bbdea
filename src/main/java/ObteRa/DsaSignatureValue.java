/*
 * Holds a DSA signature as a SEQUENCE of two INTEGERs, r then s.
 */
package ObteRa;

/**
 * Dss-Sig-Value: r and s.
 */
class DsaSignatureValue extends DerSequence {
  DerBytes firstHalf = new DerBytes(2);
  DerBytes secondHalf = new DerBytes(2);

  @Override
  Object[] parts() {
    return new Object[] { firstHalf, secondHalf };
  }
}
