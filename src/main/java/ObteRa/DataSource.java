package ObteRa;

/**
 * Access to the request's nodes and named values. Every accessor that reads or writes a named
 * value may throw ApiException.
 */
public interface DataSource {
    public abstract QueryResult getRootNode();

    public abstract QueryResult getMetadataNode();

    public abstract QueryResult getSettingsNode();

    /**
     * Reads a named value as an int.
     */
    public abstract int getIntValue(String argString)
            throws ApiException;

    public abstract String getStringValue(String argString)
            throws ApiException;

    public abstract String getStringValueAt(String argString, int index)
            throws ApiException;

    /**
     * Writes a named value; the parser publishes each field and paging marker through this.
     */
    public abstract void setStringValue(String argString1, String argString2)
            throws ApiException;

    public abstract void setStringValueAt(String argString1, String argString2, int index)
            throws ApiException;

    public abstract void removeValue(String argString)
            throws ApiException;

    public abstract QueryResult getContextNode();

    /**
     * Commits the pending values; the parser calls it once per emitted record and after setting
     * the next-page marker.
     */
    public abstract void commitChanges()
            throws ApiException;

    public abstract void putNamedValue(String argString1, String argString2)
            throws ApiException;

    public abstract String findValue(String argString)
            throws ApiException;

    public abstract void clearNode(String argString)
            throws ApiException;

    public abstract void setNode(String argString, QueryResult argNode)
            throws ApiException;

    public abstract void setNodeWithOptions(String argString, QueryResult argNode, Describable argOptions)
            throws ApiException;

    public abstract void setNodeWithPair(String argString, QueryResult argNode, Describable argOptions, QueryResult argNode2)
            throws ApiException;

    public abstract void setNodeWithPairs(String argString, QueryResult argNode, Describable argOptions, QueryResult argNode2, QueryResult argNode3)
            throws ApiException;

    public abstract QueryResult[] getNodeChildren(String argString, QueryResult argNode)
            throws ApiException;

    /**
     * Returns a named object without throwing.
     */
    public abstract Object getObject(String argString);

    public abstract QueryResult[] queryNodes(String argString, QueryResult argNode1, QueryResult argNode2)
            throws ApiException;

    public abstract void addEntry(Operation argOperation)
            throws ApiException;

    public abstract void addEntryWithNode(Operation argOperation, QueryResult argNode)
            throws ApiException;

    public abstract void addEntryWithOptions(Operation argOperation, QueryResult argNode, Describable argOptions)
            throws ApiException;

    public abstract void addEntryWithPair(Operation argOperation, QueryResult argNode, Describable argOptions, QueryResult argNode2)
            throws ApiException;

    public abstract QueryResult[] getEntryChildren(Operation argOperation, QueryResult argNode)
            throws ApiException;

    public abstract QueryResult[] queryEntries(Operation argOperation, QueryResult argNode1, QueryResult argNode2)
            throws ApiException;
}
