/*
 * Builds private key data from two blob readers, reading public exponent and modulus from the
 * public blob, then private exponent, both primes and coefficient from the private blob, in that
 * fixed order.
 */
package ObteRa;

import java.math.BigInteger;

class KeyParameters extends PrivateKeyData {
    public KeyParameters(BlobReader publicBlob, BlobReader privateBlob, String comment) {
        try {
            // The sign argument 1 reads each byte string as an unsigned magnitude, so a leading
            // byte above 127 does not give a negative number.
            this.publicExponent = new BigInteger(1, publicBlob.readBytes());
            this.modulus = new BigInteger(1, publicBlob.readBytes());
            this.privateExponent = new BigInteger(1, privateBlob.readBytes());
            this.primeP = new BigInteger(1, privateBlob.readBytes());
            this.primeQ = new BigInteger(1, privateBlob.readBytes());
            this.coefficient = new BigInteger(1, privateBlob.readBytes());
        } catch (Exception e) {
            // Any exception during reading is reported as code 280 with the password message.
            throw new CodecException(280, "Error decoding key: password was incorrect.");
        }
        setComment(comment);
    }
}
