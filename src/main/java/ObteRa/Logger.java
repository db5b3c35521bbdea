/*
 * Declares a logging contract: coded log, warning and error messages, key-value and flag entries,
 * indexed values, raw byte output, and uncoded info, debug and trace messages.
 */
package ObteRa;

public interface Logger {
    void log(int code, String message);

    void logWithCode(String source, int code, String message);

    void warn(int code, String message);

    void error(int code, String message);

    void put(String key, String value);

    void putFlags(String key, boolean[] flags);

    void addEntry(String name, String value, String type, String detail, String extra, boolean flag);

    void setValue(String key, int index, String value);

    void write(byte[] data);

    void info(String message);

    void debug(String message);

    void trace(String message);
}
