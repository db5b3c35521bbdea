package ObteRa;

/**
 * A member element of any tag, kept as raw content.
 */
class LeadingElement extends Asn1Element {
}
