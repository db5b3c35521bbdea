package ObteRa;

/**
 * Adds nothing to Asn1Object.
 */
class Asn1Wrapper extends Asn1Object {

}
