package ObteRa;

/**
 * A DataRecord whose body a subclass writes in encode and reads in decode; its values are
 * readable once decoded (or when made so by initialize).
 */
abstract class BinaryStructure extends DataRecord {
  /**
   * This is the same RecordText as DataRecord's text field, under another name.
   */
  protected final RecordText description = text;
  private boolean decoded;

  protected void initialize(int type, boolean decoded) {
    // Passing decoded as true lets a newly built structure be read without decoding it.
    setRecordType(type);
    this.decoded = decoded;
  }

  protected void throw_if_not_decoded() {
    beforeRead();
    // beforeRead runs first, and only then is the flag tested.
    if (!decoded) {
      throw new CodecException(280, "The structure has not been decoded.");
    }
  }

  protected abstract void encode(DataBuffer out) throws CodecException;

  protected abstract void decode() throws CodecException;

  @Override
  protected void writeBody(DataBuffer buffer) {
    encode(buffer);
  }

  @Override
  protected void readBody() {
    decode();
    // The flag is set only once decode returns, so a failed decode leaves the structure
    // unreadable.
    decoded = true;
  }

  protected void readBytes(DataBuffer buffer, int len) {
    readData(buffer, len);
  }
}
