package ObteRa;

/**
 * A member element of any tag, kept as raw content.
 */
class MiddleElement extends Asn1Element {
}
