/*
 * Checks three things: the output and error codes of XmlWriter, path selection by XPathNode over a
 * small tree, and the WSDL that WsdlGenerator builds for a CallEntry. The writer helper gives a
 * writer whose listener logs each reported error as "code message", and which writes no
 * indentation or line breaks, so expected XML fits in one string. The code helper turns a call
 * into the Asn1Exception code it throws. The WSDL test builds twice: once with no request context,
 * and once inside a RequestContext entered for a script file, which is restored afterwards.
 */
package ObteRa;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import org.junit.Test;

/**
 * XmlWriter, XPathNode and WsdlGenerator.
 */
public class XmlWriterTest {

  private static XmlWriter writer(List<String> errors) {
    XmlWriter w = new XmlWriter((ErrorListener) (code, message) -> errors.add(code + " " + message), null);
    w.setIndent("");
    w.setNewLine("");
    return w;
  }

  /**
   * Returns -1 when the call throws nothing, so an assertion expecting a code fails if the misuse
   * is accepted.
   */
  private static int code(Runnable call) {
    try {
      call.run();
    } catch (Asn1Exception e) {
      return e.getCode();
    }
    return -1;
  }

  @Test
  public void writesElementsAttributesNamespacesCommentsAndCData() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    XmlWriter w = writer(new ArrayList<String>());
    w.setCloseOutput(false);
    w.setOutputStream(out);
    w.writeXmlDeclaration("1.0", true, false);
    w.writeStartElement("a:root", "urn:a");
    w.writeAttribute("id", "", "1 < 2 & \"q\"");
    w.writeAttribute("xmlns:b", "", "urn:b");
    w.writeElement("b:item", "urn:b", "x<y");
    w.writeStartElement("plain", null);
    w.writeEndElement();
    w.writeStartElement("a:inner", "urn:other");
    w.writeComment("a<b");
    w.writeCData("<raw/>");
    w.endDocument();
    // The expected text shows several rules. Attribute values escape <, & and ". The xmlns:a
    // declaration follows the attributes written explicitly. An empty element is written as
    // "<plain />". A prefix bound to a new URI is declared again on a:inner. Comment text is not
    // escaped. endDocument closes both open elements.
    assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?><a:root id=\"1 &lt; 2 &amp; &quot;q&quot;\" xmlns:a=\"urn:a\" xmlns:b=\"urn:b\">"
        + "<b:item>x&lt;y</b:item><plain /><a:inner xmlns:a=\"urn:other\"><!-- a<b --><![CDATA[<raw/>]]></a:inner></a:root>",
        out.toString(StandardCharsets.UTF_8));

    // The same writer is reused; after setFileName, output goes to the temp file instead of the
    // stream.
    Path file = Files.createTempFile("out", ".xml");
    w.setFileName(file.toString());
    w.setIndent("  ");
    w.setNewLine("\n");
    w.config("QuoteChar='");
    w.writeStartElement("r", "");
    w.writeAttribute("k", "", "v");
    w.writeElement("é", "", "ü");
    w.endDocument();
    // The QuoteChar setting gives single-quoted attributes; no declaration appears because none
    // was written; the non-ASCII name and text survive a UTF-8 read.
    assertEquals("<r k='v'>\n  <é>ü</é>\n</r>", Files.readString(file));
    // Output went to the file, so no bytes are kept in memory.
    assertEquals(0, w.getOutputBytes().length);
  }

  @Test
  public void errorCodesOnMisuse() {
    List<String> errors = new ArrayList<String>();
    XmlWriter w = writer(errors);
    // Ending an element, or writing text or CDATA, with no element open gives 401; a name that
    // starts with a digit gives 402.
    assertEquals(401, code(w::writeEndElement));
    assertEquals(401, code(() -> w.writeCharacters("text")));
    assertEquals(401, code(() -> w.writeCData("text")));
    assertEquals(402, code(() -> w.writeStartElement("1bad", "")));
    w.writeStartElement("p:e", "urn:1");
    // Prefix p is already bound to urn:1 on this element, so binding it to urn:2 in an attribute
    // is refused.
    assertEquals(401, code(() -> w.writeAttribute("p:x", "urn:2", "v")));
    w.writeCharacters("t");
    // After character content the start tag is closed, so neither an attribute nor a declaration
    // can follow.
    assertEquals(401, code(() -> w.writeAttribute("x", "", "v")));
    assertEquals(401, code(() -> w.writeXmlDeclaration("1.0", false, false)));
    assertEquals(400, code(() -> w.config("Bogus")));
    // Only the config failure reached the listener; the earlier 401 and 402 failures were thrown
    // without being reported to it.
    assertEquals(List.of("400 Unknown property: Bogus."), errors);
    assertEquals("true", w.config("CloseStream"));
    w.setFileName("/nonexistent-dir/x.xml");
    w.reset();
    // Neither setFileName nor reset fails on the missing directory; 306 comes when the first write
    // has to open the file.
    assertEquals(306, code(() -> w.writeStartElement("e", "")));
  }

  /**
   * Each child's text is its name plus the child count before it is added, giving a0, b1, a2, c3
   * and a4.
   */
  private static XPathNode tree() {
    XPathNode root = new XPathNode(null, "root", 0);
    for (String name : new String[] {"a", "b", "a", "c", "a"}) {
      XPathNode child = new XPathNode(root, name, 1);
      child.setText(name + root.getChildren().size());
      root.addChild(child);
    }
    return root;
  }

  private static XPathNode select(XPathNode node, String path, boolean sql) {
    return node.select(new StringTokenizer(path, "/"), false, sql);
  }

  @Test
  public void xpathSelection() {
    XPathNode root = tree();
    assertEquals("a0", select(root, "a", false).getText());
    assertEquals("b1", select(root, "b", false).getText());
    assertEquals("a2", select(root, "a[2]", false).getText());
    // With the sql flag, a[1] picks the second a, so indexes count from 0 rather than from XPath's
    // 1 used by a[2] above.
    assertEquals("a2", select(root, "a[1]", true).getText());
    assertEquals("a4", select(root, "a[last()]", false).getText());
    assertEquals("a2", select(root, "a[last()-1]", false).getText());
    // The wildcard counts every child whatever its name, so the fourth child is c3.
    assertEquals("c3", select(root, "*[4]", false).getText());
    assertSame(root, select(root, "c/..", false));
    assertSame(root, select(root, ".", false));
    // An index past the last match, or a name with no match, gives null rather than an exception.
    assertNull(select(root, "a[6]", false));
    assertNull(select(root, "d", false));
    assertEquals("/root/c", select(root, "c", false).getPath());
    // Selection reads the tree without adding or removing children.
    assertEquals(5, root.getChildren().size());
  }

  @Test
  public void wsdlOfAnOperation() throws Exception {
    CallEntry call = new CallEntry();
    call.inputs.add(new InputField("name"));
    call.inputs.add(new InputField("tag#"));
    call.inputs.add(new InputField("a#b"));
    call.description = "Finds <things>";
    String wsdl = new WsdlGenerator().buildWsdl(call, new QueryResult());
    assertTrue(wsdl.contains("<element name='RSBCall'>"));
    assertTrue(wsdl.contains("<element name='name' type='string' minOccurs='0' maxOccurs='1' />"));
    // A trailing # makes the input repeatable: it is dropped from the name and maxOccurs becomes
    // unbounded, whereas "a#b", with # inside, keeps its name and a maxOccurs of 1.
    assertTrue(wsdl.contains("<element name='tag' type='string' minOccurs='0' maxOccurs='unbounded' />"));
    assertTrue(wsdl.contains("<element name='a#b' type='string' minOccurs='0' maxOccurs='1' />"));
    assertTrue(wsdl.contains("<documentation>Finds &lt;things&gt;</documentation>"));
    assertTrue(wsdl.contains("<soap:address location='https://quickbooks.api.intuit.com?@soap='/>"));

    QueryResult records = new QueryResult();
    records.getEntries().add(new QueryResult());
    records.getEntries().add(new QueryResult());
    records.setValue("name", "x");
    ExecutionContext context = new ExecutionContext(null, new QueryResult(), "GET", new ArrayList<QueryResult>());
    Path script = Files.createTempDirectory("wsdl").resolve("My Orders.rsd");
    Files.writeString(script, "<rsb:script xmlns:rsb='http://www.rssbus.com/ns/rsbscript/2'/>");
    // enter returns the context that was current before; restoring it in finally keeps this script
    // from leaking into other tests.
    RequestContext previous = new RequestContext(ScriptFile.read(script), context).enter();
    try {
      wsdl = new WsdlGenerator().buildWsdl(call, records);
    } finally {
      RequestContext.restore(previous);
    }
    // The operation now takes its name from the script file: "My Orders.rsd" loses its extension
    // and the space becomes an underscore.
    assertTrue(wsdl.contains("<operation name='My_Orders'>"));
    assertTrue(wsdl.contains("name='name'"));
    assertFalse(wsdl.contains("name='tag'"));
  }
}
