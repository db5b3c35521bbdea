/*
 * Turns XML text either into a kept DOM tree that is read by path lookup from the root, or into
 * SAX events forwarded to an XmlNamespaces handler. Namespace awareness and validation apply to
 * the next setXml or parse, and buildDom decides whether parse also keeps the tree. selectPath
 * moves the selected element that getValue reads. The attribute getters read the element most
 * recently opened by parse, so they belong inside the handler's openElement.
 */
package ObteRa;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads XML two ways: setXml keeps the document so that paths such as "/IntuitResponse/Fault/Error"
 * can be selected (steps match local names, the first match wins), and parse streams the elements
 * to a handler, which may read the attributes of the element being opened.
 */
public class XmlReader {
  /**
   * Must be set before parse, because every SAX callback calls it without a null check.
   */
  private XmlNamespaces handler;
  private boolean namespaceAware = true;
  private boolean ignoreWhitespace;
  private boolean validate;
  private boolean buildDom = true;
  private Document document;
  private Element selected;
  /**
   * The SAX attributes of the last startElement. SAX only promises them during that callback, so
   * they are meaningful while openElement runs.
   */
  private Attributes attributes;

  public void setHandler(XmlNamespaces handler) {
    this.handler = handler;
  }

  public void setNamespaceAware(boolean namespaceAware) {
    this.namespaceAware = namespaceAware;
  }

  public void setIgnoreWhitespace(boolean ignoreWhitespace) {
    this.ignoreWhitespace = ignoreWhitespace;
  }

  public void setValidate(boolean validate) {
    this.validate = validate;
  }

  /**
   * Whether parse also keeps the document for selectPath.
   */
  public void setBuildDom(boolean buildDom) {
    this.buildDom = buildDom;
  }

  public void setXml(String xml) throws ApiException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(namespaceAware);
      factory.setValidating(validate);
      // A malformed document throws here, and the catch below turns it into ApiException "xml";
      // document and selected then keep their earlier values.
      document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
      // Selection restarts at the root on every new document, so a path selected in an earlier
      // document does not carry over.
      selected = document.getDocumentElement();
    } catch (Exception e) {
      throw new ApiException("xml", StringUtils.getErrorMessage(e));
    }
  }

  public boolean hasPath(String path) {
    return !findElements(path).isEmpty();
  }

  public void selectPath(String path) throws ApiException {
    List<Element> found = findElements(path);
    if (found.isEmpty()) throw new ApiException("xml", "The path " + path + " was not found.");
    // Several elements can match; the first in document order wins, because collect walks the
    // children depth-first in sibling order.
    selected = found.get(0);
  }

  /**
   * The text of the selected element.
   */
  public String getValue() {
    // getTextContent joins the text of all descendants, not just direct text. It needs setXml or
    // parse with buildDom first, or selected is null.
    String text = selected.getTextContent();
    return ignoreWhitespace ? text.trim() : text;
  }

  Element getDocumentElement() {
    return document.getDocumentElement();
  }

  /**
   * Every element at the path of the document set by setXml or parse.
   */
  List<Element> findElements(String path) {
    List<Element> found = new ArrayList<Element>();
    // The path must start with "/", since its first character is dropped. For
    // "/IntuitResponse/Fault/Error" the steps are IntuitResponse, Fault and Error.
    String[] steps = path.substring(1).split("/");
    // The first step must name the root itself; otherwise, or before any document is read, the
    // result is empty.
    if (document != null && steps[0].equals(localName(document.getDocumentElement()))) {
      collect(document.getDocumentElement(), steps, 1, found);
    }
    return found;
  }

  private void collect(Element element, String[] steps, int step, List<Element> found) {
    // Every step is matched, so this element ends one full path and is kept.
    if (step == steps.length) {
      found.add(element);
      return;
    }
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Only element children with the next step's local name are followed, so namespace prefixes
      // and URIs play no part in matching.
      if (child instanceof Element && steps[step].equals(localName(child))) collect((Element) child, steps, step + 1, found);
    }
  }

  static String localName(Node node) {
    String name = node.getNodeName();
    // Drops the prefix up to the first colon: "ns:Fault" gives "Fault", and a name with no colon
    // has indexOf -1, so it comes back whole.
    return name.substring(name.indexOf(':') + 1);
  }

  /**
   * Streams the document to the handler; a malformed document raises ApiException with code "xml".
   */
  public void parse(String xml) throws ApiException {
    // With buildDom the text is parsed twice, once into the tree and once as a stream, so a bad
    // document fails here before any handler event.
    if (buildDom) setXml(xml);
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(namespaceAware);
      factory.setValidating(validate);
      factory.newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
        public void startDocument() {
          // The version passed on is always "1.0"; the declaration in the text is not read.
          handler.onStartDocument("1.0");
        }

        public void endDocument() {
          handler.onEndDocument("");
        }

        public void startElement(String uri, String localName, String qName, Attributes atts) {
          attributes = atts;
          // The empty flag is always false here, including for self-closing elements.
          handler.openElement(uri, localName, qName, false);
        }

        public void endElement(String uri, String localName, String qName) {
          handler.closeElement(uri, localName, qName, false);
        }

        public void characters(char[] ch, int start, int length) {
          // A run of text can arrive in several callbacks, so the handler gets it in chunks, each
          // re-encoded as UTF-8.
          handler.appendText(new String(ch, start, length).getBytes(StandardCharsets.UTF_8));
        }

        public void ignorableWhitespace(char[] ch, int start, int length) {
          handler.onIgnorableWhitespace(new String(ch, start, length));
        }

        public void warning(SAXParseException e) {
          handler.onWarning(e.getMessage());
        }
      });
    } catch (Exception e) {
      throw new ApiException("xml", StringUtils.getErrorMessage(e));
    }
  }

  /**
   * An attribute of the element being opened, or "" when it has none of that name.
   */
  public String getAttribute(String name) {
    // A missing attribute and one whose value is empty both give "".
    String value = attributes == null ? null : attributes.getValue(name);
    return value == null ? "" : value;
  }

  public int getAttributeCount() {
    return attributes == null ? 0 : attributes.getLength();
  }

  public String getAttributeName(int index) {
    // Unlike getAttribute, this has no null check, so it needs parse to have opened an element,
    // and the index must be below getAttributeCount.
    return attributes.getQName(index);
  }

  public String getAttributeValue(int index) {
    return attributes.getValue(index);
  }
}
