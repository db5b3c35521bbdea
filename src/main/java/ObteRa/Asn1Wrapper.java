package ObteRa;

/**
 * Adds nothing to Asn1Base.
 */
class Asn1Wrapper extends Asn1Base {

}
