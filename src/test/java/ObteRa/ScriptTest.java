/*
 * Runs script bodies from a temporary Location folder and checks the values and errors they
 * produce. The run method wraps a body in an Echo.rsd file that declares one input, name, and
 * builds a ConnectionService on that folder. It then fills the inputs, executes the script with
 * GET and returns the pushed rows.
 */
package ObteRa;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;

/**
 * Scripts read through TagFactory from the Location folder, and the expressions in their values.
 */
public class ScriptTest {

  static QueryResult[] run(String body, String... inputs) throws Exception {
    Path location = Files.createTempDirectory("scripts");
    Files.writeString(location.resolve("Echo.rsd"), "<rsb:script xmlns:rsb='http://www.rssbus.com/ns/rsbscript/2'>"
        + "<rsb:info title='Echo'><input name='name'/></rsb:info>" + body + "</rsb:script>");
    QueryResult props = new QueryResult();
    props.setValue("Location", location.toString());
    ConnectionService service = new ConnectionService(props);
    QueryResult in = new QueryResult();
    // Setting tag# more than once appends a value, which is how [tag#] later counts 2.
    for (int i = 0; i < inputs.length; i += 2) in.setValue(inputs[i], inputs[i + 1]);
    // The script is looked up as echo although the file is Echo.rsd, so the lookup ignores case.
    // With GET, only the method='GET' block runs and the POST greeting is skipped.
    return new ExecutableRequest(service, in).executeScript(service.getScript("echo"), "GET");
  }

  @Test
  public void scriptInLocationSetsAndPushes() throws Exception {
    String body = "<rsb:set attr='greeting' value='Hi [name | def(you)], [tag#] tags, first [tag#1]'/>"
        + "<rsb:script method='POST'><rsb:set attr='greeting' value='posted'/></rsb:script>"
        + "<rsb:script method='GET'><rsb:push/></rsb:script>";
    QueryResult[] rows = run(body, "tag#", "a", "tag#", "b");
    assertEquals(1, rows.length);
    // def(you) fills in the missing name, tag# counts the two values, and tag#1 is the first
    // value, counting from 1.
    assertEquals("Hi you, 2 tags, first a", rows[0].getValue("greeting"));
    assertEquals("Hi Ann, 1 tags, first c", run(body, "name", "Ann", "tag#", "c")[0].getValue("greeting"));
  }

  @Test
  public void quotedFormatterArgumentIsOneArgument() throws Exception {
    QueryResult row = run("<rsb:set attr='c' value='[x | center(7, \",\")]'/><rsb:set attr='s' value='[x | stuff(2, 1, \"x,y\")]'/>"
        + "<rsb:set attr='d' value='[none | def(\"p|q\")]'/><rsb:push/>", "x", "abc")[0];
    // center(7, ",") pads abc with two commas on each side, and stuff(2, 1, "x,y") replaces b with
    // x,y. def keeps the | that sits inside quotes.
    assertEquals(",,abc,, ax,yc p|q", row.getValue("c") + " " + row.getValue("s") + " " + row.getValue("d"));
  }

  @Test
  public void scriptErrors() throws Exception {
    String[][] cases = {
        {"<rsb:set attr='x' value='[name]'/>", "Trying to access the value of an attribute that does not exist."},
        {"<rsb:set attr='x' value='[tag]'/>", "Trying to access an array as a value. Please use name# to get the count, or name#1 to reference a value."},
        {"<rsb:set attr='x' value='[name | upper]'/>", "The formatter 'upper' is not known."},
        {"<rsb:set attr='x' value='[tag#1 | center(9, \"\")]'/>", "The formatter 'center' failed: java.lang.StringIndexOutOfBoundsException: String index out of range: 0"},
        {"<rsb:if attr='x'/>", "The keyword 'rsb:if' cannot be run in a table or procedure script."},
        {"<rsb:bogus/>", "Could not recognize the keyword 'bogus'. Please verify the keyword name."},
        {"<set/>", "Could not recognize the keyword 'set'. Please verify the keyword name."}};
    for (String[] c : cases) {
      try {
        // No name input is given, so [name] fails, while tag# holds two values.
        run(c[0], "tag#", "a", "tag#", "b");
        fail(c[0]);
      } catch (ApiException e) {
        assertEquals(c[1], e.getMessage());
      }
    }
  }
}
