/*
 * X.509 validity period: both times, in encoding order.
 */
package ObteRa;

/**
 * X.509 Validity.
 */
class Validity extends DerSequence {
  DerTime notBefore = new DerTime();
  DerTime notAfter = new DerTime();

  @Override
  Object[] parts() {
    return new Object[] { notBefore, notAfter };
  }
}
