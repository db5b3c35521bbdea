package ObteRa;

/**
 * A member element of any tag, kept as raw content.
 */
class HeaderSegment extends Asn1Element {
}
