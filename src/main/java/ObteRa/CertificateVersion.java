package ObteRa;

/**
 * The X.509 version number (2 for v3).
 */
class CertificateVersion extends DerInteger {
}
