/*
 * Parses an XML string and turns the children of a chosen element into ReportNode trees. addNode
 * stores the root name and the text. parse finds the first element with that local name and
 * converts each of its child elements recursively. The three-argument parse does both steps and
 * keeps the result for getNodes.
 */
package ObteRa;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Turns an XML document into ReportNode trees: parse gives the children of the first element named
 * by addNode. Element names on QboBase's aggregate list are marked aggregate.
 */
public class ReportParser {
  /**
   * Built once per class from the comma-separated aggregate list, and matched by exact,
   * case-sensitive equality through List.contains.
   */
  private static final List<String> aggregates = Arrays.asList(QboBase.aggregateEntityList.split(","));
  private String rootName = "";
  private String xml = "";
  private Vector<ReportNode> nodes;

  public ReportParser(DataSource params) {
  }

  public void addNode(String namespace, String rootName, String xml) {
    this.rootName = rootName;
    this.xml = xml;
  }

  public Vector<ReportNode> parse() throws ApiException {
    XmlReader reader = new XmlReader();
    reader.setXml(xml);
    Vector<ReportNode> nodes = new Vector<ReportNode>();
    // When no element has the root name, parse returns an empty vector instead of failing.
    Element root = find(reader.getDocumentElement());
    if (root != null) {
      for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child instanceof Element) nodes.add(toNode((Element) child));
      }
    }
    return nodes;
  }

  /**
   * Parses the document at once; getNodes then gives the children of the root element.
   */
  public void parse(String namespace, String rootName, String xml) throws ApiException {
    addNode(namespace, rootName, xml);
    // getNodes stays null until this runs, because the vector-returning parse does not store its
    // result.
    nodes = parse();
  }

  public Vector<ReportNode> getNodes() {
    return nodes;
  }

  private Element find(Element element) {
    // Pre-order search: the element itself is tested first, then each child subtree in document
    // order, so the first match wins.
    if (XmlReader.localName(element).equals(rootName)) return element;
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      Element found = child instanceof Element ? find((Element) child) : null;
      if (found != null) return found;
    }
    return null;
  }

  private static ReportNode toNode(Element element) {
    ReportNode node = new ReportNode(XmlReader.localName(element));
    node.aggregate = aggregates.contains(node.name);
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      String name = attributes.item(i).getNodeName();
      // Namespace declarations (any attribute name starting with xmlns) are skipped; every other
      // attribute becomes a node with empty refName and refType.
      if (!name.startsWith("xmlns")) node.attributes.add(new ReportNode(name, attributes.item(i).getNodeValue(), "", ""));
    }
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) node.children.add(toNode((Element) child));
    }
    // Only a leaf element takes its text as value. For example, in
    // <Line><Amount>5</Amount></Line>, Line keeps value "" and Amount gets "5".
    if (node.children.isEmpty()) node.value = element.getTextContent();
    return node;
  }
}
