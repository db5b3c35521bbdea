/*
 * Static helpers that build and read PKI material: they parse distinguished-name strings into RDN
 * sequences, copy RSA and DSA key components out of certificate entries, unwrap and
 * password-encrypt PEM data, and assemble a PKCS#12 file. The PKCS#12 file holds a freshly
 * generated key and its signed certificate. createPkcs12 is the main path: it generates a key pair
 * and puts the PBE-encrypted private key in a key bag. It then builds and signs an X.509
 * certificate whose subject comes from parseDistinguishedName, encrypts the certificate bags, and
 * protects the authenticated safe with an HMAC. Shared state is limited to static tables and
 * patterns filled at class load. Failures are reported as Asn1Exception with a numeric code;
 * createPkcs12 also declares Exception.
 */
package ObteRa;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

class PkiEncoder {
	/**
	 * Indices into KEY_USAGE_BITS and KEY_USAGE_NAMES, not bit values: KU_CERTIFICATE_SIGNING (5)
	 * selects bit value 4 and the name "Certificate Signing".
	 */
	public static final int KU_DIGITAL_SIGNATURE = 0x00;
	public static final int KU_KEY_AUTHENTICATION = 0x01;
	public static final int KU_KEY_ENCRYPTION = 0x02;
	public static final int KU_DATA_ENCRYPTION = 0x03;
	public static final int KU_KEY_AGREEMENT = 0x04;
	public static final int KU_CERTIFICATE_SIGNING = 0x05;
	public static final int KU_KEY_SIGNING = 0x06;
	public static final int KU_ENCIPHER_ONLY = 0x07;

	public static final int TAG_INDEX_8 = 0x08;
	public static final int TAG_INDEX_9 = 0x09;
	public static final int TAG_INDEX_10 = 0x0a;
	public static final int TAG_INDEX_11 = 0x0b;
	public static final int TAG_INDEX_12 = 0x0c;
	public static final int TAG_INDEX_13 = 0x0d;

	public static final int NO_VALUE = -1;

	public static final int MODE_NONE = 0x00;
	public static final int MODE_ONE = 0x01;
	public static final int MODE_TWO = 0x02;
	public static final int BYTE_MASK = 0x00ff;
	/**
	 * Bit value per key-usage index, highest bit first, so index 0 maps to 128 and index 7 to 1;
	 * both arrays must keep the same order as the KU_ indices.
	 */
	public static final int[] KEY_USAGE_BITS = { 128, 64, 32, 16, 8, 4, 2, 1 };
	public static final String[] KEY_USAGE_NAMES = new String[] { "Digital Signatures", "Key Authentication",
			"Key Encryption", "Data Encryption", "Key Agreement", "Certificate Signing", "Key Signing",
			"Encryption Only" };
	public static final int FLAG_0 = 0x00;
	public static final int FLAG_1 = 0x01;
	public static final int FLAG_2 = 0x02;
	public static final int FLAG_3 = 0x03;
	public static final int FLAG_4 = 0x04;
	public static final int FLAG_5 = 0x05;
	public static final int FLAG_6 = 0x06;
	public static final int FLAG_7 = 0x07;
	public static final int FLAG_8 = 0x08;
	public static final int FLAG_9 = 0x09;
	public static final int FLAG_10 = 0x0a;
	/**
	 * Building blocks for line breaks, inline blanks and one base64 line; PEM_REGEX spells out the
	 * same expressions inline rather than referring to these constants.
	 */
	public static final String NEWLINE_REGEX = "(?:\\r\\n|\\r|\\n)";
	public static final String WHITESPACE_REGEX = "[ \\t]";
	public static final String BASE64_REGEX = "[a-zA-Z0-9+/]+={0,2}";
	/**
	 * Matches one PEM block: group 2 captures the four or five dashes so the END line must repeat
	 * them, group 3 the label (an optional word plus PRIVATE or PUBLIC KEY, or CERTIFICATE) which
	 * END must repeat, group 8 the optional header lines, and group 9 the base64 body lines that
	 * unwrapPem reads.
	 */
	public static String PEM_REGEX = "((-{4,5})[ \\t]?BEGIN ((((?:(.+) )?(PRIVATE|PUBLIC)) KEY)|CERTIFICATE)[ \\t]?\\2)(?:\\r\\n|\\r|\\n)*((?:.*:(?:[ \\t](?:[^\\\\\\r\\n]*(?:\\\\(?:\\r\\n|\\r|\\n)?)?)*)?(?:\\r\\n|\\r|\\n))*)(?:\\r\\n|\\r|\\n)*((?:[a-zA-Z0-9+/]+={0,2}(?:\\r\\n|\\r|\\n)+)+)(\\2[ \\t]?END \\3[ \\t]?\\2)(?:\\r\\n|\\r|\\n)*";
	/**
	 * Splits one PEM header: group 1 is the name before the colon and group 2 the value, which may
	 * continue over further lines when a line ends in a backslash.
	 */
	public static String PEM_HEADER_REGEX = "([^: \\t\\r\\n]+)[ \\t]*:((?:[^\\\\\\r\\n]*(?:[ \\t]*\\\\(?:\\r\\n|\\r|\\n))*)+)(?:\\r\\n|\\r|\\n)";
	/**
	 * Matches a one-line SSH public key: group 1 is rsa or dsa, group 2 the base64 key blob and
	 * group 3 the optional trailing comment.
	 */
	public static String SSH_KEY_REGEX = "ssh-(rsa|dsa) ([a-zA-Z0-9+/]+={0,2})(?: (.*))?";
	/**
	 * Patterns are built once at class load from the strings above, so assigning a new string to a
	 * non-final regex field later does not change its pattern.
	 */
	public static Regex PEM_PATTERN = new Regex(PEM_REGEX, 6);
	public static Regex PEM_HEADER_PATTERN = new Regex(PEM_HEADER_REGEX,
			6);
	public static Regex SSH_KEY_PATTERN = new Regex(SSH_KEY_REGEX, 6);
	/**
	 * Maps OIDs to short attribute names; parseDistinguishedName uses it in reverse through
	 * findOidForName, so a name listed under two OIDs would resolve to whichever key the
	 * enumeration reaches first.
	 */
	protected static Hashtable oidNames = new Hashtable();

	static {
		oidNames.put("1.2.840.113549.1.9.1", "E");
		oidNames.put("2.5.4.3", "CN");
		oidNames.put("2.5.4.6", "C");
		oidNames.put("2.5.4.7", "L");
		oidNames.put("2.5.4.8", "S");
		oidNames.put("2.5.4.9", "STREET");
		oidNames.put("2.5.4.10", "O");
		oidNames.put("2.5.4.11", "OU");
		oidNames.put("2.5.4.12", "T");
		oidNames.put("2.5.4.17", "PostalCode");
	}

	/**
	 * Returns the short name for an OID, or null when the OID is not in the table.
	 */
	public static String lookupOidName(String oid) {
		return (String) oidNames.get(oid);
	}

	public static RdnSequence parseDistinguishedName(String dn) {
		RdnSequence sequence = new RdnSequence();
		boolean readingName = true;
		boolean inQuotes = false;
		boolean entryComplete = false;
		StringBuffer nameBuffer = new StringBuffer();
		StringBuffer valueBuffer = new StringBuffer();

		for (int index = 0; index < dn.length(); ++index) {
			char ch = dn.charAt(index);
			if (readingName) {
				// Characters are compared by code: 61 is '=', 32 a space, 34 a double quote and 44
				// a comma.
				if (ch == 61) {
					readingName = false;
				} else if (ch != 32) {
					nameBuffer.append(ch);
				}
			} else {
				if (inQuotes) {
					if (ch == 34) {
						inQuotes = false;
					} else {
						valueBuffer.append(ch);
					}
				} else if (ch == 34) {
					inQuotes = true;
				} else if (ch == 44) {
					readingName = true;
					entryComplete = true;
				} else {
					valueBuffer.append(ch);
				}

				// The end check runs after the character is handled, so the final value character
				// is appended before the entry is built; a closing quote as the last character
				// also completes the entry.
				if (index == dn.length() - 1) {
					entryComplete = true;
				}

				if (entryComplete) {
					AttributeTypeAndValue attribute = new AttributeTypeAndValue();
					// Unknown names pass through unchanged as the type, so a dotted OID can be
					// written directly in the string.
					String oid = findOidForName(nameBuffer.toString());
					attribute.type.value = oid;
					attribute.value.tagNumber = stringTypeForOid(oid);
					attribute.value.content = ByteUtils.toBytes(valueBuffer.toString());
					RelativeDistinguishedName rdn = new RelativeDistinguishedName();
					rdn.add(attribute);
					sequence.addEntry(rdn);
					entryComplete = false;
					// Fresh buffers keep one entry's text from leaking into the next.
					nameBuffer = new StringBuffer();
					valueBuffer = new StringBuffer();
				}
			}
		}

		return sequence;
	}

	/**
	 * Reverse lookup by linear scan of the table; the comparison is case-sensitive, so "cn" is not
	 * found and comes back unchanged.
	 */
	private static String findOidForName(String name) {
		java.util.Enumeration keys = oidNames.keys();

		while (keys.hasMoreElements()) {
			String oid = (String) keys.nextElement();
			if (name.equals(oidNames.get(oid))) {
				return oid;
			}
		}

		return name;
	}

	/**
	 * Picks the ASN.1 string tag for a value: 22 (IA5String) for the email OID and three other
	 * OIDs, 19 (PrintableString) for everything else, including names that did not resolve to an
	 * OID.
	 */
	private static int stringTypeForOid(String oid) {
		return !oid.equals("1.2.840.113549.1.9.1") && !oid.equals("0.9.2342.19200300.100.1.2.25")
				&& !oid.equals("0.9.2342.19200300.100.1.3") && !oid.equals("1.2.840.113549.1.9.2") ? 19 : 22;
	}

	/**
	 * Both forms use GMT and end in Z; the short form is 13 characters (yyMMddHHmmss plus Z) and
	 * the long form 15. The choice compares the first four characters of the long form as strings
	 * against "2050".
	 */
	public static String formatUtcTime(Date date) {
		// the two-digit year form is used for dates before 2050, the four-digit
		// form otherwise
		DateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String shortForm = format.format(date) + "Z";
		format = new SimpleDateFormat("yyyyMMddHHmmss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String longForm = format.format(date) + "Z";
		return longForm.substring(0, 4).compareTo("2050") < 0 ? shortForm : longForm;
	}

	/**
	 * Copies an entry's RSA key components into RsaKeyData as two's-complement byte arrays; the
	 * entry's keys must be RSA keys or null, or the casts fail. Public fields are filled when the
	 * entry carries an encoded public key. Private fields are filled afterwards when it has a
	 * private key, so the private key's modulus wins, and a CRT key also supplies the public
	 * exponent, both primes, both prime exponents and the coefficient. Returns null only when both
	 * keys are null.
	 */
	public static Object toRsaKeyInfo(CertificateEntry entry) {
		RSAPrivateKey privateKey = (RSAPrivateKey) entry.getPrivateKey();
		RSAPublicKey publicKey = (RSAPublicKey) entry.getPublicKey();
		if (privateKey != null || publicKey != null) {
			RsaKeyData keyData = new RsaKeyData();
			if (entry.getPublicKeyEncoded().length() > 0) {
				keyData.modulus = toByteArray(publicKey.getModulus());
				keyData.publicExponent = toByteArray(publicKey.getPublicExponent());
			}

			if (entry.hasPrivateKey()) {
				keyData.modulus = toByteArray(privateKey.getModulus());
				keyData.privateExponent = toByteArray(privateKey.getPrivateExponent());
				if (privateKey instanceof RSAPrivateCrtKey) {
					RSAPrivateCrtKey crtKey = (RSAPrivateCrtKey) privateKey;
					keyData.publicExponent = toByteArray(crtKey.getPublicExponent());
					keyData.primeP = toByteArray(crtKey.getPrimeP());
					keyData.primeQ = toByteArray(crtKey.getPrimeQ());
					keyData.primeExponentP = toByteArray(crtKey.getPrimeExponentP());
					keyData.primeExponentQ = toByteArray(crtKey.getPrimeExponentQ());
					keyData.crtCoefficient = toByteArray(crtKey.getCrtCoefficient());
				}
			}

			return keyData;
		} else {
			return null;
		}
	}

	/**
	 * Same pattern for DSA: y from the public key and x from the private key. The domain
	 * parameters p, q and g come from whichever key was read last, so the private key's parameters
	 * take precedence. If neither key supplies parameters, p, q and g stay unset.
	 */
	public static Object toDsaKeyInfo(CertificateEntry entry) {
		DSAPrivateKey privateKey = (DSAPrivateKey) entry.getPrivateKey();
		DSAPublicKey publicKey = (DSAPublicKey) entry.getPublicKey();
		if (privateKey != null || publicKey != null) {
			DsaKeyData keyData = new DsaKeyData();
			DSAParams params = null;
			if (entry.getPublicKeyEncoded().length() > 0) {
				keyData.y = toByteArray(publicKey.getY());
				params = publicKey.getParams();
			}

			if (entry.hasPrivateKey()) {
				keyData.x = toByteArray(privateKey.getX());
				params = privateKey.getParams();
			}

			if (params != null) {
				keyData.p = toByteArray(params.getP());
				keyData.g = toByteArray(params.getG());
				keyData.q = toByteArray(params.getQ());
			}

			return keyData;
		} else {
			return null;
		}
	}

	/**
	 * Null-tolerant conversion, so absent components stay null instead of throwing.
	 */
	private static byte[] toByteArray(BigInteger value) {
		return value == null ? null : value.toByteArray();
	}

	/**
	 * Chooses the store type from storeType: 2 or 3 give pkcs12, and every other value, including
	 * 4 and 5, gives jks. A non-empty provider name selects that provider. Any failure, such as an
	 * unknown type or provider, becomes Asn1Exception 271 carrying the cause's description.
	 */
	public static KeyStore openKeyStore(int storeType, String provider) {
		String type = "jks";
		switch (storeType) {
		case 2:
		case 3:
			type = "pkcs12";
			break;
		case 4:
		case 5:
			type = "jks";
		}

		try {
			if (provider != null && provider.length() > 0) {
				return KeyStore.getInstance(type, provider);
			} else {
				return KeyStore.getInstance(type);
			}
		} catch (Exception e) {
			String message = "Cannot open certificate store: " + Asn1Exception.describe(e);
			throw new Asn1Exception(271, message);
		}
	}

	/**
	 * Reads a whole file into an array sized from File.length. The loop keeps reading into the
	 * unfilled tail until read returns 0 or -1 or the array is full, so a 100-byte file read as 60
	 * then 40 bytes ends with offset 100. Fewer bytes than the reported length is error 305, and
	 * an open failure is 303. An empty file returns an empty array, because a zero-length read
	 * returns 0 and offset already equals the length.
	 */
	public static byte[] readFileBytes(String path) {
		byte[] contents = null;
		FileInputStream stream = null;

		try {
			stream = new FileInputStream(path);
		} catch (IOException e) {
			String message = "Could not open file (" + path + ").";
			throw new Asn1Exception(303, message);
		}

		// The long file length is cast to int, so the array size only matches the file for lengths
		// up to Integer.MAX_VALUE.
		contents = new byte[(int) new File(path).length()];
		int offset = 0;

		int read;
		try {
			for (; (read = stream.read(contents, offset, contents.length - offset)) > 0
					&& offset < contents.length; offset += read) {
				;
			}
		} catch (IOException e) {
			String message = "Could not read file contents (" + path + ").";
			throw new Asn1Exception(305, message);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
			}

		}

		if (offset < contents.length) {
			String message = "Could not read file contents: reached unexpected EOF (" + path + ").";
			throw new Asn1Exception(305, message);
		} else {
			return contents;
		}
	}

	/**
	 * Hashes data with the named algorithm through MessageDigestBase and returns the result
	 * encoded by CodecUtil mode 8 as a string. Null or empty data gives an empty string without
	 * hashing. If the algorithm cannot be created or hashing fails, the exception is swallowed and
	 * DefaultValues.BYTE_ARRAY is encoded instead.
	 */
	public static String encodedDigest(String algorithm, byte[] data) {
		if (data != null && data.length != 0) {
			byte[] digest = DefaultValues.BYTE_ARRAY;

			try {
				digest = MessageDigestBase.getInstance(algorithm).digest(data);
			} catch (Exception e) {
			}

			return CodecUtil.bytesToString(CodecUtil.encode(8, digest, true));
		} else {
			return "";
		}
	}

	/**
	 * Returns data unchanged unless its text contains a PEM block. In that case it takes group 9
	 * of PEM_PATTERN, the base64 body lines, and passes it through ensureBinary. BEGIN/END lines
	 * and any header lines are discarded, so encryption headers are not acted on here.
	 */
	protected static byte[] unwrapPem(byte[] data) {
		RegexReplacer match = PEM_PATTERN.matcher(CodecUtil.bytesToString(data));
		if (!match.getMatched()) {
			return data;
		} else {
			return ensureBinary(ByteUtils.toBytes(match.group(9)));
		}
	}

	/**
	 * Leaves data that CodecUtil reports as binary untouched and decodes text input with CodecUtil
	 * mode 1, so callers can pass either raw bytes or the text body produced by unwrapPem.
	 */
	public static byte[] ensureBinary(byte[] data) {
		if (CodecUtil.isBinary(data)) {
			return data;
		} else {
			return CodecUtil.decode(1, data);
		}
	}

	/**
	 * Reverses password-based encryption of a PEM body. A null cipher name or "none" in any case
	 * returns data untouched; only DES-EDE3-CBC and 3des-cbc are accepted, and any other name
	 * throws 271. A 24-byte key is derived from password and salt. With zeroIv an 8-byte zero IV
	 * is used; otherwise the salt itself serves as IV. Any failure while creating the cipher,
	 * deriving the key or decrypting is reported as 271.
	 */
	public static byte[] decryptCipher(byte[] data, String password, String cipherName, byte[] salt,
			boolean zeroIv) {
		if (cipherName != null && !cipherName.equalsIgnoreCase("none")) {
			String algorithm = null;
			byte[] key = null;
			byte[] iv = null;
			BlockCipher cipher;
			if (cipherName.equals("DES-EDE3-CBC") || cipherName.equals("3des-cbc")) {
				key = new byte[24];
				iv = zeroIv ? new byte[8] : null;
				algorithm = "3des";
			}

			if (algorithm == null) {
				String message = "Cannot open certificate store: unknown algorithm identifer \"" + cipherName + "\".";
				throw new Asn1Exception(271, message);
			} else {
				cipher = null;

				try {
					cipher = CryptoFactory.getCipher(algorithm);
				} catch (Exception e) {
					throw new Asn1Exception(271, Asn1Exception.describe(e));
				}

				// Mode and operation must be set before initDecrypt; operation 1 here versus 2 in
				// encryptDes is the only difference in cipher setup between the two paths.
				CryptoFactory.setMode(cipher, 1);
				CryptoFactory.setOperation(cipher, 1);

				try {
					PasswordKeyDeriver deriver = new PasswordKeyDeriver();
					deriver.setPassword(password);
					deriver.setSalt(salt);
					deriver.deriveKey(0, key, null, zeroIv);
					data = cipher.initDecrypt(key, zeroIv ? iv : salt).process(data, 0, data.length);
				} catch (Exception e) {
					String message = "Cannot open certificate store: could not decrypt data ("
							+ Asn1Exception.describe(e) + ").";
					throw new Asn1Exception(271, message);
				}

				return data;
			}
		} else {
			return data;
		}
	}

	/**
	 * Counterpart to decryptCipher with zeroIv false: it makes the same key derivation call from
	 * password and salt, uses the salt as IV and encrypts with 3des. Failures to create the cipher
	 * and failures to encrypt both become Asn1Exception 271.
	 */
	public static byte[] encryptDes(byte[] data, String password, byte[] salt) {
		byte[] key = new byte[24];
		String algorithm = "3des";
		BlockCipher cipher = null;

		try {
			cipher = CryptoFactory.getCipher(algorithm);
		} catch (Exception e) {
			throw new Asn1Exception(271, Asn1Exception.describe(e));
		}

		CryptoFactory.setMode(cipher, 1);
		CryptoFactory.setOperation(cipher, 2);

		try {
			PasswordKeyDeriver deriver = new PasswordKeyDeriver();
			deriver.setPassword(password);
			deriver.setSalt(salt);
			deriver.deriveKey(0, key, null, false);
			data = cipher.initEncrypt(key, salt).process(data, 0, data.length);
		} catch (Exception e) {
			String message = "Could not encrypt data (" + Asn1Exception.describe(e) + ").";
			throw new Asn1Exception(271, message);
		}

		return data;
	}

	/**
	 * Encrypts data with a random 8-byte salt and wraps it in PEM under label with Proc-Type and
	 * DEK-Info headers. The salt goes into DEK-Info through CodecUtil mode 8, which is where a
	 * reader finds the salt that encryptDes also used as IV. The blank line after the headers
	 * separates them from the body.
	 */
	public static byte[] encryptPem(byte[] data, String label, String password) {
		byte[] salt = ByteGenerator.generate(8);
		data = encryptDes(data, password, salt);
		String header = "Proc-Type: 4,ENCRYPTED\r\nDEK-Info: DES-EDE3-CBC,"
				+ CodecUtil.bytesToString(CodecUtil.encode(8, salt, true)) + "\r\n\r\n";
		return CodecUtil.wrapPem(data, label, 5, 64, header);
	}

	/**
	 * Builds a PrivateKeyInfo with the RSA algorithm OID around an encoded RSA private key
	 * structure, both at version 0, with no other-prime entries. Each component goes through
	 * toPositiveBytes, so all eight fields of keyData must be non-null and non-empty, or
	 * toPositiveBytes throws.
	 */
	public static PrivateKeyInfo toRsaPrivateKeyInfo(RsaKeyData keyData) {
		RsaPrivateKeyStructure rsaKey = new RsaPrivateKeyStructure();
		rsaKey.version.value = 0;
		rsaKey.modulus.value = toPositiveBytes(keyData.modulus);
		rsaKey.publicExponent.value = toPositiveBytes(keyData.publicExponent);
		rsaKey.privateExponent.value = toPositiveBytes(keyData.privateExponent);
		rsaKey.prime1.value = toPositiveBytes(keyData.primeP);
		rsaKey.prime2.value = toPositiveBytes(keyData.primeQ);
		rsaKey.exponent1.value = toPositiveBytes(keyData.primeExponentP);
		rsaKey.exponent2.value = toPositiveBytes(keyData.primeExponentQ);
		rsaKey.coefficient.value = toPositiveBytes(keyData.crtCoefficient);
		rsaKey.otherPrimeInfos.present = false;
		PrivateKeyInfo keyInfo = new PrivateKeyInfo();
		keyInfo.version.value = 0;
		keyInfo.privateKeyAlgorithm.algorithm.value = "1.2.840.113549.1.1.1";
		keyInfo.privateKey.value = rsaKey.encode();
		keyInfo.attributes.present = true;
		return keyInfo;
	}

	/**
	 * DSA variant: p, q and g go into the algorithm parameters and x becomes the encoded private
	 * key, each made positive by toPositiveBytes; y is not stored.
	 */
	private static PrivateKeyInfo toDsaPrivateKeyInfo(DsaKeyData keyData) {
		DsaParameters parameters = new DsaParameters();
		parameters.g.value = toPositiveBytes(keyData.g);
		parameters.p.value = toPositiveBytes(keyData.p);
		parameters.q.value = toPositiveBytes(keyData.q);
		DsaPrivateValue privateValue = new DsaPrivateValue();
		privateValue.value = toPositiveBytes(keyData.x);
		PrivateKeyInfo keyInfo = new PrivateKeyInfo();
		keyInfo.version.value = 0;
		keyInfo.privateKeyAlgorithm.algorithm.value = "1.2.840.10040.4.1";
		keyInfo.privateKeyAlgorithm.parameters = parameters;
		keyInfo.privateKey.value = privateValue.encode();
		keyInfo.attributes.present = true;
		return keyInfo;
	}

	/**
	 * Produces the encoded bytes of a password-protected PKCS#12 file holding one new key pair and
	 * a certificate for it. Steps run in a fixed order: choose RSA or DSA, generate the key,
	 * encrypt it into a key bag, fill every tbsCertificate field, and sign the encoded
	 * tbsCertificate. The certificate and any signer chain then go into encrypted cert bags, and
	 * the authenticated safe is MACed. The signature covers the encoded tbsCertificate and the MAC
	 * the encoded safe, so fields changed after those steps are not covered. With signer null the
	 * certificate is self-signed by the new key.
	 */
	public static byte[] createPkcs12(String subject, int serialNumber, String password, int validityYears,
			CertificateEntry signer, java.security.Key keySource, Vector extensions, int keySize,
			String signatureAlgorithm) throws Exception {
		// RSA is the default. DSA is chosen when the signer's key or keySource is DSA, and then
		// signatureAlgorithm is ignored in favour of the DSA-with-SHA1 OID. keySource is consulted
		// only for its algorithm name.
		String keyAlgorithmOid = "1.2.840.113549.1.1.1";
		String signatureOid = signatureAlgorithmOid(signatureAlgorithm);
		if (signer != null && signer.getKeyAlgorithm().equals("DSA")) {
			keyAlgorithmOid = "1.2.840.10040.4.1";
			signatureOid = "1.2.840.10040.4.3";
		} else if (keySource != null && keySource.getAlgorithm().equals("DSA")) {
			keyAlgorithmOid = "1.2.840.10040.4.1";
			signatureOid = "1.2.840.10040.4.3";
		}

		// A freshly generated key pair of keySize is used in every case; its private part goes
		// into the key bag and its public part into the certificate.
		KeyGeneratorBase generator = null;
		PrivateKeyInfo privateKeyInfo = null;
		if (keyAlgorithmOid.equals("1.2.840.113549.1.1.1")) {
			generator = new RsaKeyGenerator();
			generator.generate(keySize);
			privateKeyInfo = toRsaPrivateKeyInfo(((RsaKeyGenerator) generator).getKeyData(true));
		} else if (keyAlgorithmOid.equals("1.2.840.10040.4.1")) {
			generator = new DsaKeyGenerator();
			generator.generate(keySize);
			privateKeyInfo = toDsaPrivateKeyInfo(((DsaKeyGenerator) generator).getKeyData(true));
		}

		// The private key is encrypted under OID 1.2.840.113549.1.12.1.3, which pbeEncrypt maps to
		// a 192-bit key and TripleDesCipher, with an 8-byte random salt and 2000 iterations.
		PbeParameters pbeParameters = new PbeParameters();
		byte[] salt = ByteGenerator.generate(8);
		CryptoFactory.fillRandom(salt);
		pbeParameters.salt.value = salt;
		pbeParameters.iterationCount.value = 2000;
		EncryptedPrivateKeyInfo encryptedKey = new EncryptedPrivateKeyInfo();
		encryptedKey.encryptionAlgorithm.algorithm.value = "1.2.840.113549.1.12.1.3";
		encryptedKey.encryptionAlgorithm.parameters = pbeParameters;
		encryptedKey.encryptedData.value = pbeEncrypt(privateKeyInfo.encode(), "1.2.840.113549.1.12.1.3",
				pbeParameters.salt.value, pbeParameters.iterationCount.value, password);
		// localKeyId links the key bag to the new certificate's bag: the same attribute object is
		// attached to both. Its value is what CodecUtil.intToBytes gives for 1 << 24, that is
		// 16777216.
		TreeNodeExt localKeyId = new TreeNodeExt();
		localKeyId.type.value = "1.2.840.113549.1.9.21";
		BaseRecord keyIdValue = new BaseRecord();
		keyIdValue.value = CodecUtil.intToBytes(1 << 24);
		localKeyId.values.add(keyIdValue);
		TreeNodeExt friendlyName = new TreeNodeExt();
		friendlyName.type.value = "1.2.840.113549.1.9.20";
		// The friendly name is 18 random digits, each from Random.nextInt(9) and so between 0 and
		// 8. They are encoded as UTF-16BE under tag 30 (BMPString), giving 36 content bytes.
		String nameDigits = "";
		Random random = new Random();

		for (int index = 0; index < 18; ++index) {
			nameDigits = nameDigits + random.nextInt(9);
		}

		Asn1Object nameValue = new Asn1Object();
		nameValue.setTagNumber(30);
		nameValue.content = nameDigits.getBytes("UTF-16BE");
		friendlyName.values.add(nameValue);
		SafeBag keyBag = new SafeBag();
		keyBag.bagId.value = "1.2.840.113549.1.12.10.1.2";
		keyBag.bagValue.value = encryptedKey;
		keyBag.bagAttributes.add(localKeyId);
		keyBag.bagAttributes.add(friendlyName);
		SafeContents keyContents = new SafeContents();
		keyContents.bags.add(keyBag);
		// The encoded key SafeContents travels as plain content of a data ContentInfo; the key
		// inside the bag is already encrypted, so this part is not encrypted again.
		BaseRecord keyData = new BaseRecord();
		keyData.value = keyContents.encode();
		ContentInfo keyContentInfo = new ContentInfo();
		keyContentInfo.contentType.value = "1.2.840.113549.1.7.1";
		keyContentInfo.content.value = keyData;
		// Version value 2 is the X.509 v3 encoding, which the extensions added below require.
		CertificateVersion version = new CertificateVersion();
		version.value = 2;
		CertificateStructure certificate = new CertificateStructure();
		certificate.tbsCertificate.version.value = version;
		// new BigInteger(1, ...) reads the serial bytes as unsigned, so a top byte of 0x80 or
		// above gains a leading zero and the encoded INTEGER stays positive.
		certificate.tbsCertificate.serialNumber.value = (new BigInteger(1, CodecUtil.intToBytes(serialNumber)))
				.toByteArray();
		// Self-signed certificates use the subject string as issuer. Otherwise the issuer is
		// decoded from the signer certificate's encoded subject, so it keeps the signer's own
		// encoding rather than being re-parsed from a string.
		if (signer == null) {
			certificate.tbsCertificate.issuer.value = parseDistinguishedName(subject);
		} else {
			RdnSequence issuer = new RdnSequence();
			issuer.decode(certificateFromBytes(signer.getEncoded()).getSubjectX500Principal().getEncoded());
			certificate.tbsCertificate.issuer.value = issuer;
		}

		// Validity runs from now to the same moment validityYears later on the default-zone
		// calendar; both ends go through formatUtcTime, so notAfter switches to the four-digit
		// year form once it reaches 2050.
		certificate.tbsCertificate.validity.notBefore.value = formatUtcTime(new Date());
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, validityYears);
		certificate.tbsCertificate.validity.notAfter.value = formatUtcTime(calendar.getTime());
		certificate.tbsCertificate.subject.value = parseDistinguishedName(subject);
		byte[] encoded = null;
		// Both branches also set the tbsCertificate signature algorithm, which must equal the
		// outer signatureAlgorithm set during signing.
		if (keyAlgorithmOid.equals("1.2.840.113549.1.1.1")) {
			RsaKeyData publicKeyData = ((RsaKeyGenerator) generator).getKeyData(false);
			RsaPublicKeyStructure publicKey = new RsaPublicKeyStructure();
			publicKey.publicExponent.value = toPositiveBytes(publicKeyData.publicExponent);
			publicKey.modulus.value = toPositiveBytes(publicKeyData.modulus);
			encoded = publicKey.encode();
			// the leading zero byte is the BIT STRING's unused-bits count
			byte[] keyBits = new byte[encoded.length + 1];
			System.arraycopy(encoded, 0, keyBits, 1, encoded.length);
			certificate.tbsCertificate.subjectPublicKeyInfo.algorithm.algorithm.value = "1.2.840.113549.1.1.1";
			certificate.tbsCertificate.subjectPublicKeyInfo.subjectPublicKey.value = keyBits;
			certificate.tbsCertificate.signature.algorithm.value = signatureOid;
		} else if (keyAlgorithmOid.equals("1.2.840.10040.4.1")) {
			DsaKeyData publicKeyData = ((DsaKeyGenerator) generator).getKeyData(false);
			DsaParameters parameters = new DsaParameters();
			parameters.g.value = toPositiveBytes(publicKeyData.g);
			parameters.p.value = toPositiveBytes(publicKeyData.p);
			parameters.q.value = toPositiveBytes(publicKeyData.q);
			DsaPublicValue publicValue = new DsaPublicValue();
			publicValue.value = toPositiveBytes(publicKeyData.y);
			encoded = publicValue.encode();
			byte[] keyBits = new byte[encoded.length + 1];
			System.arraycopy(encoded, 0, keyBits, 1, encoded.length);
			certificate.tbsCertificate.subjectPublicKeyInfo.algorithm.algorithm.value = "1.2.840.10040.4.1";
			certificate.tbsCertificate.subjectPublicKeyInfo.subjectPublicKey.value = keyBits;
			certificate.tbsCertificate.subjectPublicKeyInfo.algorithm.parameters = parameters;
			certificate.tbsCertificate.signature.algorithm.value = signatureOid;
		}

		// Every entry becomes a non-critical extension with its OID and value taken from
		// ExtensionEntry; an empty vector leaves the extensions field absent. extensions must not
		// be null, since size() is called on it.
		if (extensions.size() > 0) {
			certificate.tbsCertificate.extensions.present = true;
			ExtensionList extensionList = new ExtensionList();

			for (int index = 0; index < extensions.size(); ++index) {
				ExtensionEntry entry = (ExtensionEntry) extensions.get(index);
				String oid = entry.getOid();
				CertificateExtension extension = new CertificateExtension();
				extension.extnId.value = oid;
				extension.extnValue.value = entry.getValue();
				extension.critical.present = false;
				extensionList.add(extension);
			}

			certificate.tbsCertificate.extensions.content = extensionList.encode();
		}

		CertificateEntry[] chain;
		int chainIndex;
		// Signing must follow every tbsCertificate change above because the signature covers
		// tbsCertificate.encode(). A signer of key type 1 signs with RSA using the digest from
		// digestForAlgorithm, key type 2 signs with DSA, and any other type throws 282. Without a
		// signer the new key signs its own certificate.
		if (signer != null) {
			if (signer.getKeyType() == 1) {
				certificate.signatureAlgorithm.algorithm.value = signatureOid;
				RsaKeyData signerKey = (RsaKeyData) toRsaKeyInfo(signer);
				RsaKeyGenerator rsaSigner = new RsaKeyGenerator();
				rsaSigner.setKeyData(signerKey);
				encoded = rsaSigner.sign(certificate.tbsCertificate.encode(), digestForAlgorithm(signatureOid));
			} else if (signer.getKeyType() == 2) {
				certificate.signatureAlgorithm.algorithm.value = signatureOid;
				DsaKeyData signerKey = (DsaKeyData) toDsaKeyInfo(signer);
				DsaKeyGenerator dsaSigner = new DsaKeyGenerator();
				dsaSigner.setKeyData(signerKey);
				// The DSA signature bytes that ByteUtils.copyOfRange returns for (0, 20) and (20,
				// 20) are each read as unsigned and stored as the two INTEGERs of a
				// DsaSignatureValue, so a half starting at 0x80 or above gets a leading zero.
				byte[] signature = dsaSigner.sign(certificate.tbsCertificate.encode());
				DsaSignatureValue signatureValue = new DsaSignatureValue();
				signatureValue.firstHalf.value = new BigInteger(1, ByteUtils.copyOfRange(signature, 0, 20)).toByteArray();
				signatureValue.secondHalf.value = new BigInteger(1, ByteUtils.copyOfRange(signature, 20, 20)).toByteArray();
				encoded = signatureValue.encode();
			} else {
				throw new Asn1Exception(282, "Cannot sign with a " + signer.getKeyAlgorithm() + " key.");
			}
		} else if (keyAlgorithmOid.equals("1.2.840.113549.1.1.1")) {
			certificate.signatureAlgorithm.algorithm.value = signatureOid;
			encoded = ((RsaKeyGenerator) generator).sign(certificate.tbsCertificate.encode(),
					digestForAlgorithm(signatureOid));
		} else if (keyAlgorithmOid.equals("1.2.840.10040.4.1")) {
			certificate.signatureAlgorithm.algorithm.value = signatureOid;
			byte[] signature = ((DsaKeyGenerator) generator).sign(certificate.tbsCertificate.encode());
			DsaSignatureValue signatureValue = new DsaSignatureValue();
			signatureValue.firstHalf.value = new BigInteger(1, ByteUtils.copyOfRange(signature, 0, 20)).toByteArray();
			signatureValue.secondHalf.value = new BigInteger(1, ByteUtils.copyOfRange(signature, 20, 20)).toByteArray();
			encoded = signatureValue.encode();
		}

		// As with the public key, a zero byte is prefixed so the signature becomes BIT STRING
		// content with no unused bits.
		byte[] signatureBits = new byte[encoded.length + 1];
		System.arraycopy(encoded, 0, signatureBits, 1, encoded.length);
		certificate.signatureValue.value = signatureBits;
		NullRecord certificateRecord = new NullRecord();
		certificateRecord.value = certificate.encode();
		SafeContents certificateContents = new SafeContents();
		// Only the new certificate's bag carries localKeyId; signer chain certificates follow
		// without one, in the order getChain returns them.
		addSafeBagCertificate(certificateContents, localKeyId, certificateRecord);
		if (signer != null) {
			chain = signer.getChain();

			for (chainIndex = 0; chainIndex < chain.length; ++chainIndex) {
				certificateRecord = new NullRecord();
				certificateRecord.value = chain[chainIndex].getEncoded();
				addSafeBagCertificate(certificateContents, null, certificateRecord);
			}
		}

		// Fresh random bytes go into the salt array before the certificate SafeContents are
		// encrypted under OID 1.2.840.113549.1.12.1.6. pbeEncrypt maps that OID to a 40-bit key
		// and Rc2Cipher, and the iteration count stays 2000.
		CryptoFactory.fillRandom(salt);
		pbeParameters.salt.value = salt;
		EncryptedData encryptedData = new EncryptedData();
		encryptedData.version.value = 0;
		encryptedData.encryptedContentInfo.contentType.value = "1.2.840.113549.1.7.1";
		encryptedData.encryptedContentInfo.contentEncryptionAlgorithm.algorithm.value = "1.2.840.113549.1.12.1.6";
		encryptedData.encryptedContentInfo.contentEncryptionAlgorithm.parameters = pbeParameters;
		encryptedData.encryptedContentInfo.encryptedContent.value = pbeEncrypt(certificateContents.encode(),
				"1.2.840.113549.1.12.1.6", pbeParameters.salt.value, pbeParameters.iterationCount.value, password);
		// The encrypted certificates go into an encrypted-data ContentInfo, placed after the key
		// ContentInfo in the authenticated safe.
		ContentInfo certificateContentInfo = new ContentInfo();
		certificateContentInfo.contentType.value = "1.2.840.113549.1.7.6";
		certificateContentInfo.content.value = encryptedData;
		AuthenticatedSafe authenticatedSafe = new AuthenticatedSafe();
		authenticatedSafe.contentInfos.add(keyContentInfo);
		authenticatedSafe.contentInfos.add(certificateContentInfo);
		// The MAC uses SHA-1 over the encoded authenticated safe with a fresh 20-byte salt.
		// computeMac derives its key with one iteration, and the iterations field is omitted,
		// which PKCS#12 readers take as the default of 1.
		MacData macData = new MacData();
		macData.mac.digestAlgorithm.algorithm.value = "1.3.14.3.2.26";
		macData.mac.digestAlgorithm.parameters.present = false;
		byte[] macSalt = new byte[20];
		CryptoFactory.fillRandom(macSalt);
		macData.macSalt.value = macSalt;
		macData.mac.digest.value = computeMac(authenticatedSafe.encode(), macSalt, password);
		macData.iterations.present = false;
		// The authenticated safe is encoded a second time for the data content; it must encode to
		// the same bytes as the MAC input for the MAC to verify.
		Pfx pfx = new Pfx();
		pfx.version.value = 3;
		pfx.authSafe.contentType.value = "1.2.840.113549.1.7.1";
		pfx.authSafe.content.value = new BaseRecord(authenticatedSafe.encode());
		pfx.macData = macData;
		return pfx.encode();
	}

	/**
	 * Maps the RSA signature OIDs for MD2, MD5, SHA-1 and SHA-256 to digest objects. The SHA-224,
	 * SHA-384 and SHA-512 OIDs that signatureAlgorithmOid can return, and any other value, throw
	 * DigestException here.
	 */
	private static MessageDigestBase digestForAlgorithm(String oid) throws DigestException {
		if (oid.equals("1.2.840.113549.1.1.2")) {
			return new Md2Digest();
		} else if (oid.equals("1.2.840.113549.1.1.4")) {
			return new Md5Digest();
		} else if (oid.equals("1.2.840.113549.1.1.5")) {
			return new Sha1Digest2();
		} else if (oid.equals("1.2.840.113549.1.1.11")) {
			return new Sha256Digest();
		} else {
			throw new DigestException("Unsupported hash.");
		}
	}

	/**
	 * Finds the first digest name contained in the upper-cased algorithm string, checking MD2,
	 * MD5, SHA1, SHA256, SHA384, SHA512 and SHA224 in that order, with or without a hyphen for the
	 * SHA names. For example "sha256WithRSAEncryption" becomes SHA256WITHRSAENCRYPTION and yields
	 * the SHA-256 OID. Null or empty input falls back to the SHA-1 OID. An unmatched string is
	 * returned unchanged in its original case, so an OID can be passed directly.
	 */
	public static String signatureAlgorithmOid(String algorithm) {
		if (algorithm != null && algorithm.length() > 0) {
			String upper = algorithm.toUpperCase();
			if (upper.indexOf("MD2") >= 0) {
				return "1.2.840.113549.1.1.2";
			} else if (upper.indexOf("MD5") >= 0) {
				return "1.2.840.113549.1.1.4";
			} else if (upper.indexOf("SHA1") >= 0 || upper.indexOf("SHA-1") >= 0) {
				return "1.2.840.113549.1.1.5";
			} else if (upper.indexOf("SHA256") >= 0 || upper.indexOf("SHA-256") >= 0) {
				return "1.2.840.113549.1.1.11";
			} else if (upper.indexOf("SHA384") >= 0 || upper.indexOf("SHA-384") >= 0) {
				return "1.2.840.113549.1.1.12";
			} else if (upper.indexOf("SHA512") >= 0 || upper.indexOf("SHA-512") >= 0) {
				return "1.2.840.113549.1.1.13";
			} else {
				return upper.indexOf("SHA224") >= 0 || upper.indexOf("SHA-224") >= 0 ? "1.2.840.113549.1.1.14"
						: algorithm;
			}
		} else {
			return "1.2.840.113549.1.1.5";
		}
	}

	/**
	 * Encrypts with a password-based scheme chosen by OID: suffixes 1 and 2 use Rc4Cipher, 3 and 4
	 * TripleDesCipher, and 5 and 6 Rc2Cipher with the chosen key size. Key and IV come from
	 * Pkcs12KeyDeriver with SHA-1, the salt, the password and the iteration count. An unlisted OID
	 * keeps the default 40-bit key and returns DefaultValues.BYTE_ARRAY instead of ciphertext.
	 */
	private static byte[] pbeEncrypt(byte[] data, String algorithmOid, byte[] salt, int iterations,
			String password) {
		int keyBits = 40;
		if (algorithmOid.equals("1.2.840.113549.1.12.1.1")) {
			keyBits = 128;
		} else if (algorithmOid.equals("1.2.840.113549.1.12.1.2")) {
			keyBits = 40;
		} else if (algorithmOid.equals("1.2.840.113549.1.12.1.3")) {
			keyBits = 192;
		} else if (algorithmOid.equals("1.2.840.113549.1.12.1.4")) {
			keyBits = 128;
		} else if (algorithmOid.equals("1.2.840.113549.1.12.1.5")) {
			keyBits = 128;
		} else if (algorithmOid.equals("1.2.840.113549.1.12.1.6")) {
			keyBits = 40;
		}

		Pkcs12KeyDeriver deriver = new Pkcs12KeyDeriver();
		deriver.setSalt(salt);
		deriver.setDigestAlgorithm("SHA1");
		deriver.setPassword(password);

		try {
			// keyBits / 8 gives the key length in bytes: 192 becomes 24, 128 becomes 16 and 40
			// becomes 5. The IV is always 8 bytes and is not passed on the Rc4Cipher path.
			byte[] key = deriver.deriveKey(iterations, keyBits / 8);
			byte[] iv = deriver.deriveIv(iterations, 8);
			if (!algorithmOid.equals("1.2.840.113549.1.12.1.1") && !algorithmOid.equals("1.2.840.113549.1.12.1.2")) {
				if (!algorithmOid.equals("1.2.840.113549.1.12.1.3")
						&& !algorithmOid.equals("1.2.840.113549.1.12.1.4")) {
					return !algorithmOid.equals("1.2.840.113549.1.12.1.5")
							&& !algorithmOid.equals("1.2.840.113549.1.12.1.6") ? DefaultValues.BYTE_ARRAY
									: Rc2Cipher.encrypt(data, key, iv, keyBits);
				}

				return TripleDesCipher.encrypt(data, key, iv);
			} else {
				return Rc4Cipher.encrypt(data, key);
			}
		} catch (Exception e) {
			throw new Asn1Exception(271, "Cannot open certificate store: The specified password is not correct.");
		}
	}

	/**
	 * Prepends a zero byte when the top bit of the first byte is set, so the bytes encode a
	 * non-negative INTEGER: {0x80, 0x01} becomes {0x00, 0x80, 0x01}, while {0x7F} is returned as
	 * is. value must be non-null and non-empty, since value[0] is read unconditionally.
	 */
	private static byte[] toPositiveBytes(byte[] value) {
		if ((value[0] & 0xff) >= 0x80) {
			byte[] padded = new byte[value.length + 1];
			System.arraycopy(value, 0, padded, 1, value.length);
			value = padded;
		}

		return value;
	}

	/**
	 * Wraps one encoded certificate in a CertBag typed as an X.509 certificate and adds it to
	 * contents as a certificate SafeBag; localKeyId is attached only when given.
	 */
	private static void addSafeBagCertificate(SafeContents contents, TreeNodeExt localKeyId,
			NullRecord certificateRecord) {
		CertBag certBag = new CertBag();
		certBag.certId.value = "1.2.840.113549.1.9.22.1";
		certBag.certValue.value = certificateRecord;
		SafeBag bag = new SafeBag();
		bag.bagId.value = "1.2.840.113549.1.12.10.1.3";
		bag.bagValue.value = certBag;
		if (localKeyId != null) {
			bag.bagAttributes.add(localKeyId);
		}

		contents.bags.add(bag);
	}

	/**
	 * Derives a 20-byte MAC key from password and salt with Pkcs12KeyDeriver, using SHA-1 and one
	 * iteration, then returns the HMAC-SHA1 of data. The single iteration must match what
	 * createPkcs12 records, where the iterations field is omitted. Failures become Asn1Exception
	 * 222.
	 */
	private static byte[] computeMac(byte[] data, byte[] salt, String password) {
		Pkcs12KeyDeriver deriver = new Pkcs12KeyDeriver();
		deriver.setSalt(salt);
		deriver.setDigestAlgorithm("SHA1");
		deriver.setPassword(password);

		try {
			byte[] macKey = deriver.deriveMacKey(1, 20);
			HmacSha1 hmac = new HmacSha1(macKey);
			return hmac.compute(data);
		} catch (Exception e) {
			throw new Asn1Exception(222, "The specified password is not correct.");
		}
	}

	/**
	 * Tests whether name appears in target, first as written, then with its components reversed.
	 * Splitting "CN=a, O=b" gives CN=a and O=b; the loop prepends each part, producing "O=b,
	 * CN=a", which is then searched for. Matching is plain case-sensitive substring search.
	 */
	public static boolean matchesDistinguishedName(String name, String target) {
		if (target.indexOf(name) >= 0) {
			return true;
		} else {
			// retry with the name's components in reverse order
			String[] parts = StringUtils.split(name, ", ");
			String reversed = "";

			for (int index = 0; index < parts.length; ++index) {
				String part = parts[index];
				reversed = (reversed.length() > 0 ? part + ", " : part) + reversed;
			}

			return target.indexOf(reversed) >= 0;
		}
	}

	/**
	 * Reads the whole file with readFileBytes, so open and read problems surface as codes 303 and
	 * 305, then parses the bytes as an X.509 certificate.
	 */
	public static X509Certificate loadCertificateFile(String path) {
		return certificateFromBytes(readFileBytes(path));
	}

	/**
	 * Parses data with the platform's X.509 CertificateFactory, which accepts DER or base64 text
	 * between BEGIN and END lines. Null or empty data and any parsing failure become Asn1Exception
	 * 280; the in-memory stream is closed either way.
	 */
	public static X509Certificate certificateFromBytes(byte[] data) {
		if (data != null && data.length != 0) {
			X509Certificate certificate = null;
			InputStream stream = new ByteArrayInputStream(data);

			try {
				certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(stream);
			} catch (Exception e) {
				String message = "The certificate could not be decoded: " + Asn1Exception.describe(e);
				throw new Asn1Exception(280, message);
			} finally {
				try {
					if (stream != null) {
						stream.close();
					}
				} catch (IOException e) {
				}

			}

			return certificate;
		} else {
			throw new Asn1Exception(280, "The certificate could not be decoded: certificate data is empty.");
		}
	}
}
