package ObteRa;

class ByteTransformFilter extends Asn1Element {

  HeaderSegment headerFilter = new HeaderSegment();

  TrailerSegment trailerFilter = new TrailerSegment();

  LineSegment lineFilter = new LineSegment();

  SpaceSegment spaceFilter = new SpaceSegment();

  private boolean headerChecked = false;

  public ByteTransformFilter() {
    tag = 48;
    // The space segment starts disabled and is switched on only when parsing sees byte 160 after
    // the line segment.
    spaceFilter.setEnabled(false);
    spaceFilter.tag = 160;
  }

  @Override
  public void encode(EncodedWriter out) throws CodecException {
    EncodedWriter tmp = new EncodedWriter();

    headerFilter.encode(tmp);

    trailerFilter.encode(tmp);

    lineFilter.encode(tmp);

    if (spaceFilter.isEnabled()) {
      spaceFilter.setTag(160);

      spaceFilter.encode(tmp);
    }

    // Segments are written unwrapped into a scratch writer, then wrapped at tag (48)
    // before being copied out in one write.
    tmp.wrap(tag);
    out.write(tmp.toByteArray());
  }

  @Override
  protected int parseContent(byte[] buf, int pos) {
    // Parsing stops and returns the current position as soon as any segment is incomplete, so it
    // can resume with more bytes.
    int endPos = contentStart + contentLength;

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
      return finishParse(buf, pos);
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
      if (!spaceFilter.parsed) {
        return pos;
      }
    }

    return finishParse(buf, pos);
  }

  private void checkHeader(byte buf[], int pos) {
    // the optional space segment is present only when the next byte is 160
    if (readByte(buf, pos) == 160) {
      spaceFilter.setEnabled(true);
    }

    headerChecked = true;
  }
}
