package ObteRa;

/**
 * A record of a record stream: a header (the type byte, then the body length in one byte below 192,
 * in two bytes below 8384, else 0xFF and four bytes) and a body the subclass writes (writeBody) and
 * reads (readBody). read finds the record in a byte array and parses its body (beforeRead, which the
 * getters call too); toBytes gives the record's bytes. isModified tells whether the record changed
 * since it was read or written.
 */
public abstract class DataRecord {
  /** The read position in the source. */
  protected int position;
  /** The body length of the record being read. */
  protected int length;
  /** Where the record begins in the source. */
  protected int offset;
  protected final RecordText text = new RecordText();
  private int recordType;
  private byte[] source;
  private int bodyStart;
  private int bodyLength;
  private int next;
  private boolean pending;
  /**
   * True for a record that was never read, so a new record counts as changed.
   */
  private boolean modified = true;

  protected void setRecordType(int type) {
    recordType = type;
  }

  protected void markModified() {
    modified = true;
  }

  public boolean isModified() {
    return modified;
  }

  /**
   * The type byte plus the first length byte.
   */
  public int getMinHeaderLength() {
    return 2;
  }

  protected abstract void writeBody(DataBuffer buffer) throws ComponentException;

  protected abstract void readBody() throws ComponentException;

  /**
   * Sets length to the body length of the record at offset; position may be moved.
   */
  protected void prepareData() throws ComponentException {
    // A max of Integer.MAX_VALUE means the length is not capped.
    length = readDataLength(offset, Integer.MAX_VALUE);
  }

  /**
   * Moves past the record.
   */
  protected void finishData() throws ComponentException {
    skipData(offset, length);
  }

  /**
   * Reads the record that begins at start in data; returns where the next record begins.
   */
  public int read(byte[] data, int start) throws ComponentException {
    // Checked before any header byte is read, so a short array fails with code 1 rather than an
    // index error.
    if (data.length - start < getMinHeaderLength()) throw new ComponentException(1, "The record is shorter than its header.");
    // The first byte must equal the type set with setRecordType.
    if ((data[start] & 0xFF) != recordType) throw new ComponentException(2, "The record is of type " + (data[start] & 0xFF) + ", not " + recordType + ".");
    source = data;
    offset = start;
    prepareData();
    bodyLength = length;
    finishData();
    // pending lets beforeRead parse exactly once; later calls from getters or toBytes do nothing.
    pending = true;
    beforeRead();
    // Cleared after parsing, so a markModified call made during readBody is not kept.
    modified = false;
    return next;
  }

  /**
   * Parses the body of a record read but not yet parsed.
   */
  protected void beforeRead() {
    if (!pending) return;
    pending = false;
    // Body reads are bounded to this record. length is reset to 0 afterwards, so any read outside
    // a parse fails in need().
    position = bodyStart;
    length = bodyLength;
    readBody();
    length = 0;
  }

  public byte[] toBytes() throws ComponentException {
    // Parses a pending body first, so writeBody sees the values that were read.
    beforeRead();
    DataBuffer body = new DataBuffer();
    writeBody(body);
    DataBuffer record = new DataBuffer();
    writeInt(record, recordType, 1);
    int n = body.length();
    // One byte up to 191, two bytes for 192..8383, else FF and four bytes. For example, 300 is
    // written as C0 6C (300 - 192 + 0xC000).
    if (n < 192) writeInt(record, n, 1);
    else if (n < 8384) writeInt(record, n - 192 + 0xC000, 2);
    else {
      writeInt(record, 0xFF, 1);
      writeInt(record, n, 4);
    }
    record.append(body.getBytes(), n);
    // Writing counts as saving: isModified is false afterwards.
    modified = false;
    return record.getBytes();
  }

  /**
   * Writes the value big-endian in nBytes bytes.
   */
  protected void writeInt(DataBuffer buffer, int value, int nBytes) {
    byte[] b = new byte[nBytes];
    // Takes the low nBytes bytes, most significant first: 300 in two bytes gives 01 2C.
    for (int i = 0; i < nBytes; i++) b[i] = (byte) (value >>> (8 * (nBytes - 1 - i)));
    buffer.append(b, nBytes);
  }

  protected void writeLong(DataBuffer buffer, long value) {
    // High 32 bits first, then the low ones, as readLong reads them back.
    writeInt(buffer, (int) (value >>> 32), 4);
    writeInt(buffer, (int) value, 4);
  }

  protected void writeString(DataBuffer buffer, String value) {
    byte[] b = ByteUtils.toBytes(value);
    buffer.append(b, b.length);
  }

  private void need(int n) throws ComponentException {
    if (position + n > bodyStart + length) throw new ComponentException(3, "The record ends before its body.");
  }

  protected int readInt(int nBytes) throws ComponentException {
    need(nBytes);
    int value = 0;
    for (int i = 0; i < nBytes; i++) value = (value << 8) | (source[position++] & 0xFF);
    return value;
  }

  protected long readLong() throws ComponentException {
    // Java evaluates the left readInt first, so the high half comes first. The low half is masked
    // so that its sign does not spread into the high bits.
    return ((long) readInt(4) << 32) | (readInt(4) & 0xFFFFFFFFL);
  }

  /**
   * Appends len bytes of text to the buffer.
   */
  protected void readText(DataBuffer buffer, int len) throws ComponentException {
    readData(buffer, len);
  }

  /**
   * Appends len bytes (-1: the rest of the body) to the buffer.
   */
  protected void readData(DataBuffer buffer, int len) throws ComponentException {
    // Any negative len takes whatever remains of the body.
    if (len < 0) len = bodyStart + length - position;
    need(len);
    byte[] b = new byte[len];
    System.arraycopy(source, position, b, 0, len);
    buffer.append(b, len);
    position += len;
  }

  /**
   * Reads the length in the header of the record at offset (at most max) and moves position to its body.
   */
  protected int readDataLength(int offset, int max) throws ComponentException {
    // bodyStart 0 and the whole source as the length let need() bound the header reads by the
    // array end.
    position = offset + 1;
    bodyStart = 0;
    length = source.length;
    int first = readInt(1);
    // A first byte below 192 is the length itself. 192..223 adds a second byte (C0 6C gives 300),
    // and FF reads four bytes. Any other first byte gives -1.
    int len = first < 192 ? first : first < 224 ? ((first - 192) << 8) + readInt(1) + 192 : first == 0xFF ? readInt(4) : -1;
    // len < 0 also catches a four-byte length that has its top bit set.
    if (len < 0 || position + len > source.length) throw new ComponentException(4, "The record length is not valid.");
    bodyStart = position;
    // A longer length is cut to max; the full length has already been checked against the source.
    return Math.min(len, max);
  }

  /**
   * Moves past len body bytes of the record at offset.
   */
  protected void skipData(int offset, int len) {
    // next is where the following record begins, which read returns.
    next = bodyStart + len;
    position = next;
  }

  /**
   * Records here always hold their data in memory.
   */
  public boolean isStreamData() {
    return false;
  }

  public boolean isExternalData() {
    return false;
  }

  public long getStreamLength() {
    return 0;
  }

  @Override
  public String toString() {
    // Reuses the record's text buffer, clearing it first.
    text.clear();
    text.append(getClass().getSimpleName() + " (type " + recordType + ")");
    return text.getText();
  }
}
