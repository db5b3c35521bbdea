/*
 * Wraps an XteaEngine behind a property-and-method interface for TEA-family encryption. Algorithm,
 * mode and padding are int codes defined as constants here. Name-based getters and setters
 * translate between those codes and case-insensitive strings. Outside the constructor, each method
 * that can raise the checked ComponentException rethrows it as ComponentRuntimeException. The
 * class is also the engine's event listener and forwards progress callbacks to an optional outer
 * listener, which can be replaced at any time.
 */
package ObteRa;

import java.io.InputStream;
import java.io.OutputStream;

public class XteaCipher implements CipherEventListener {

    /**
     * Algorithm codes used by getAlgorithmName and setAlgorithmName; any other code makes
     * getAlgorithmName throw.
     */
    public static final int ALGORITHM_XXTEA = 0;
    public static final int ALGORITHM_XTEA = 1;
    public static final int ALGORITHM_TEA = 2;
    /**
     * Mode codes 0 to 5, translated by getModeName and setModeName; a code outside this set makes
     * getModeName throw.
     */
    public static final int MODE_CBC = 0;
    public static final int MODE_ECB = 1;
    public static final int MODE_OFB = 2;
    public static final int MODE_CFB = 3;
    public static final int MODE_CTS = 4;
    public static final int MODE_8OFB = 5;
    /**
     * Padding codes 0 to 4, translated by getPaddingName and setPaddingName in the same way.
     */
    public static final int PADDING_PKCS7 = 0;
    public static final int PADDING_ZEROS = 1;
    public static final int PADDING_NONE = 2;
    public static final int PADDING_ANSIX923 = 3;
    public static final int PADDING_ISO10126 = 4;
    /**
     * Created once in the constructor and used by every other member; close is the only method
     * that checks it for null.
     */
    private XteaEngine engine = null;
    /**
     * May be null, in which case both onProgress overloads do nothing.
     */
    private CipherEventListener listener = null;

    /**
     * Starts with no outer listener, so progress events are dropped until setListener is called.
     */
    public XteaCipher() {
        this(null);
    }

    public XteaCipher(CipherEventListener listener) {
        this.listener = listener;
        try {
            // The engine receives this object for both constructor arguments, so its callbacks
            // come back through the onProgress methods below.
            this.engine = new XteaEngine(this, this);
            // The flag is raised while the defaults below are applied and lowered after the try,
            // so it is cleared even if one of the setters throws. The defaults are XXTEA, CBC and
            // PKCS7 padding, with empty password, key, IV, salt and encodings, and with signing
            // and authentication off.
            this.engine.initializing = true;
            this.engine.setOption(false);
            this.engine.setAlgorithm(ALGORITHM_XXTEA);
            this.engine.setMode(MODE_CBC);
            this.engine.setPassword("");
            this.engine.setKey(new byte[0]);
            this.engine.setIv(new byte[0]);
            this.engine.setSalt(new byte[0]);
            this.engine.setKeyEncoding("");
            this.engine.setEncoding("");
            this.engine.setSigned(false);
            this.engine.setPadding(PADDING_PKCS7);
            this.engine.setAuthenticated(false);
        } catch (ComponentException ex) {

        }
        this.engine.initializing = false;
    }

    public void setListener(CipherEventListener listener) {
        this.listener = listener;
    }

    public int getAlgorithm() {
        return this.engine.getAlgorithm();
    }

    public String getAlgorithmName() {
        try {
            // An unknown code throws inside the try and leaves as ComponentRuntimeException; for
            // example, code 1 returns XTEA and code 7 throws.
            int code = getAlgorithm();
            switch (code) {
                case ALGORITHM_XXTEA:
                    return "XXTEA";
                case ALGORITHM_XTEA:
                    return "XTEA";
                case ALGORITHM_TEA:
                    return "TEA";
                default:
                    throw new ComponentException("The Enum value '" + code + "' is invalid.");
            }
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public void setAlgorithm(int value) {
        try {
            this.engine.setAlgorithm(value);
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    /**
     * Null is rejected, and matching ignores case, so xtea and XTEA both select code 1; an unknown
     * name such as AES throws ComponentRuntimeException.
     */
    public void setAlgorithmName(String value) {
        try {
            if (value == null) {
                throw new ComponentException("The Enum string value can't be null.");
            }
            if (value.equalsIgnoreCase("XXTEA")) {
                setAlgorithm(ALGORITHM_XXTEA);
            } else if (value.equalsIgnoreCase("XTEA")) {
                setAlgorithm(ALGORITHM_XTEA);
            } else if (value.equalsIgnoreCase("TEA")) {
                setAlgorithm(ALGORITHM_TEA);
            } else {
                throw new ComponentException("The Enum string value '" + value + "' is invalid.");
            }
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public int getMode() {
        return this.engine.getMode();
    }

    public String getModeName() {
        try {
            int code = getMode();
            switch (code) {
                case MODE_CBC:
                    return "CBC";
                case MODE_ECB:
                    return "ECB";
                case MODE_OFB:
                    return "OFB";
                case MODE_CFB:
                    return "CFB";
                case MODE_CTS:
                    return "CTS";
                case MODE_8OFB:
                    return "8OFB";
                default:
                    throw new ComponentException("The Enum value '" + code + "' is invalid.");
            }
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public void setMode(int value) {
        try {
            this.engine.setMode(value);
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    /**
     * Same scheme as setAlgorithmName; for example, 8ofb selects MODE_8OFB, code 5.
     */
    public void setModeName(String value) {
        try {
            if (value == null) {
                throw new ComponentException("The Enum string value can't be null.");
            }
            if (value.equalsIgnoreCase("CBC")) {
                setMode(MODE_CBC);
            } else if (value.equalsIgnoreCase("ECB")) {
                setMode(MODE_ECB);
            } else if (value.equalsIgnoreCase("OFB")) {
                setMode(MODE_OFB);
            } else if (value.equalsIgnoreCase("CFB")) {
                setMode(MODE_CFB);
            } else if (value.equalsIgnoreCase("CTS")) {
                setMode(MODE_CTS);
            } else if (value.equalsIgnoreCase("8OFB")) {
                setMode(MODE_8OFB);
            } else {
                throw new ComponentException("The Enum string value '" + value + "' is invalid.");
            }
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public String getPassword() {
        return this.engine.getPassword();
    }

    public void setPassword(String value) {
        try {
            this.engine.setPassword(value);
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public byte[] getKey() {
        return this.engine.getKey();
    }

    public void setKey(byte[] value) {
        try {
            // The array is cloned so later changes to the caller's array do not reach the engine;
            // null is passed on as null.
            this.engine.setKey(value != null ? value.clone() : null);
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public void setKey(byte[] value, int start, int count) {
        try {
            // Hands the engine only the part of value selected by start and count, not the whole
            // array.
            this.engine.setKey(ByteUtils.copyOfRange(value, start, count));
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public void setKeyText(String value) {
        try {
            // String.getBytes uses the platform default charset, so the key bytes produced for
            // non-ASCII text depend on the runtime.
            this.engine.setKey(value.getBytes());
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public byte[] getIv() {
        return this.engine.getIv();
    }

    public void setIv(byte[] value) {
        try {
            this.engine.setIv(value != null ? value.clone() : null);
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public void setIv(byte[] value, int start, int count) {
        try {
            this.engine.setIv(ByteUtils.copyOfRange(value, start, count));
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public void setIvText(String value) {
        try {
            // Converts text with the platform default charset, as setKeyText does.
            this.engine.setIv(value.getBytes());
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public byte[] getSalt() {
        return this.engine.getSalt();
    }

    public void setSalt(byte[] value) {
        try {
            this.engine.setSalt(value != null ? value.clone() : null);
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public void setSalt(byte[] value, int start, int count) {
        try {
            this.engine.setSalt(ByteUtils.copyOfRange(value, start, count));
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public void setSaltText(String value) {
        try {
            // Converts text with the platform default charset, as setKeyText does.
            this.engine.setSalt(value.getBytes());
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public String getSaltText() {
        return this.engine.getSaltText();
    }

    public void setKeyEncoding(String value) {
        try {
            this.engine.setKeyEncoding(value);
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public String getEncoding() {
        return this.engine.getEncoding();
    }

    public void setEncoding(String value) {
        try {
            this.engine.setEncoding(value);
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public byte[] getHash() {
        return this.engine.getHash();
    }

    public boolean isSigned() {
        return this.engine.isSigned();
    }

    public void setSigned(boolean value) {
        try {
            this.engine.setSigned(value);
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public int getPadding() {
        return this.engine.getPadding();
    }

    public String getPaddingName() {
        try {
            int code = getPadding();
            switch (code) {
                case PADDING_PKCS7:
                    return "PKCS7";
                case PADDING_ZEROS:
                    return "ZEROS";
                case PADDING_NONE:
                    return "NONE";
                case PADDING_ANSIX923:
                    return "ANSIX923";
                case PADDING_ISO10126:
                    return "ISO10126";
                default:
                    throw new ComponentException("The Enum value '" + code + "' is invalid.");
            }
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public void setPadding(int value) {
        try {
            this.engine.setPadding(value);
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    /**
     * Same scheme as setAlgorithmName for PKCS7, ZEROS, NONE, ANSIX923 and ISO10126.
     */
    public void setPaddingName(String value) {
        try {
            if (value == null) {
                throw new ComponentException("The Enum string value can't be null.");
            }
            if (value.equalsIgnoreCase("PKCS7")) {
                setPadding(PADDING_PKCS7);
            } else if (value.equalsIgnoreCase("ZEROS")) {
                setPadding(PADDING_ZEROS);
            } else if (value.equalsIgnoreCase("NONE")) {
                setPadding(PADDING_NONE);
            } else if (value.equalsIgnoreCase("ANSIX923")) {
                setPadding(PADDING_ANSIX923);
            } else if (value.equalsIgnoreCase("ISO10126")) {
                setPadding(PADDING_ISO10126);
            } else {
                throw new ComponentException("The Enum string value '" + value + "' is invalid.");
            }
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public boolean isAuthenticated() {
        return this.engine.isAuthenticated();
    }

    public void setAuthenticated(boolean value) {
        try {
            this.engine.setAuthenticated(value);
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public String transform(String value) {
        try {
            return this.engine.transform(value);
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public void reset() {
        try {
            this.engine.reset();
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    /**
     * Returns the engine's output for this chunk; isLast is passed through unchanged.
     */
    public byte[] encrypt(byte[] inputBytes, boolean isLast) {
        try {
            return this.engine.encrypt(inputBytes, isLast);
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public void flush() {
        try {
            this.engine.flush();
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public byte[] decrypt(byte[] inputBytes, boolean isLast) {
        try {
            return this.engine.decrypt(inputBytes, isLast);
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public void start() {
        try {
            this.engine.start();
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public void setInputStream(InputStream value) {
        try {
            this.engine.setInputStream(value);
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public void setOutputStream(OutputStream value) {
        try {
            this.engine.setOutputStream(value);
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public void close() {
        try {
            // Unlike the other methods, this checks engine for null, so close does nothing when no
            // engine was assigned.
            if (this.engine != null) {
                this.engine.close();
            }
        } catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    /**
     * Forwards a progress code and description to the outer listener when one is set.
     */
    public void onProgress(int code, String desc) {
        if (this.listener != null) {
            this.listener.onProgress(code, desc);
        }
    }

    /**
     * Forwards byte and record counts the same way; nothing happens when no listener is set.
     */
    public void onProgress(long byteCount, int recordCount) {
        if (this.listener != null) {
            this.listener.onProgress(byteCount, recordCount);
        }
    }
}
