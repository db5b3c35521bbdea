/*
 * Declares access to a store of named string values and QueryResult nodes. Values are read as int
 * or string, written, put, found or removed by name, some of them at an index, and commitChanges
 * ends a set of writes. Node methods return the root, metadata, settings and context nodes, set,
 * clear or query the children of a named item, and the entry methods do the same with a nested
 * Operation. QueryResponseParser reads its options with getStringValue, writes each field with
 * setStringValue and calls commitChanges once per emitted row.
 */
package ObteRa;

public interface DataSource {
    /**
     * The node getters, like getContextNode and getObject, declare no checked exception, unlike
     * the value and item methods.
     */
    public abstract QueryResult getRootNode();

    public abstract QueryResult getMetadataNode();

    public abstract QueryResult getSettingsNode();

    public abstract int getIntValue(String valueName)
            throws ApiException;

    public abstract String getStringValue(String valueName)
            throws ApiException;

    /**
     * The indexed read and write take the position as the last argument, after the name and, for
     * writes, the text.
     */
    public abstract String getStringValueAt(String valueName, int index)
            throws ApiException;

    public abstract void setStringValue(String valueName, String valueText)
            throws ApiException;

    public abstract void setStringValueAt(String valueName, String valueText, int index)
            throws ApiException;

    public abstract void removeValue(String valueName)
            throws ApiException;

    public abstract QueryResult getContextNode();

    /**
     * QueryResponseParser calls this once after setting all fields of a row or line item, and
     * after recording "nextpageoverride".
     */
    public abstract void commitChanges()
            throws ApiException;

    public abstract void putNamedValue(String valueName, String valueText)
            throws ApiException;

    public abstract String findValue(String valueName)
            throws ApiException;

    public abstract void clearNode(String itemName)
            throws ApiException;

    public abstract void setNode(String itemName, QueryResult itemNode)
            throws ApiException;

    /**
     * Each wider setNode form adds, in order, a Describable callback and then one or two more
     * QueryResult nodes after the item node.
     */
    public abstract void setNodeWithOptions(String itemName, QueryResult itemNode, Describable resultCallback)
            throws ApiException;

    public abstract void setNodeWithPair(String itemName, QueryResult itemNode, Describable resultCallback, QueryResult node2)
            throws ApiException;

    public abstract void setNodeWithPairs(String itemName, QueryResult itemNode, Describable resultCallback, QueryResult node2, QueryResult node3)
            throws ApiException;

    public abstract QueryResult[] getNodeChildren(String itemName, QueryResult itemNode)
            throws ApiException;

    public abstract Object getObject(String objectName);

    public abstract QueryResult[] queryNodes(String itemName, QueryResult node1, QueryResult node2)
            throws ApiException;

    /**
     * The entry methods mirror the item methods, taking an Operation where those take an item
     * name.
     */
    public abstract void addEntry(Operation nestedOperation)
            throws ApiException;

    public abstract void addEntryWithNode(Operation nestedOperation, QueryResult inputNode)
            throws ApiException;

    public abstract void addEntryWithOptions(Operation nestedOperation, QueryResult inputNode, Describable resultCallback)
            throws ApiException;

    public abstract void addEntryWithPair(Operation nestedOperation, QueryResult inputNode, Describable resultCallback, QueryResult node2)
            throws ApiException;

    public abstract QueryResult[] getEntryChildren(Operation nestedOperation, QueryResult inputNode)
            throws ApiException;

    public abstract QueryResult[] queryEntries(Operation nestedOperation, QueryResult node1, QueryResult node2)
            throws ApiException;
}
