package ObteRa;

/**
 * PKCS#12 PBE parameters: salt and iteration count.
 */
class PbeParameters extends DerSequence {
  DerBytes salt = new DerBytes(4);
  DerInteger iterationCount = new DerInteger();

  @Override
  Object[] parts() {
    // Same order as the PKCS#12 PBE parameter fields: salt, then iterations.
    return new Object[] { salt, iterationCount };
  }
}
