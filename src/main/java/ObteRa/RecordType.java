package ObteRa;

/**
 * The kinds of request record.
 */
public enum RecordType {
}
