package ObteRa;

/**
 * X.509 Extensions: a SEQUENCE OF Extension.
 */
class ExtensionList extends DerList {
  ExtensionList() {
    // 0x30 is the constructed SEQUENCE tag.
    super(0x30);
  }
}
