package ObteRa;

/**
 * Dss-Parms: p, q and g.
 */
class DsaParameters extends DerSequence {
  /**
   * Each of p, q and g uses tag 2, the DER INTEGER tag. parts gives them in encoding order.
   */
  DerBytes p = new DerBytes(2);
  DerBytes q = new DerBytes(2);
  DerBytes g = new DerBytes(2);

  @Override
  Object[] parts() {
    return new Object[] { p, q, g };
  }
}
