package ObteRa;

/**
 * PKCS#7 ContentInfo: the content type and the content.
 */
class ContentInfo extends DerSequence {
  DerOid contentType = new DerOid();
  /**
   * 0xa0 is the explicit constructed [0] tag around the content.
   */
  DerTagged content = new DerTagged(0xa0);

  @Override
  Object[] parts() {
    return new Object[] { contentType, content };
  }
}
