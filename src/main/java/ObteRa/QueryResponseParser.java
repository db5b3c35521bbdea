/*
 * Turns a streamed XML query response into rows of named fields written to the DataSource.
 * parseResponse makes this object the XmlReader handler; openElement and closeElement track a
 * slash-separated path and depth, collect leaf text from appendText, and gather each row under
 * rootElement/rowElement as flat fields, nested aggregate elements as a ReportNode tree, and, when
 * a line element is set, line items with their own children. When a row is done, flushRows writes
 * the fields with setStringValue and calls commitChanges, once per row or per line item. Paging
 * options from the constructor and the startPosition, totalCount and maxResults attributes decide
 * whether a next-page position is written.
 */
package ObteRa;

import java.util.Vector;

public class QueryResponseParser extends QboBase implements XmlNamespaces {
    XmlReader responseReader = new XmlReader();
    /**
     * Flat fields of the current row, waiting for flushRows; cleared after every flush.
     */
    private Vector<ReportNode> rows = new Vector<>();
    /**
     * Tree of the aggregate being read: each top-level entry is a "Row" node pushed when an
     * aggregate element starts, with deeper elements added under the last child at each level.
     */
    private Vector<ReportNode> nestedRows = new Vector<>();
    /**
     * One ReportNode per line element in the current row; its children hold that line's fields.
     */
    private Vector lineItems = new Vector();
    private ReportNode currentItem = null;
    /**
     * Text collected by appendText; reset when any element opens or closes, so at a close it holds
     * only text since the last child.
     */
    private String text = "";
    private String rootElement = "";
    private String rowElement = "";
    /**
     * Path of the open elements with prefixes removed; with rootElement "/R" and rowElement
     * "Item", a field Amount inside a row has path "/R/Item/Amount".
     */
    private String currentPath = "";
    private String rowName = "";
    private String dataName = "";
    private String dataType = "";
    private String lineElement = "";
    private String lineFilterValue = "";
    private String lineFilterElement = "";
    private String collectionIdName = "LineId";
    private Exception error = null;
    /**
     * Any value below 1 means no page limit.
     */
    private int limit = -1;
    private int pageIndex = 0;
    /**
     * Position of the next page: chunkSize plus the start position, e.g. 500 + 1 = 501.
     */
    private int nextPosition = 1;
    private int depth = 0;
    /**
     * Depth of the aggregate element that opened the current tree, used in closeElement to tell
     * when its row has closed.
     */
    private int rowDepth = 0;
    /**
     * Number of open nodes in nestedRows below the top level; pushNode and popNode move it.
     */
    private int nestDepth = 0;
    private int chunkSize = 500;
    private int totalCount = 0;
    private int maxResults = 0;
    /**
     * Set when a row has ended; the flush itself waits for the next row to open or for
     * parseResponse to finish.
     */
    private boolean rowClosed = false;
    private boolean inRow = false;
    private boolean complete = false;
    private boolean hideTotals = false;

    /**
     * Reads "limit", "chunksize", "page", "hidelinetotals" and "collectionidname" from the data
     * source, and the line filter from the input named by "collectionidname". Empty values keep the
     * defaults.
     */
    public QueryResponseParser(DataSource _params) throws ApiException {
        this.params = _params;
        if (!StringUtils.isEmpty(params.getStringValue("limit")) && this.limit == -1)
            this.limit = StringUtils.toInt(params.getStringValue("limit"));
        if (!StringUtils.isEmpty(params.getStringValue("chunksize")))
            this.chunkSize = StringUtils.toInt(params.getStringValue("chunksize"));
        if (!StringUtils.isEmpty(params.getStringValue("page"))) {
            // chunksize is read first so the configured size is used; chunksize 100 and page 201
            // give nextPosition 301 and pageIndex 201.
            this.nextPosition = (this.chunkSize + StringUtils.toInt(params.getStringValue("page")));
            this.pageIndex = StringUtils.toInt(params.getStringValue("page"));
        }
        if (!StringUtils.isEmpty(params.getStringValue("hidelinetotals")))
            this.hideTotals = StringUtils.toBoolean(params.getStringValue("hidelinetotals"), false);
        if (!StringUtils.isEmpty(params.getStringValue("collectionidname")))
            this.collectionIdName = params.getStringValue("collectionidname");
        // Must follow the collectionidname read, since the line filter value is looked up under
        // that name (default "LineId").
        this.lineFilterValue = params.getStringValue(this.collectionIdName);
    }

    public void parseResponse(String _rootElement, String _rowElement, String xml) throws ApiException {
        this.rootElement = _rootElement;
        this.rowElement = _rowElement;
        this.responseReader.setHandler(this);
        this.responseReader.setValidate(false);
        this.responseReader.setBuildDom(false);
        this.responseReader.parse(xml);
        // The last row is only flushed here, because inside the parse a flush waits for the next
        // row element to open.
        if (this.rowClosed)
            flushRows();
        // Errors caught in the callbacks are rethrown once parsing ends: an ApiException as it is,
        // anything else wrapped with code "xml".
        if (this.error != null) {
            if ((this.error instanceof ApiException)) throw ((ApiException) this.error);
            throw new ApiException("xml", StringUtils.getErrorMessage(this.error));
        }
        // When no row was committed (so no rows@next was written) but the page was full and the
        // limit not reached, the next position is still recorded as "nextpageoverride".
        if ((!this.complete) && ((this.pageIndex < this.limit) || (this.limit < 1)) &&
                (this.maxResults == this.chunkSize)) {
            this.params.setStringValue("nextpageoverride", "" + this.nextPosition);
            this.params.commitChanges();
        }
    }

    public void appendText(byte[] buffer) {
        try {
            // Text is no longer gathered after an error; on a conversion failure the text is
            // dropped and the exception kept for parseResponse.
            if ((error == null) && (this.text != null))
                this.text = (this.text + toUtf8String(buffer));
        } catch (Exception ex) {
            this.text = "";
            this.error = ex;
        }
    }

    public void onStartDocument(String documentVersion) {
    }

    public void onEndDocument(String documentData) {
    }

    public void onEntityRef(int id, String entityName) {
    }

    public void onDeclaration(String eventData, String[] eventValues) {
    }

    public void onSkippedEntity(String entityName) {
    }

    public void onIgnorableWhitespace(String whitespace) {
    }

    public void onWarning(String warningText) {
    }

    public void onNotation(String notationName, String publicId) {
    }

    public void onUnparsedEntity(String entityName, String notationName) {
    }

    public void openElement(String elementUri, String elementLocalName, String elementName, boolean emptyElement) {
        this.currentPath = (this.currentPath + "/" + stripPrefix(elementName));
        this.text = "";

        // The name and type attributes become refName and refType of the node built at the close,
        // written out as _Name and _Type for fields ending in "Ref".
        this.dataName = this.responseReader.getAttribute("name");
        this.dataType = this.responseReader.getAttribute("type");

        // A new row opening after the previous one ended flushes the previous row's fields before
        // any of the new row is gathered.
        if ((this.currentPath.equals(this.rootElement + "/" + this.rowElement)) &&
                (this.rowClosed)) {
            flushRows();

            this.rowClosed = false;
        }

        this.depth += 1;

        // startPosition sets nextPosition to chunkSize plus its value, and maxResults is later
        // compared with chunkSize to decide whether another page may exist.
        if (elementName.equals("QueryResponse")) {
            try {
                for (int i = 0; i < this.responseReader.getAttributeCount(); i++) {
                    if (this.responseReader.getAttributeName(i).equals("startPosition")) {
                        this.nextPosition = (this.chunkSize + StringUtils.toInt(this.responseReader.getAttributeValue(i)));
                    } else if (this.responseReader.getAttributeName(i).equals("totalCount")) {
                        this.totalCount = StringUtils.toInt(this.responseReader.getAttributeValue(i));
                    } else if (this.responseReader.getAttributeName(i).equals("maxResults")) {
                        this.maxResults = StringUtils.toInt(this.responseReader.getAttributeValue(i));
                    }
                }
            } catch (Exception ex) {
                this.error = ex;
            }
        }
        // Leaving an aggregate: when an element that is neither the row nor another occurrence of
        // rowName opens, the tree is serialized with two-space indent, wrapped in a rowName +
        // "Aggregate" tag, added as a field, and the nesting state reset.
        if ((this.inRow) &&
                (!this.currentPath.equals(this.rootElement + "/" + this.rowElement)) &&
                (!this.currentPath.startsWith(this.rootElement + "/" + this.rowElement + "/" + this.rowName))) {
            String v = serializeNodes(this.nestedRows, "  ");

            if (!StringUtils.isEmpty(v)) v = "<" + this.rowName + "Aggregate>\r\n" + v + "</" + this.rowName + "Aggregate>";

            this.rows.add(new ReportNode(this.rowName + "Aggregate", v, this.dataName, this.dataType));

            this.nestDepth = 0;

            this.nestedRows.clear();

            this.inRow = false;

            this.rowName = "";
        }

        // In line mode, elements inside a row start no aggregates; each element exactly at
        // rootElement/rowElement/lineElement opens a new line item.
        if ((!StringUtils.isEmpty(this.lineElement)) && (this.currentPath.startsWith(this.rootElement + "/" + this.rowElement))) {
            if (this.currentPath.equals(this.rootElement + "/" + this.rowElement + "/" + this.lineElement)) {
                this.lineItems.add(new ReportNode(elementName));
            }

        } else if ((this.currentPath.equals(this.rootElement + "/" + this.rowElement + "/" + elementName)) && (isAggregateEntity(elementName))) {
            // An aggregate starts at an element directly under the row that isAggregateEntity
            // accepts; a new top-level "Row" is pushed each time, so repeated aggregates of the
            // same name become sibling Rows in one tree.
            this.rowDepth = this.depth;
            this.rowName = elementName;
            this.inRow = true;

            pushNode("Row");
        } else if (this.inRow) {
            pushNode(elementName);
        }
    }

    public void closeElement(String elementUri, String elementLocalName, String elementName, boolean emptyElement) {
        // The path is trimmed first, so the checks below see the parent's path; closing ErrorDesc
        // sees "/RestResponse/Error".
        this.currentPath = this.currentPath.substring(0, this.currentPath.lastIndexOf("/"));
        this.depth -= 1;

        if (this.currentPath.equals("/RestResponse/Error")) {
            if (elementName.equals("ErrorDesc")) this.error = new ApiException("500", this.text);
        }

        if (this.inRow)
            if (elementName.equals(this.rowName)) {
                popNode("Row");
            } else {
                // Walks down nestDepth - 1 levels of last children to reach the node pushed when
                // this element opened, then fills in its text and attributes.
                ReportNode node = this.nestedRows.lastElement();

                if (this.nestDepth != 0) {
                    for (int i = 0; i < this.nestDepth - 1; i++) {
                        node = node.children.lastElement();
                    }
                }
                node.value = this.text;

                if (!StringUtils.isEmpty(this.dataName)) {
                    node.refName = this.dataName;
                }
                if (!StringUtils.isEmpty(this.dataType)) {
                    node.refType = this.dataType;
                }
                popNode(elementName);
            }
        else if ((!StringUtils.isEmpty(this.lineElement)) && ((this.currentPath.startsWith(this.rootElement + "/" + this.rowElement + "/" + this.lineElement)) || ((this.currentPath.equals(this.rootElement + "/" + this.rowElement)) && (this.lineElement.equals(elementName)))))
            ((ReportNode) this.lineItems.lastElement()).children.add(new ReportNode(buildFieldName(elementName), this.text, this.dataName, this.dataType));
        else if (this.currentPath.startsWith(this.rootElement + "/" + this.rowElement)) {
            // Other fields at any depth under the row become flat fields named by buildFieldName.
            this.rows.add(new ReportNode(buildFieldName(elementName), this.text, this.dataName, this.dataType));
        }
        // Without a line element a row ends when rowElement closes directly under the root; in
        // line mode each closing line element marks the row as ended.
        if ((this.currentPath.equals(this.rootElement)) && (elementName.equals(this.rowElement)) && (StringUtils.isEmpty(this.lineElement)))
            this.rowClosed = true;
        else if ((!StringUtils.isEmpty(this.lineElement)) && (this.currentPath.startsWith(this.rootElement)) && (this.lineElement.equals(elementName))) {
            this.rowClosed = true;
        }

        // Once depth falls below rowDepth - 1, the row holding the aggregate has closed; this adds
        // the tree with no indent and no wrapper tag, and it is still part of the row because the
        // flush waits for the next row or the end of parsing.
        if ((this.inRow) && (this.depth < this.rowDepth - 1)) {
            String v = serializeNodes(this.nestedRows, "");

            this.rows.add(new ReportNode(buildFieldName(this.rowName + "Aggregate"), v, this.dataName, this.dataType));

            this.nestDepth = 0;

            this.nestedRows.clear();

            this.inRow = false;

            this.rowName = "";
        }
        // In line mode a row that had no line element never sets rowClosed, so its gathered fields
        // are dropped here when it closes.
        if ((this.currentPath.equals(this.rootElement)) && (!this.rowClosed) && (this.rows.size() > 0))
            this.rows.clear();
        // Reset so the parent's close does not reuse this element's text or attributes.
        this.text = "";
        this.dataName = "";
        this.dataType = "";
    }

    private String buildFieldName(String elementName) {
        String fieldName = stripPrefix(elementName);

        // Path parts between the row and the field are joined with underscores: closing Amount at
        // parent path "/R/Item/Detail" with root "/R" and row "Item" gives "Detail_Amount".
        if (this.currentPath.length() > (this.rootElement + "/" + this.rowElement).length()) {
            fieldName = StringUtils.replaceAll(this.currentPath.substring((this.rootElement + "/" + this.rowElement).length() + 1), "/", "_") + "_" + fieldName;
        }
        return fieldName;
    }

    private void addField(String elementName, String elementValue) {
        sendField(elementName, elementValue, true);
    }

    private void sendField(String elementName, String elementValue, boolean includeCount) {
        try {
            if (this.error == null) {
                // Values are passed through cleanValue except while inside an aggregate or for
                // aggregate fields.
                if ((!this.inRow) &&
                        (!elementName.endsWith("Aggregate"))) {
                    elementValue = StringUtils.cleanValue(elementValue);
                }

                // addField passes true, so the value is written under the name followed by "#";
                // the collection id is written with false, under the bare name.
                if (includeCount)
                    this.params.setStringValue(elementName + "#", elementValue);
                else
                    this.params.setStringValue(elementName, elementValue);
            }
        } catch (Exception ex) {
            this.error = ex;
        }
    }

    private void flushRows() {
        try {
            if (this.error == null) {
                // Line mode emits one record per line item, each repeating all row-level fields
                // followed by that line's own fields.
                if (!StringUtils.isEmpty(this.lineElement)) {
                    // Counted once per flushed row, before the lines, so the limit below compares
                    // against the row number starting at 1.
                    this.pageIndex += 1;

                    int lineCount = 1;
                    for (int j = 0; j < this.lineItems.size(); j++) {
                        String lineDetail = "";
                        boolean lineVisible = true;
                        boolean filterMatched = false;
                        String lineType = "Line";
                        ReportNode li = (ReportNode) this.lineItems.elementAt(j);
                        for (int h = 0; h < this.rows.size(); h++) {
                            ReportNode e = this.rows.elementAt(h);

                            // The row's "Id" field is also written under the entity name taken
                            // from "entityname" plus "Id".
                            if (e.name.equals("Id")) {
                                addField(this.params.getStringValue("entityname") + "Id",
                                        e.value);
                            }
                            addField(e.name, e.value);

                            if (e.name.endsWith("Ref")) {
                                if (!StringUtils.isEmpty(e.refName)) {
                                    addField(e.name + "_Name", e.refName);
                                }
                                if (!StringUtils.isEmpty(e.refType)) {
                                    addField(e.name + "_Type", e.refType);
                                }
                            }
                        }
                        for (int i = 0; i < li.children.size(); i++) {
                            ReportNode e = li.children.elementAt(i);

                            if (e.name.equals(this.lineFilterElement)) {
                                // A filter value that differs hides the line; fields written
                                // before this point are dropped along with it by the metadata
                                // clear below.
                                if ((!StringUtils.isEmpty(this.lineFilterValue)) && (!e.value.equals(this.lineFilterValue))) lineVisible = false;

                                if (lineVisible) {
                                    filterMatched = true;
                                    sendField(this.collectionIdName, e.value, false);
                                }
                            } else if (e.name.endsWith("DetailType")) {
                                if (!StringUtils.isEmpty(e.value)) {
                                    lineType = e.value;
                                    // A detail type such as "ExpenseDetail" becomes "Expense", cut
                                    // at the first "Detail".
                                    if (lineType.endsWith("Detail")) {
                                        lineType = lineType.substring(0, lineType.indexOf("Detail"));
                                    }
                                }
                            }

                            if (lineVisible) {
                                addField(e.name, e.value);

                                if (e.name.endsWith("Ref")) {
                                    if (!StringUtils.isEmpty(e.refName)) {
                                        addField(e.name + "_Name", e.refName);
                                    }
                                    if (!StringUtils.isEmpty(e.refType)) {
                                        addField(e.name + "_Type", e.refType);
                                    }
                                }
                            }
                        }
                        // Lines past the limit or hidden by the filter are not committed;
                        // clear("*") on the metadata node is called in place of commitChanges.
                        if (((this.pageIndex > this.limit) && (this.limit >= 1)) || (!lineVisible)) {
                            this.params.getMetadataNode().clear("*");
                        } else {
                            if (!filterMatched) {
                                sendField(this.collectionIdName, lineType + " " + lineCount++, false);
                            }
                            // With hidelinetotals set, those lines without a matching filter
                            // element are dropped instead of committed.
                            if ((!filterMatched) && (this.hideTotals)) {
                                this.params.getMetadataNode().clear("*");
                            } else {
                                // rows@next is written only while pages remain and this page was
                                // full.
                                if (((this.pageIndex < this.limit) || (this.limit < 1)) &&
                                        (this.maxResults == this.chunkSize)) {
                                    this.params.setStringValue("rows@next", "" + this.nextPosition);
                                }
                                this.params.commitChanges();

                                this.complete = true;
                            }
                        }
                    }
                } else {
                    for (int j = 0; j < this.rows.size(); j++) {
                        ReportNode r = this.rows.elementAt(j);

                        addField(r.name, r.value);

                        if (r.name.endsWith("Ref")) {
                            if (!StringUtils.isEmpty(r.refName)) {
                                addField(r.name + "_Name", r.refName);
                            }
                            if (!StringUtils.isEmpty(r.refType)) {
                                addField(r.name + "_Type", r.refType);
                            }
                        }
                    }
                    // The limit is the position past the last row wanted; unlike line mode, it is
                    // checked before pageIndex is increased here.
                    if ((this.pageIndex >= this.limit) && (this.limit >= 1))
                        this.params.getMetadataNode().clear("*");
                    else {
                        this.pageIndex += 1;

                        if (((this.pageIndex < this.limit) || (this.limit < 1)) &&
                                (this.maxResults == this.chunkSize)) {
                            this.params.setStringValue("rows@next", "" + this.nextPosition);
                        }

                        this.params.commitChanges();

                        this.complete = true;
                    }
                }
            }
        } catch (Exception ex) {
            this.error = ex;
        }
        // Cleared even after an error, so the next row starts empty.
        this.lineItems.clear();
        this.rows.clear();
    }

    private void pushNode(String elementName) {
        // At depth 0 the node starts a new top-level entry; otherwise it is added under the last
        // child at the current depth.
        if (this.nestDepth == 0) {
            this.nestedRows.add(new ReportNode(elementName));
        } else {
            ReportNode parent = this.nestedRows.lastElement();

            for (int i = 0; i < this.nestDepth - 1; i++)
                parent = parent.children.lastElement();
            parent.children.add(new ReportNode(elementName));
        }

        this.nestDepth += 1;
    }

    private void popNode(String elementName) {
        // Only the depth counter moves; the node stays in the tree so serializeNodes can write it
        // later.
        this.nestDepth -= 1;
    }

    private String serializeNodes(Vector<ReportNode> list, String tabs) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            ReportNode r = list.elementAt(i);
            // A "Row" with no children ends the whole list, so no later entry of this list is
            // written.
            if ((!StringUtils.isEmpty(r.name)) && (r.name.equals("Row")) && (r.children.size() == 0)) {
                break;
            }
            if (!StringUtils.isEmpty(r.name)) buf.append(tabs + "<" + r.name + ">");
            // A node with text is written as that text; otherwise its children are written nested,
            // two spaces deeper.
            if (!StringUtils.isEmpty(r.value)) {
                buf.append(r.value);
            } else {
                String v = serializeNodes(r.children, tabs + "  ");

                if (!StringUtils.isEmpty(v)) buf.append("\r\n" + v + tabs);
            }
            if (!StringUtils.isEmpty(r.name)) buf.append("</" + r.name + ">\r\n");
        }
        return buf.toString();
    }

    private String stripPrefix(String s) {
        // Only the part up to the first colon is removed: "ns:Line" becomes "Line".
        if (s.indexOf(":") != -1) {
            return s.substring(s.indexOf(":") + 1);
        }
        return s;
    }

    public void setLineElement(String lineElement) {
        this.lineElement = lineElement;
    }

    public void setLineFilterElement(String lineFilterElement) {
        this.lineFilterElement = lineFilterElement;
    }

    /**
     * Overrides the "limit" value read by the constructor.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean isComplete() {
        // True once any row or line item has been committed.
        return this.complete;
    }

    public int getTotalCount() {
        return this.totalCount;
    }
}
