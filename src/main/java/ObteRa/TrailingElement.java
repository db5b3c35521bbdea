package ObteRa;

/**
 * A member element of any tag, kept as raw content; a Tracer given is not kept.
 */
class TrailingElement extends Asn1Element {
  TrailingElement() {
    this(null);
  }

  /**
   * The tracer is dropped, so both constructors build the same element.
   */
  TrailingElement(Tracer tracer) {
  }
}
