package ObteRa;

/**
 * A SEQUENCE (0x30), the shape of an attribute: type and values.
 */
class TreeNode extends DerSequence {
  DerOid type = new DerOid();
  /**
   * 0x31 is the SET tag, so the values encode as a SET.
   */
  DerList values = new DerList(0x31);

  @Override
  Object[] parts() {
    return new Object[] { type, values };
  }
}
