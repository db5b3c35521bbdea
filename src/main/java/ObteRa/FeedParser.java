package ObteRa;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an RSS or Atom feed written to it in parts. Once the whole text is written, asking for the
 * error parses it: each item (RSS item, Atom entry) becomes a row of the running script, holding the
 * text of each of its child elements under the element's local name.
 */
public class FeedParser {
  private final ExecutionContext context;
  private final StringBuilder text = new StringBuilder();
  private boolean parsed;
  private String errorCode;
  private String errorMessage;

  public FeedParser(ExecutionContext context) {
    this.context = context;
  }

  public void write(String part) {
    text.append(part);
    // New text marks the feed unparsed, so the next error query parses the whole text again.
    parsed = false;
  }

  /**
   * Null when the feed parsed.
   */
  public String getErrorCode() {
    // Asking for the error is what parses the feed and pushes its rows.
    parse();
    return errorCode;
  }

  public String getErrorMessage() {
    parse();
    return errorMessage;
  }

  private void parse() {
    if (parsed) return;
    // This is set before parsing, so a failed parse is not retried on every query.
    parsed = true;
    errorCode = errorMessage = null;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Namespace awareness is needed for getElementsByTagNameNS and getLocalName. Without it,
      // getLocalName gives null.
      factory.setNamespaceAware(true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      // The handler keeps parse errors from being printed; fatal errors still throw.
      builder.setErrorHandler(new DefaultHandler());
      Element root = builder.parse(new InputSource(new StringReader(text.toString()))).getDocumentElement();
      // RSS items come first, then Atom entries. A name matches in any namespace.
      for (String name : new String[] {"item", "entry"}) {
        NodeList items = root.getElementsByTagNameNS("*", name);
        for (int i = 0; i < items.getLength(); i++) {
          QueryResult row = new QueryResult();
          for (Node child = items.item(i).getFirstChild(); child != null; child = child.getNextSibling()) {
            // Repeated child names add values in order through "#". Text is trimmed.
            if (child instanceof Element) row.setValue(child.getLocalName() + "#", child.getTextContent().trim());
          }
          context.results.add(row);
        }
      }
    } catch (Exception e) {
      // Any failure, such as malformed XML, is reported through the error fields and never thrown.
      errorCode = "rsb:call";
      errorMessage = "The feed could not be parsed: " + StringUtils.getErrorMessage(e);
    }
  }
}
