/*
 * Ascending or descending order for one ORDER BY column.
 */
package ObteRa;

public enum SortDirection { Asc, Desc }
