/*
 * Holds an array of QueryResult items in one public field.
 */
package ObteRa;

class ItemArrayHolder {
    public QueryResult[] items;
}
