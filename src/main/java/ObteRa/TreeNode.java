package ObteRa;

/**
 * A SEQUENCE (0x30), the shape of an attribute: type and values.
 */
class TreeNode extends Asn1Object {
  TreeNode() {
    tagNumber = 0x30;
  }
}
