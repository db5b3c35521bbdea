package ObteRa;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Publishes each element at a path of an answer as one record: its leaf elements become values
 * named by their path below it, joined with "_".
 */
public class EntityPusher {
  private final DataSource params;

  public EntityPusher(DataSource params) {
    this.params = params;
  }

  public void push(String xml, String path) throws ApiException {
    XmlReader reader = new XmlReader();
    reader.setXml(xml);
    for (Element element : reader.findElements(path)) {
      setValues(element, "");
      // Each matched element is committed as a record of its own.
      params.commitChanges();
    }
  }

  private void setValues(Element element, String prefix) throws ApiException {
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Text, comments and other non-element nodes are skipped.
      if (!(child instanceof Element)) continue;
      String name = prefix + XmlReader.localName(child);
      // A child with any element below it is flattened instead of set. For example, Addr/City
      // becomes the value Addr_City.
      if (((Element) child).getElementsByTagName("*").getLength() > 0) {
        setValues((Element) child, name + "_");
      } else {
        params.setStringValue(name, child.getTextContent());
      }
    }
  }
}
