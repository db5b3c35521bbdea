package ObteRa;

/**
 * Options for building a column list; none are defined yet.
 */
public class ColumnOptions {
}
