package ObteRa;

import java.util.Vector;

/**
 * One element of a parsed or generated entity: its name, text value, attributes and children.
 * refName and refType hold the name and type attributes of a reference element.
 */
public class ReportNode {
  /**
   * Text fields start as "" and the lists empty, never null at creation.
   */
  public String name = "";
  public String value = "";
  public String kind = "";
  public boolean aggregate;
  public String refName = "";
  public String refType = "";
  public Vector<ReportNode> children = new Vector<ReportNode>();
  public Vector<ReportNode> attributes = new Vector<ReportNode>();

  public ReportNode() {
  }

  public ReportNode(String name) {
    this.name = name;
  }

  /**
   * ReportParser builds attribute nodes with this, with refName and refType "".
   */
  public ReportNode(String name, String value, String refName, String refType) {
    this.name = name;
    this.value = value;
    this.refName = refName;
    this.refType = refType;
  }
}
