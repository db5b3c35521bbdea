/*
 * Checks the formatters used inside table script expressions and called directly, plus rsb:setc,
 * misuse of rsb:break and logging to a session file. run adds a trailing rsb:push to a script body
 * and returns the first pushed row from ScriptTest.run.
 */
package ObteRa;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;

/**
 * The formatters in table script expressions and by their own calls, script functions, rsb:setc,
 * rsb:break and the session log.
 */
public class FormatterTest {

  private static QueryResult run(String body, String... inputs) throws Exception {
    return ScriptTest.run(body + "<rsb:push/>", inputs)[0];
  }

  @Test
  public void formattersInTableScriptExpressions() throws Exception {
    QueryResult row = run("<rsb:set attr='c' value='[name | center(7, \"*\")]'/>"
        + "<rsb:set attr='f' value='[path | filename()]'/>"
        + "<rsb:set attr='o' value='[flag | or(yes)]'/>"
        + "<rsb:set attr='s' value='[name | stuff(2, 3, XY)]'/>"
        + "<rsb:set attr='d' value='[missing | def(none) | center(6)]'/>",
        "name", "abcdef", "path", "/tmp/dir/report.csv", "flag", "no");
    // Six characters centred in 7 leave one pad, placed on the left.
    assertEquals("*abcdef", row.getValue("c"));
    assertEquals("report.csv", row.getValue("f"));
    // "no" combined with "yes" through or gives true.
    assertEquals("true", row.getValue("o"));
    // Position 2 is 1-based: "bcd" is removed from "abcdef" and "XY" inserted, giving "aXYef".
    assertEquals("aXYef", row.getValue("s"));
    // def supplies "none" for the missing attribute, and center(6) with no pad character uses
    // spaces, one on each side.
    assertEquals(" none ", row.getValue("d"));
  }

  @Test
  public void formatterRulesByOwnCalls() throws Exception {
    // "ab" in width 5 leaves three pads: two on the left and one on the right.
    assertEquals("**ab*", new CenterFunction().evaluate("ab", new String[] {"5", "*"}));
    // A width shorter than the text leaves the text unchanged.
    assertEquals("abcdef", new CenterFunction().evaluate("abcdef", new String[] {"3"}));
    assertEquals("false", new OrFunction().evaluate("maybe", new String[] {"nonsense"}));
    assertEquals("", new FileNameFunction().evaluate("  ", new String[0]));
    // Start 4 lies past the end of "abc", so the result is null.
    assertNull(new StuffFunction().evaluate(new String[] {"abc", "4", "1", "x"}));
    // Start 3 with length 9 deletes from "c" to the end and appends "bad": "ab" + "bad".
    assertEquals("abbad", new StuffFunction().evaluate(new String[] {"abc", "3", "9", "bad"}));
    try {
      // A start that is not a number throws an ApiException with code stuff.
      new StuffFunction().evaluate(new String[] {"abc", "one", "1", "x"});
      fail();
    } catch (ApiException e) {
      assertEquals("stuff", e.getCode());
    }
    try {
      // An expression on an absent attribute throws when no def supplies a value.
      run("<rsb:set attr='c' value='[missing | center(4)]'/>");
      fail();
    } catch (ApiException e) {
      assertEquals("Trying to access the value of an attribute that does not exist.", e.getMessage());
    }
  }

  @Test
  public void stuffWithNullReplacementOnlyDeletes() throws Exception {
    // Four characters from position 2 ("bcde") are removed and nothing is inserted, leaving "af".
    assertEquals("af", new StuffFunction().evaluate(new String[] {"abcdef", "2", "4", null}));
  }

  @Test
  public void fileNameSplitsBothSeparatorsAndDropsDirectoryMarkers() throws Exception {
    assertEquals("a.txt", new FileNameFunction().evaluate("C:\\dir\\a.txt", new String[0]));
    // A path ending in ".." gives an empty name.
    assertEquals("", new FileNameFunction().evaluate("/x/..", new String[0]));
  }

  @Test
  public void developerEdition() throws Exception {
    String arch = System.getProperty("os.arch");
    try {
      System.setProperty("os.arch", "amd64");
      // The edition argument is matched in any case, and the bitness follows os.arch.
      assertEquals("Developer Edition (64-bit)", new DeveloperEditionFunction().getEdition(null, null, new String[] {"edition"}, null));
      System.setProperty("os.arch", "i386");
      assertEquals("Developer Edition (32-bit)", new DeveloperEditionFunction().getEdition(null, null, new String[] {"EDITION"}, null));
      // A null argument gives an empty string.
      assertEquals("", new DeveloperEditionFunction().getEdition(null, null, new String[] {null}, null));
    } finally {
      // os.arch is a JVM-wide property, so it is restored even when an assertion fails.
      System.setProperty("os.arch", arch);
    }
  }

  @Test
  public void setCommandKeepsTheExpressionText() throws Exception {
    // rsb:setc stores the value text as written, without evaluating the bracketed expression.
    QueryResult row = run("<rsb:setc attr='raw' value='[name | center(9)]'/><rsb:setc attr='lit' value='plain'/>", "name", "x");
    assertEquals("[name | center(9)]", row.getValue("raw"));
    assertEquals("plain", row.getValue("lit"));
  }

  @Test
  public void breakOutsideEnumOrCall() throws Exception {
    try {
      run("<rsb:break/>");
      fail();
    } catch (BreakMisuseException e) {
      assertEquals("rsb:break", e.getCode());
    }
  }

  @Test
  public void errorReporterLogsToItsSession() throws Exception {
    Path log = Files.createTempFile("session", ".log");
    InternalConnection connection = new InternalConnection("conn1");
    connection.setProperty("Logfile", log.toString());
    ErrorReporter reporter = new ErrorReporter(new ScriptSession(connection));
    reporter.logError("bad input");
    reporter.logException(new Exception("broken"));
    reporter.logEvent("info", "quiet");
    // Each line holds the connection id, the id again and the bracketed level; the info event adds
    // nothing to this log.
    assertEquals("conn1: conn1 [error] bad input\nconn1: conn1 [error] broken\n", Files.readString(log).replace("\r", ""));
  }
}
