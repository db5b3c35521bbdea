package ObteRa;

class ByteTransformFilter extends SegmentBase {

  HeaderSegment headerFilter = new HeaderSegment();

  TrailerSegment trailerFilter = new TrailerSegment();

  LineSegment lineFilter = new LineSegment();

  SpaceSegment spaceFilter = new SpaceSegment();

  private boolean headerChecked = false;

  public ByteTransformFilter() {
    buffer_size = 48;
    // The space segment starts disabled and is switched on only when parsing sees byte 160 after
    // the line segment.
    spaceFilter.setEnabled(false);
    spaceFilter.buffer_size = 160;
  }

  @Override
  public void writeTo(EncodedWriter out) throws EncodingException {
    EncodedWriter tmp = new EncodedWriter();

    headerFilter.writeTo(tmp);

    trailerFilter.writeTo(tmp);

    lineFilter.writeTo(tmp);

    if (spaceFilter.isEnabled()) {
      spaceFilter.setSize(160);

      spaceFilter.writeTo(tmp);
    }

    // Segments are written unwrapped into a scratch writer, then wrapped at buffer_size (48)
    // before being copied out in one write.
    tmp.wrap(buffer_size);
    out.write(tmp.toByteArray());
  }

  @Override
  protected int skipPrefix(byte[] buf, int pos) {
    // Parsing stops and returns the current position as soon as any required segment is
    // incomplete, so it can resume with more bytes.
    int endPos = pos + contentLength;

    pos = headerFilter.parse(buf, pos);
    if (!headerFilter.parsed) {
      return pos;
    }

    pos = trailerFilter.parse(buf, pos);
    if (!trailerFilter.parsed) {
      return pos;
    }

    pos = lineFilter.parse(buf, pos);
    if (!lineFilter.parsed) {
      return pos;
    }

    // Input ending exactly after the line segment has no room for the optional space segment.
    if (pos == endPos) {
      return finish(buf, pos);
    }

    if (!headerChecked) {
      // Without a byte to inspect the check is deferred, leaving headerChecked false for a later
      // call.
      if (pos >= buf.length) {
        return pos;
      }

      checkHeader(buf, pos);
    }

    if (spaceFilter.isEnabled()) {
      pos = spaceFilter.parse(buf, pos);
    }

    return finish(buf, pos);
  }

  private void checkHeader(byte buf[], int pos) {
    // the optional space segment is present only when the next byte is 160
    if (readByte(buf, pos) == 160) {
      spaceFilter.setEnabled(true);
    }

    headerChecked = true;
  }
}
