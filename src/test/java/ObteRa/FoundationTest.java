/*
 * Tests small shared utilities: regex matching and replacement, extraction order from a min-heap,
 * index checks in ParameterSet, message formatting and translation, and StringTriple cloning.
 */
package ObteRa;

import static org.junit.Assert.*;

import org.junit.Test;

public class FoundationTest {

  @Test
  public void regexFindsGroupsAndReplaces() {
    Regex regex = new Regex("(\\w+)@(\\w+)");
    RegexReplacer m = regex.matcher("ann@one, bob@two");
    // matcher has already looked for the first match, so getMatched is true before any find call.
    assertTrue(m.getMatched());
    assertEquals("ann", m.group(1));
    assertTrue(m.find());
    assertEquals("two", m.group(2));
    assertFalse(m.find());
    assertEquals("one, two", regex.matcher("ann@one, bob@two").replaceAll("$2"));
    assertEquals("a+b-c", Regex.replaceFirst("a-b-c", "-", "+"));
    assertEquals("abc", Regex.replaceFirst("abc", "x", "y"));
    assertTrue(new Regex("a.c", 4 | 1).matches("A\nC"));
  }

  @Test
  public void minHeapGivesLightestFirst() throws Exception {
    MinHeap heap = new MinHeap(new short[] {0, 5, 1, 3, 0, 2}, 5);
    heap.insert(new HeapNode(0, 9));
    int[] symbols = {9, 2, 5, 3, 1};
    // Extraction runs from lightest to heaviest, and once the heap is empty extractMin throws code
    // 199.
    for (int symbol : symbols) assertEquals(symbol, heap.extractMin().symbol);
    try {
      heap.extractMin();
      fail();
    } catch (Asn1Exception e) {
      assertEquals(199, e.getCode());
    }
    try {
      new MinHeap(new short[] {0, 4}, 2);
      fail();
    } catch (Asn1Exception e) {
      assertEquals(132, e.getCode());
    }
  }

  @Test
  public void parameterSetChecksIndexes() throws Exception {
    Parameter a = new Parameter(), b = new Parameter(), c = new Parameter();
    ParameterSet set = new ParameterSet(7, new Parameter[] {a, b}, new Parameter[] {c});
    try {
      set.getOutput(1);
      fail();
    } catch (ServiceException e) {
      // A bad output index gives code 3 and a message naming the index.
      assertEquals(3, e.getCode());
      assertEquals("The index '1' is out of range.", e.getMessage());
    }
  }

  @Test
  public void messageArgumentsAreFilledOnce() {
    // The argument text "x{1}y" is inserted as it is; its {1} is not filled a second time.
    assertEquals("The attribute x{1}y is required by op.", MessageCatalog.format("The attribute {0} is required by {1}.", "x{1}y", "op"));
  }

  @Test
  public void messageCatalogTranslatesAndFills() {
    String msg = "The attribute {0} is required by {1}.";
    assertEquals("The attribute id is required by get.", MessageCatalog.format(msg, "id", "get"));
    Localization.setLanguage(Localization.JAPANESE);
    try {
      // In Japanese the known message is translated with its arguments placed in its own order,
      // while an unknown message stays in English but is still filled.
      assertEquals("getは属性idを必要とします。", MessageCatalog.format(msg, "id", "get"));
      assertEquals("Not known: y", MessageCatalog.format("Not known: {0}", "y"));
      ApiException e = MessageCatalog.formatError("rsb:attr", msg, "id", "get");
      assertEquals("rsb:attr", e.getCode());
      assertEquals("getは属性idを必要とします。", e.getMessage());
    } finally {
      // The language is global, so it is set back to en even when an assertion fails.
      Localization.setLanguage("en");
    }
  }

  @Test
  public void stringTripleCopiesAndCompares() throws Exception {
    StringTriple t = new StringTriple("a", "b", "c");
    // clone must yield a triple that valuesEqual accepts as equal to the original.
    assertTrue(StringTriple.valuesEqual(t, t.clone()));
  }
}
