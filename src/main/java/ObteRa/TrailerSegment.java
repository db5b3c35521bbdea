package ObteRa;

/**
 * A member element of any tag, kept as raw content.
 */
class TrailerSegment extends Asn1Element {
}
