package ObteRa;

/**
 * A member element of any tag, kept as raw content.
 */
class BodySegment extends Asn1Element {
}
