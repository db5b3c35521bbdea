package ObteRa;

/**
 * A member element of any tag, kept as raw content.
 */
class LineSegment extends Asn1Element {
}
