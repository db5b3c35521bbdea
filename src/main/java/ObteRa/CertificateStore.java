/*
 * Manages a java.security.KeyStore loaded from a file path or a byte blob, and answers
 * certificate, key and alias queries against it, while most query methods hand store types 6 and
 * above to CertificateStoreBase instead. Setting store data, or calling openStore, reads the key
 * store using the current type, password and provider. After that, findCertificate,
 * getCertificateInfo, the key getters and visitEntries query the loaded store. Each search through
 * toCertificateInfo records the found certificate as the current one, which getCertificate and
 * getCertificateCount report. addCertificate and deleteCertificate change the loaded store and
 * write it back through saveStore, which for blob types replaces storeData with the new bytes.
 */
package ObteRa;

import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Set;
import java.util.Vector;

/**
 * Represents a Java-specific implementation of a certificate store that works
 * with binary key stores such as PFX files and blobs.
 *
 */
public class CertificateStore
extends CertificateStoreBase
implements CertificateStoreSpi {

    /**
     * Set by openStore and cleared by reset. Several binary-type methods turn the exception raised
     * while it is null into a null or false result.
     */
    private java.security.KeyStore keyStore      = null;
    /**
     * Current certificate. toCertificateInfo sets it after each search, possibly to null, and
     * setCertificate sets it directly. getCertificate decodes it lazily from certificateData when
     * it is unset.
     */
    private java.security.cert.X509Certificate certificate = null;
    protected String                               alias         = "";
    /**
     * For types 2 and 4 these bytes hold the file path that openStore reads and saveStore writes.
     * For types 3 and 5 they are the key store blob itself, which saveStore refreshes after each
     * change.
     */
    private byte[]                                 storeData     = CertificateStore.EMPTY_BYTES;

    private Vector                                 entries       = new Vector();

    @Override
    public void setActive(boolean active) {
        // Activating clears the loaded key store and current certificate first, so nothing from an
        // earlier session survives; deactivating leaves them in place.
        if (active) reset();
        super.setActive(active);
    }

    /**
     * Sets the type of certificate store we are accessing.
     *
     */
    public void setStoreType(int newValue) {
        // Accepts 0 to 12 inclusive. For example, 13 or -1 raises error 202 and keeps the old
        // type. The new type is only used at the next open and does not change the store already
        // loaded.
        if ((newValue >= 0) && (newValue <= 12) ) {
            this.storeType = newValue;
        }
        else {
            throw new Asn1Exception(202,
                "Invalid cert store type.");
        }
    }

    /**
     * Returns the current type associated with this certificate store.
     *
     */
    public int getStoreType() {
        return this.storeType;
    }

    /**
     * Sets the data to use if a certificate store is needed and storeType as
     * binary data and is not null.
     *
     */
    public void setStoreData(byte[] newValue) {
        // A null array is passed on with length 0, which the callee turns into a reset.
        loadStoreData(newValue, 0, (newValue == null) ? 0 : newValue.length);
    }

    /**
     * Partial version of setStoreData, where you provide the offset and length.
     *
     */
    public void loadStoreData(byte[] data, int offset, int length) {
        // The copy is taken before the null check; the open below is passed the copied range.
        this.storeData = CodecUtil.copyRange(data, offset, length);
        // Null or empty input clears the loaded store instead of opening one. Otherwise the store
        // opens with the current type and password, so setStoreType and setPassword must be called
        // before this.
        if ( (data == null) || (data.length == 0) )
            reset();
        else
            openStore(this.storeType, this.storeData, this.password);
    }

    /**
     * Returns the current store data that we had loaded.
     *
     */
    public byte[] getStoreData() {
        // Returns the field itself, which saveStore replaces for blob types after each change.
        return this.storeData;
    }

    /**
     * Sets the password used to access the certificate store.
     *
     */
    public void setPassword(String newValue) {
        this.password = newValue;
    }

    /**
     * Returns the currently set password associated with this certificate
     * store, or the empty string if one was not previously set.
     *
     */
    public String getPassword() {
        return (this.password != null) ? this.password : "";
    }

    /**
     * Returns the most recently used certificate.
     *
     */
    @Override
    public java.security.cert.X509Certificate getCertificate() {
        // if we haven't created the certificate, yet, then use what we have
        // on hand.
        if ( (this.certificate == null) && 
            (this.certificateData != null) && 
            (this.certificateData.length > 0) ) {
            // Runs only while no certificate is cached, so data recorded by getCertificateInfo is
            // decoded once. After reset clears the cached certificate, the same data is decoded
            // again.
            this.certificate = PkiEncoder.certificateFromBytes(this.certificateData);
        }
        return this.certificate;
    }

    /**
     * Sets the most recently used certificate.
     *
     */
    @Override
    public void setCertificate(java.security.cert.X509Certificate certificate) {
        this.certificate = certificate;
    }

    /**
     * Returns the certificate count of the store; binary stores report -1
     * while a current certificate is held and 0 otherwise.
     *
     */
    @Override
    public int getCertificateCount() {
        // Types 6 and above count through the base class; the remaining types never count the
        // entries of the loaded key store.
        if (this.storeType >= 6) {
            return super.getCertificateCount();
        }

        if (this.certificate != null)
            return -1;

        return 0;
    }

    /**
     * Returns a list of certificates available for the specified alias.
     *
     */
    @Override
    public CertificateEntry[] listCertificates(String alias) {
        if (this.storeType >= 6) {
            return super.listCertificates(alias);
        }
        
        Vector certificates = new Vector();
        // A missing alias, an alias without a chain, or a lookup failure gives null, which becomes
        // an empty chain and so an empty result array.
        Certificate[] chain   = getCertificateChain(alias);
        if (chain == null) chain = new Certificate[0];

        for (int i = 0; i < chain.length; i++) {
            if (chain[i] instanceof X509Certificate) {
                // Each X.509 member of the chain yields an entry built from the current store
                // settings and that certificate's subject name; other certificate types are
                // skipped.
                certificates.add(new CertificateEntry(
                    this.storeType,
                    this.storeData,
                    this.password,
                    ((X509Certificate)chain[i]).getSubjectDN().getName()
                ));
            }
        }

        return (CertificateEntry[])certificates.toArray(new CertificateEntry[0]);
    }

    /**
     * Opens the specified store of the specified type using the specified data and password.
     *
     */
    @Override
    public void openStore(int storeType, byte[] storeData, String password) {
        if (storeType >= 6) {
            super.openStore(storeType, storeData, password);
            return;
        }

        // Clearing first means the previous key store and current certificate are dropped even
        // when this open fails.
        reset();
        // Types 0 and 1 cannot be opened here and raise 702. Types 6 and above have already
        // returned, so only types 2 to 5 continue.
        if (storeType < 2) {
            String s = 
                "Functionality not available: cannot open certificate "+
                "store type \"" + storeType + "\" in Java.";
            throw new Asn1Exception(702, s);
        }

        java.io.InputStream ins = null;

        switch (storeType) {
            case 2: 
            case 4: {
                try {
                    // Types 2 and 4 treat storeData as a path: the bytes are converted to a string
                    // and that file is opened. A missing file raises 271 before any key store is
                    // created.
                    ins = new java.io.FileInputStream(
                        CodecUtil.bytesToString(storeData));
                }
                catch (Exception x) {
                    String msg = "Cannot open certificate store: " + Asn1Exception.describe(x);
                    throw new Asn1Exception(271, msg);
                }
            }
            break;

            case 3:
            case 5:
                // Types 3 and 5 read the key store straight from the given bytes.
                ins = new java.io.ByteArrayInputStream(storeData);
        }

        try {
            // The key store implementation is chosen from the type and the provider name kept from
            // the last successful open.
            this.keyStore = PkiEncoder.openKeyStore(storeType, this.provider);

            char[] secret = null;
            // A null or empty password is refused for types 2 and 3. For types 4 and 5 it is
            // passed to load as a null char array.
            if ( (password == null) || (password.length() <= 0) ) {
                if ( (storeType == 2) || 
                    (storeType == 3) )
                    throw new Asn1Exception(
                        271,
                        "Cannot open PFX files using empty passwords: this functionality "+
                        "is unavailable when using JDK-provided keystores.");
            }
            else {
                secret = password.toCharArray();
            }

            this.keyStore.load(ins, secret);
        }
        catch (Exception x) {
            String msg = "Cannot open certificate store: " + Asn1Exception.describe(x);
            throw new Asn1Exception(271, msg);
        }
        finally {
            // The input stream is closed whether loading succeeded or not; a failure to close is
            // ignored.
            try {
                if (ins != null)
                    ins.close();
            }
            catch (java.io.IOException iox) {
                // don't care
            }
        }

        // update internal fields.
        this.storeType = storeType;
        // These fields change only after a successful load, so a failed open leaves the old type,
        // data and password in place. The provider name is kept for the next open.
        this.storeData = storeData;
        this.password  = password;
        this.provider  = this.keyStore.getProvider().getName();
    }

    @Override
    public CertificateInfo getCertificateInfo(String alias, byte[] data) {
        // The lookup name and the PEM-unwrapped data are stored before dispatching, so both paths
        // and the lazy decode in getCertificate see the same input.
        this.lookupName     = alias;
        this.certificateData = PkiEncoder.unwrapPem(data);

        if (this.storeType >= 6) {
            return super.getCertificateInfo(alias, this.certificateData);
        }
        
        // With no store loaded, or with both criteria empty, findCertificate returns null;
        // toCertificateInfo then gives an empty info and clears the current certificate. A search
        // that finds nothing throws 272 instead.
        X509Certificate cert = findCertificate(alias, this.certificateData);
        return toCertificateInfo(cert);
    }

    /**
     * Returns the X.509 certificate that matches the specified search criteria.
     * If 'alias' is "*", then return the first enumerated element.
     *
     */
    public X509Certificate findCertificate(String alias, byte[] data) {

        // no store loaded; we can't possibly find it.
        if (this.keyStore == null)
            return null;

        // With both criteria empty there is nothing to match, so null is returned rather than the
        // not-found error.
        if ( ((alias == null) || (alias.length() == 0)) &&
             ((data == null) || (data.length == 0)) )
            return null;

        //make search spec lowercase
        if (alias != null) alias = alias.toLowerCase();

        try {
            Certificate genericCert = null;

            // Entries are tried in the key store's enumeration order and the first match wins, so
            // with "*" the result is whichever X.509 entry comes first.
            for ( Enumeration enumeration = this.keyStore.aliases(); enumeration.hasMoreElements(); ) {
                String el = (String)enumeration.nextElement();
                // Only aliases the key store reports as key entries or certificate entries are
                // considered.
                if (!(this.keyStore.isKeyEntry(el) || this.keyStore.isCertificateEntry(el)) )
                    continue;

                genericCert = this.keyStore.getCertificate(el);
                if (genericCert != null) {
                    if ((genericCert instanceof X509Certificate)) {
                        X509Certificate cert = (X509Certificate)genericCert;
                        if ( (alias != null) && (alias.length() > 0) ) {
                            if (alias.equals("*"))
                                return cert;
                            // The subject match is a case-insensitive substring test because both
                            // sides are lowercased. For example, the alias "Root" matches a
                            // subject of "CN=Test Root".
                            if (cert.getSubjectDN().toString().toLowerCase().indexOf(alias) >= 0)
                                return cert;
                        }
                        // If the alias does not match, the certificate is still tried against
                        // data, first by its encoding and then by fingerprint, so either criterion
                        // can select it.
                        if (CodecUtil.matchesBytes(cert.getEncoded(), data)) {
                            return cert;
                        }
                        if (FingerprintUtil.matchesFingerprint(cert.getEncoded(), data)) {
                            return cert;
                        }
                    }
                }
            }
        }
        catch (Exception x) {
            // Key store errors raised during the scan are reported as 272 together with their
            // description.
            String s = "Cannot find specified certificate: " + Asn1Exception.describe(x);
            throw new Asn1Exception(272, s);
        }

        // Reached when the scan ends without a match. Not-found is an error here, unlike the null
        // returned for an unloaded store or empty criteria.
        String s = "Cannot find specified certificate.";
        throw new Asn1Exception(272, s);
    }

    /**
     * Converts the given certificate into a CertificateInfo and keeps it as
     * the most recently used certificate.
     *
     */
    @Override
    CertificateInfo toCertificateInfo(X509Certificate certificate) {
        // copy reference to most recently found 
        this.certificate = certificate;
        CertificateInfo out = new CertificateInfo();

        // A null certificate gives a blank info object, after the current certificate has already
        // been cleared above.
        if (certificate == null)
            return out;

        byte[] encoded = CertificateStore.EMPTY_BYTES;
        // If encoding fails, the empty array is kept and the MD5 and SHA1 digests are taken over
        // it.
        try { encoded = certificate.getEncoded(); }
        catch (Exception x) { /* DO NOTHING */ }

        out.setEncoded(encoded);
        out.setMd5(PkiEncoder.encodedDigest("MD5",  encoded));
        out.setSha1(PkiEncoder.encodedDigest("SHA1", encoded));

        out.setNotBefore(DateFormatter.format(certificate.getNotBefore(),"dd-MMM-yyyy HH:mm:ss"));
        out.setNotAfter(DateFormatter.format(certificate.getNotAfter(),"dd-MMM-yyyy HH:mm:ss"));

        Vector items = new Vector();

        // add ALL critical extensions.
        Set critical = certificate.getCriticalExtensionOIDs();
        // Critical extensions are listed first, then non-critical ones, each with its OID and raw
        // extension value. A certificate with no extensions returns null sets, which leave the
        // list empty.
        if (critical != null) {
            Object[] oids = critical.toArray();
            for (int i = 0; i < oids.length; i++)
                items.add(new ExtensionEntry((String)oids[i], certificate.getExtensionValue((String)oids[i])));
        }

        // add ALL non-critical extensions.
        Set nonCritical = certificate.getNonCriticalExtensionOIDs();
        if (nonCritical != null) {
            Object[] oids = nonCritical.toArray();
            for (int j = 0; j < oids.length; j++)
                items.add(new ExtensionEntry((String)oids[j], certificate.getExtensionValue((String)oids[j])));
        }

        out.setExtensions(items);
        out.setIssuer(certificate.getIssuerDN().toString());

        try {
            // The alias is looked up only when a store is loaded. The key store gives the first
            // alias whose certificate matches, and any error leaves the alias unset.
            if (this.keyStore != null)
                out.setAlias(this.keyStore.getCertificateAlias(certificate));
        }
        catch (Exception x) {
            // DO NOTHING
        }

        PublicKey k = certificate.getPublicKey();
        if (k != null)
            k.getEncoded();
        // The algorithm name is empty when the certificate yields no public key.
        out.setPublicKeyAlgorithm((k == null) ? "" : k.getAlgorithm());

        java.security.PublicKey key = certificate.getPublicKey();
        // Key size is the RSA modulus bit length or the DSA prime p bit length; other
        // algorithms report 0.
        if (key instanceof java.security.interfaces.RSAPublicKey)
            out.setKeySize(((java.security.interfaces.RSAPublicKey)key).getModulus().bitLength());
        else if (key instanceof java.security.interfaces.DSAPublicKey)
            out.setKeySize(((java.security.interfaces.DSAPublicKey)key).getParams().getP().bitLength());
        else
            out.setKeySize(0);

        // The serial number is rendered in lowercase hexadecimal without leading zeros; for
        // example, 255 becomes "ff".
        out.setSerialNumber(certificate.getSerialNumber().toString(16));
        out.setSignatureAlgorithm(certificate.getSigAlgName());
        out.setSubject(certificate.getSubjectDN().toString());

        // The version is the decimal number from getVersion, for example "3" for a v3 certificate.
        out.setVersion(Integer.toString(certificate.getVersion()));
        return out;
    }

    /**
     * Returns the public key of the matching certificate; RSA and DSA keys
     * are PEM-encoded.
     *
     */
    @Override
    public String getPublicKeyPem(String alias, byte[] data) {
        if (this.storeType >= 6) {
            return super.getPublicKeyPem(alias, data);
        }

        // A search that finds nothing throws here. Only an unloaded store or empty criteria reach
        // the code below with a null certificate, and they yield the string form of an empty byte
        // array.
        X509Certificate certificate = findCertificate(alias, data);
        byte[] out = CertificateStore.EMPTY_BYTES;
        java.security.PublicKey key = null;
        if (certificate != null)
            key = certificate.getPublicKey();

        if (key != null)
            out = key.getEncoded();

        // wrap RSA and DSA keys in a PEM header.
        String keyAlgo = (key == null) ? "" : key.getAlgorithm();
        // Keys of other algorithms skip the wrapping and are returned as their raw encoding
        // converted to a string.
        if (keyAlgo.equals("RSA")) {
            out = CodecUtil.wrapPem(out, "PUBLIC KEY", 5, 64, "");
        }
        else if (keyAlgo.equals("DSA")) {
            out = CodecUtil.wrapPem(out, "PUBLIC KEY", 5, 64, "");
        }
        return CodecUtil.bytesToString(out);
    }

    public Enumeration getAliases() throws java.security.KeyStoreException {
        // Types 6 and above list aliases through the base class; otherwise the aliases of the
        // loaded key store are used.
        if (this.storeType >= 6)
            return super.getAliases();
        if (this.keyStore != null)
            return this.keyStore.aliases();

        Vector v = new Vector();
        // With no key store loaded there are no aliases.
        return v.elements();
    }

    public java.security.cert.Certificate getCertificateByAlias(String alias)
    throws java.security.KeyStoreException {
        // Unlike most methods here, this does not delegate for types 6 and above. It reads only
        // the loaded key store and gives null when none is loaded.
        if (this.keyStore != null)
            return this.keyStore.getCertificate(alias);
        return null;
    }

    @Override
    public String getCertificateAlias(String alias) {
        if (this.storeType >= 6) {
            return super.getCertificateAlias(alias);
        }

        try {
            if (this.keyStore == null) {
                return null;
            }

            // The alias is round-tripped through its certificate, so the result is the first alias
            // the key store reports for that certificate. This can differ from the input when the
            // same certificate is stored under two aliases. Any exception gives null.
            return this.keyStore.getCertificateAlias(this.keyStore.getCertificate(alias));
        }
        catch (Exception e) {
        }

        return null;
    }

    @Override
    public boolean hasKeyEntry(String alias) {
        if (this.storeType >= 6) {
            return super.hasKeyEntry(alias);
        }

        try {
            // Any exception, including the one raised when no key store is loaded, gives false.
            return this.keyStore.isKeyEntry(alias);
        }
        catch (Exception e) {
            return false;
        }
    }

    private X509Certificate printEntries(int i){
        X509Certificate out = null;

        try{
            for ( Enumeration enumeration = this.keyStore.aliases(); enumeration.hasMoreElements(); ) {
                String el = (String)enumeration.nextElement();
                System.out.println(this.keyStore.isCertificateEntry(el));
                System.out.println(this.keyStore.isKeyEntry(el));
                Certificate certificate = this.keyStore.getCertificate(el);
                System.out.println(certificate.getPublicKey().getFormat());
            }
        }catch(KeyStoreException kse){

        }

        return out;
    }

    @Override
    public PrivateKey getPrivateKey(String alias, String password) {
        if (this.storeType >= 6) {
            return super.getPrivateKey(alias, password);
        }

        PrivateKey key = null;
        try {
            // A null alias, or an alias that is not a key entry, gives null.
            if ( (alias == null) || (!this.keyStore.isKeyEntry(alias)) )
                return null;

            // A null or empty password becomes an empty char array here, not null as in openStore.
            // A wrong password or any other error is swallowed and null is returned.
            char[] secret = CertificateStore.EMPTY_CHARS;
            if ( (password != null) && (password.length() > 0) )
                secret = password.toCharArray();
            key = (PrivateKey)this.keyStore.getKey(alias, secret);
        }
        catch (Exception x) {
        }
        return key;
    }

    /**
     * Returns the private key in PEM format, or null if the key cannot be
     * read for the specified alias.
     *
     */
    @Override
    public String getPrivateKeyPem(String alias, String password) {
        if (this.storeType >= 6) {
            return super.getPrivateKeyPem(alias, password);
        }

        try {
            PrivateKey key = null;

            // A null alias throws here, and like any other error in this block it makes the method
            // return null.
            if ( (alias.length() > 0) && (this.keyStore.isKeyEntry(alias)) ) {
                char[] secret = CertificateStore.EMPTY_CHARS;
                if ( (password != null) && (password.length() > 0) )
                    secret = password.toCharArray();

                key = (PrivateKey)this.keyStore.getKey(alias, secret);
            }

            byte[] out = CertificateStore.EMPTY_BYTES;
            if (key != null)
                out = key.getEncoded();

            // If no key was read, key is still null here and the catch below turns the resulting
            // exception into the null result.
            String keyAlgo = key.getAlgorithm();
            if (keyAlgo.equals("RSA")) {
                out = CodecUtil.wrapPem(out, "PRIVATE KEY", 5, 64, "");
            }
            else if (keyAlgo.equals("DSA")) {
                out = CodecUtil.wrapPem(out, "PRIVATE KEY", 5, 64, "");
            }
            return CodecUtil.bytesToString(out);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Passes every X.509 certificate of the store to the given visitor.
     *
     */
    @Override
    public void visitEntries(EntryVisitor vis) throws Exception {
        if (this.storeType >= 6) {
            super.visitEntries(vis);
            return;
        }

        // For types 2 to 5 the entries come from the loaded key store. Without one, the alias
        // enumeration is empty and the visitor is never called.
        Enumeration aliases = getAliases();
        Certificate cert = null;
        for (; aliases.hasMoreElements(); ) {
            String alias = (String)aliases.nextElement();
            cert = getCertificateByAlias(alias);
            // Null certificates and non-X.509 certificates fail the instanceof test and are
            // skipped.
            if (!(cert instanceof X509Certificate))
                continue;

            CertificateEntry entry =
                new CertificateEntry(
                    this.storeType,
                    this.storeData,
                    this.password,
                    ((X509Certificate)cert).getSubjectDN().getName());

            // An exception thrown by the visitor stops the walk and propagates to the caller.
            vis.visit(
                entry.getStoreType(),
                entry.getStoreData(),
                entry.getPassword(),
                entry.getAlias(),
                entry.getSubject());
        }
    }

    @Override
    public java.security.cert.Certificate[] getCertificateChain(String alias) {
        if (this.storeType >= 6) {
            return super.getCertificateChain(alias);
        }

        try {
            // The key store gives null for a missing alias or for an entry without a chain.
            // Exceptions, such as the one raised when no store is loaded, also give null.
            return this.keyStore.getCertificateChain(alias);
        }
        catch (Exception e) {
            return null;
        }
    }

    @Override
    public void deleteCertificate(String alias) {
        if (this.storeType >= 6) {
            super.deleteCertificate(alias);
            return;
        }

        try {
            // A null alias skips the deletion, but the store is still written back. Key store
            // errors surface as 287.
            if (alias != null)
                this.keyStore.deleteEntry(alias);
            saveStore();
        }
        catch (Exception e) {
            throw new Asn1Exception(
                287,
                "Cannot delete certificate: " + Asn1Exception.describe(e));
        }
    }

    // Writes the key store back to its file or blob.
    private void saveStore() {
        // Nothing is written while no key store is loaded.
        if (this.keyStore != null) {
            java.io.OutputStream outs = null;
            try { 
                char[] secret = null;
                // An empty password stores with a null char array, matching how openStore loads
                // it.
                if ( (this.password != null) && (this.password.length() > 0) )
                    secret = this.password.toCharArray();

                switch (this.storeType) {
                    case 2:
                    case 4:
                        // Types 2 and 4 overwrite the file named by storeData.
                        outs = new java.io.FileOutputStream(
                            CodecUtil.bytesToString(this.storeData));
                        break;

                    case 3:
                    case 5:
                        // Types 3 and 5 serialise to memory, and the bytes are then copied into
                        // storeData, so getStoreData returns the updated blob.
                        outs = new java.io.ByteArrayOutputStream();
                }

                this.keyStore.store(outs, secret);

                switch (this.storeType) {
                    case 3:
                    case 5:
                        this.storeData = ((java.io.ByteArrayOutputStream)outs).toByteArray();
                }
            }
            catch (Exception x) {
                // Any failure while opening the output or storing the key store is reported as
                // 304.
                String msg = "Cannot modify cert store: " + Asn1Exception.describe(x);
                throw new Asn1Exception(304, msg);
            }
            finally {
                // close all file I/O modifications regardless of success or failure.
                try { if (outs != null) outs.close(); }
                catch (Exception e) { /* do nothing */ }
            }
        }
    }

    @Override
    public void addCertificate(
        String alias,
        java.security.cert.Certificate cert,
        java.security.PrivateKey key,
        String keyPass,
        java.security.cert.Certificate[] chain){
        if(this.storeType >= 6){
            // Stores of type 6 and above are never modified; the call fails with 282 before
            // anything is touched.
            throw new Asn1Exception(282, "Cannot add certificate to store: PEMKey and PublicKey certificate stores cannot be modified.");
        }
        try{
            // Without a private key, the certificate becomes a certificate entry. With one,
            // keyPass protects the key and the chain is stored with it; a null keyPass fails with
            // 282.
            if(key == null)
                this.keyStore.setCertificateEntry(alias, cert);
            else
                this.keyStore.setKeyEntry(alias,key,keyPass.toCharArray(),chain);

            // Each addition is persisted at once through saveStore, so the file or blob follows
            // the in-memory store.
            saveStore();
        }
        catch(Exception x){
            String msg = "Cannot add certificate to store: " + Asn1Exception.describe(x);
            throw new Asn1Exception(282, msg);
        }
    }

    /**
     * Clears the loaded key store, the current certificate and the alias.
     *
     */
    @Override
    public void reset() {
        // Only the loaded store, current certificate and alias are cleared. storeData, password,
        // store type and certificateData stay, so a later open or getCertificate can reuse them.
        this.keyStore    = null;
        this.certificate = null;
        this.alias       = "";
    }

    /**
     * Returns the public key for the store types handled by the base class;
     * binary key stores return null.
     *
     */
    @Override
    public PublicKey getPublicKey(String alias, byte[] data) {
        if (this.storeType >= 6) {
            return super.getPublicKey(alias, data);
        }
        return null;
    }

}
