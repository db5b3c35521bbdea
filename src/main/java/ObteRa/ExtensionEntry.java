package ObteRa;

/**
 * One certificate extension: its OID and its value.
 */
class ExtensionEntry {
  private final String oid;
  private final byte[] value;

  ExtensionEntry(String oid, byte[] value) {
    this.oid = oid;
    this.value = value;
  }

  public String getOid() {
    return oid;
  }

  public byte[] getValue() {
    // The same array is returned, not a copy.
    return value;
  }
}
