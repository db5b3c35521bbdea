package ObteRa;

/**
 * PKCS#12 SafeBag: the bag type, its value and its attributes.
 */
class SafeBag extends DerSequence {
  DerOid bagId = new DerOid();
  DerTagged bagValue = new DerTagged(0xa0);
  DerList bagAttributes = new DerList(0x31);

  /**
   * Members in the order PKCS#12 gives them; reordering changes the encoding.
   */
  @Override
  Object[] parts() {
    return new Object[] { bagId, bagValue, bagAttributes };
  }
}
