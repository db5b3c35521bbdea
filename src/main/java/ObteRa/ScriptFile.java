package ObteRa;

import java.io.InputStream;
import java.net.URI;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A table or stored procedure: a Name.rsd script read through TagFactory. Its rsb:info gives the
 * columns (attr) and inputs (input); its top-level rsb:set the constant inputs; its rsb:script
 * blocks, one per method (GET, POST, MERGE, DELETE), the operations to call.
 */
public class ScriptFile {
  private static List<ScriptFile> builtIn;
  private final String name;
  private final ScriptTag root;
  private InfoTag info;
  private String path = "";

  /**
   * An ApiException passes through unchanged; any other failure is wrapped with the file name.
   */
  private ScriptFile(String name, InputStream in) throws ApiException {
    this.name = name;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      Element element = factory.newDocumentBuilder().parse(in).getDocumentElement();
      ParseContext context = toContext(element, null);
      Tag tag = createTags(context);
      // The document element must create a ScriptTag; any other root is rejected.
      if (!(tag instanceof ScriptTag)) throw new ParseException("rsb:parse", "A script must begin with rsb:script.", context);
      root = (ScriptTag) tag;
    } catch (ApiException e) {
      throw e;
    } catch (Exception e) {
      throw new ApiException("rsb:parse", name + ".rsd: " + StringUtils.getErrorMessage(e));
    }
  }

  /**
   * Copies every attribute and only the element children; text and comment nodes are dropped.
   */
  private static ParseContext toContext(Element element, ParseContext parent) {
    ParseContext context = new ParseContext(element.getTagName(), parent);
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      context.attributes.add(new Attribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue()));
    }
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) context.getChildren().add(toContext((Element) child, context));
    }
    return context;
  }

  /**
   * Creates the tag of each element, parents first; the attr, input and output elements of
   * rsb:info are its data, not tags.
   */
  private Tag createTags(ParseContext context) throws ParseException {
    Tag tag = TagFactory.createTag(context);
    // The children of rsb:info are left unparsed here and are read back as data by describe().
    if (tag instanceof InfoTag) info = (InfoTag) tag;
    else for (ParseContext child : context.getChildren()) createTags(child);
    return tag;
  }

  static ScriptFile read(Path file) throws ApiException {
    String fileName = file.getFileName().toString();
    try (InputStream in = Files.newInputStream(file)) {
      // Drops the four-character ".rsd" extension, so "Customers.rsd" is named "Customers".
      ScriptFile script = new ScriptFile(fileName.substring(0, fileName.length() - 4), in);
      script.path = file.toString();
      return script;
    } catch (java.io.IOException e) {
      throw new ApiException("rsb:parse", fileName + ": " + StringUtils.getErrorMessage(e));
    }
  }

  /**
   * The scripts shipped in the resource folder "scripts", read once.
   */
  static synchronized List<ScriptFile> readBuiltIn() throws ApiException {
    if (builtIn == null) {
      List<ScriptFile> scripts = new ArrayList<ScriptFile>();
      try {
        URI uri = ScriptFile.class.getResource("/scripts").toURI();
        // A resource inside a jar cannot go through Paths.get, so the jar is opened as a zip file
        // system.
        Path folder = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Collections.emptyMap()).getPath("/scripts") : Paths.get(uri);
        try (Stream<Path> files = Files.list(folder)) {
          // Sorted by path, so the built-in scripts come back in file-name order on every
          // platform.
          for (Path file : (Iterable<Path>) files.sorted()::iterator) {
            if (file.getFileName().toString().endsWith(".rsd")) scripts.add(read(file));
          }
        }
      } catch (ApiException e) {
        throw e;
      } catch (Exception e) {
        throw new ApiException("rsb:parse", StringUtils.getErrorMessage(e));
      }
      // Set only after every script has been read, so a failure leaves builtIn null and the next
      // call tries again.
      builtIn = scripts;
    }
    return builtIn;
  }

  public String getName() {
    return name;
  }

  /**
   * The file the script was read from.
   */
  public String getPath() {
    return path;
  }

  public String getDescription() {
    return info == null ? "" : info.context.getAttribute("description");
  }

  /**
   * A procedure is a script without columns.
   */
  public boolean isProcedure() {
    return getColumns().isEmpty();
  }

  /**
   * One row per column: the attributes of its attr element plus columnname, datatype, iskey,
   * isreadonly and islist.
   */
  public List<QueryResult> getColumns() {
    List<QueryResult> columns = new ArrayList<QueryResult>();
    for (QueryResult attr : describe("attr")) {
      attr.setValue("columnname", attr.getValue("name"));
      // Stored as the text "true" or "false"; a missing or unreadable value gives "false".
      attr.setValue("iskey", "" + StringUtils.toBoolean(attr.getValue("key"), false));
      attr.setValue("isreadonly", "" + StringUtils.toBoolean(attr.getValue("readonly"), false));
      attr.setValue("islist", "" + StringUtils.toBoolean(attr.getValue("other:islist"), false));
      columns.add(attr);
    }
    return columns;
  }

  /**
   * One row per input: the attributes of its input element plus datatype.
   */
  public List<QueryResult> getInputs() {
    return describe("input");
  }

  /**
   * One row per output a procedure declares.
   */
  public List<QueryResult> getOutputs() {
    return describe("output");
  }

  private List<QueryResult> describe(String element) {
    List<QueryResult> rows = new ArrayList<QueryResult>();
    // Without rsb:info every description is an empty list.
    for (ParseContext child : info == null ? new ArrayList<ParseContext>() : info.context.getChildren()) {
      if (!child.getName().equals(element)) continue;
      QueryResult row = new QueryResult();
      for (Attribute attribute : child.attributes) row.setValue(attribute.getName(), attribute.getValue());
      // A missing or empty xs:type is reported as "string".
      row.setValue("datatype", StringUtils.isEmpty(row.getValue("xs:type")) ? "string" : row.getValue("xs:type"));
      rows.add(row);
    }
    return rows;
  }

  /**
   * Runs the script for a method with these inputs and returns the rows it pushed.
   */
  List<QueryResult> run(ExecutableRequest request, QueryResult inputs, String method) throws ApiException {
    ExecutionContext context = new ExecutionContext(request, inputs, method, new ArrayList<QueryResult>());
    // The previous request context is restored in finally, even when the script throws, so an
    // outer run sees its own context again.
    RequestContext previous = new RequestContext(this, context).enter();
    try {
      root.run(context);
    } finally {
      RequestContext.restore(previous);
    }
    // The rows the script pushed while running.
    return context.results;
  }
}
