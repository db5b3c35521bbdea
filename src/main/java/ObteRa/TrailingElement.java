package ObteRa;

/**
 * A member element of any tag, kept as raw content; may carry a Tracer.
 */
class TrailingElement extends Asn1Element {
  final Tracer tracer;

  TrailingElement() {
    this(null);
  }

  TrailingElement(Tracer tracer) {
    this.tracer = tracer;
  }
}
