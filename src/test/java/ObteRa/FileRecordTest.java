/*
 * Tests reading an RSS-style feed file into result rows, the byte layout and read-back of
 * FileDataRecord with its text dump, and which provider ProviderRegistry reports as current.
 */
package ObteRa;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import org.junit.Test;

/**
 * FileFeedSource, FileDataRecord and ProviderRegistry.
 */
public class FileRecordTest {

  private static ExecutionContext context() {
    // Rows produced by load are read back from ctx.results.
    return new ExecutionContext(null, new QueryResult(), "GET", new ArrayList<QueryResult>());
  }

  @Test
  public void feedFromLocalFileWithTextAcrossChunks() throws Exception {
    StringBuilder title = new StringBuilder();
    // 1500 repeats of a 2-byte and a 3-byte UTF-8 character make a 7500-byte title, long enough
    // that its text must be joined across read chunks.
    for (int i = 0; i < 1500; i++) title.append("é€");
    Path file = Files.createTempFile("feed", ".xml");
    Files.writeString(file, "<rss><channel><item><title>" + title + "</title><link>l1</link></item><item><title>Two</title></item></channel></rss>", StandardCharsets.UTF_8);
    ExecutionContext ctx = context();
    // The URL leaves off the .xml ending; setSuffix adds it back, so the file found is the one
    // just written.
    FileFeedSource source = new FileFeedSource("file://" + file.toString().replace(".xml", ""));
    source.setSuffix(".xml");
    source.load(ctx, false);
    assertEquals(2, ctx.results.size());
    assertEquals(title.toString(), ctx.results.get(0).getValue("title"));
    assertEquals("l1", ctx.results.get(0).getValue("link"));
    assertEquals("Two", ctx.results.get(1).getValue("title"));
  }

  @Test
  public void feedErrors() throws Exception {
    Path file = Files.createTempFile("feed", ".xml");
    // An unclosed document fails with code rsb:call, while a missing file fails with a message
    // that starts with its path.
    Files.writeString(file, "<feed><entry>");
    try {
      new FileFeedSource(file.toString()).load(context(), false);
      fail();
    } catch (ApiException e) {
      assertEquals("rsb:call", e.getCode());
    }
    try {
      new FileFeedSource(file + ".missing").load(context(), false);
      fail();
    } catch (ApiException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("The feed file " + file + ".missing could not be read"));
    }
  }

  @Test
  public void fileDataRecordWritesAndReadsBack() throws Exception {
    FileDataRecord record = new FileDataRecord();
    record.setFormat(117);
    record.setFilename("naïve.txt");
    byte[] data = new byte[300];
    java.util.Arrays.fill(data, (byte) 'z');
    record.appendData(data, data.length);
    byte[] bytes = record.toBytes();
    // The first byte is the record type, 11, which read checks before anything else.
    assertEquals(11, bytes[0]);
    byte[] stream = new byte[bytes.length + 3];
    // The record sits at offset 1 with spare bytes after it; read starts at the given offset and
    // returns the position just past the record, bytes.length + 1.
    System.arraycopy(bytes, 0, stream, 1, bytes.length);
    FileDataRecord read = new FileDataRecord();
    assertEquals(bytes.length + 1, read.read(stream, 1));
    assertEquals(117, read.getFormat());
    assertEquals("naïve.txt", read.getFilename());
    assertEquals(record.getModifiedDate(), read.getModifiedDate());
    assertArrayEquals(data, read.getData());
    // A record filled by read is not marked modified.
    assertFalse(read.isModified());
    try {
      // A type byte of 12 is refused with code 2.
      read.read(new byte[] {12, 0}, 0);
      fail();
    } catch (ComponentException e) {
      assertEquals(2, e.getCode());
    }
    try {
      // With the type byte right, the remainder {50, 1} is refused with code 4.
      read.read(new byte[] {11, 50, 1}, 0);
      fail();
    } catch (ComponentException e) {
      assertEquals(4, e.getCode());
    }
  }

  @Test
  public void fileDataRecordDumpShowsTextAsTextAndBinaryAsHex() throws Exception {
    FileDataRecord record = new FileDataRecord();
    record.setFilename("a");
    record.appendData("hi".getBytes(StandardCharsets.UTF_8), 2);
    // The default format dumps as Binary with the data in hex: "hi" is 0x68 0x69.
    assertTrue(record.toString(), record.toString().startsWith("FileDataRecord (type 11)\r\n\tFormat: Binary\r\n\tFilename: a\r\n"));
    assertTrue(record.toString().endsWith("\r\n\tData: 6869"));
    // Format 116 switches the data line to text.
    record.setFormat(116);
    assertTrue(record.toString().endsWith("\r\n\tData: hi"));
  }

  /**
   * Compiles only because Provider leaves no abstract method to implement.
   */
  static class OtherProvider implements Provider {
  }

  @Test
  public void providerRegistryRegistersAndReturnsCurrent() throws Exception {
    assertTrue(ProviderRegistry.current() instanceof DefaultProvider);
    OtherProvider first = new OtherProvider();
    ProviderRegistry.register(first);
    ProviderRegistry.register(new OtherProvider());
    // Registering a second provider of the same class leaves the first current, but a new
    // DefaultProvider becomes current; the registry is static, so its state carries across tests.
    assertSame(first, ProviderRegistry.current());
    DefaultProvider newest = new DefaultProvider();
    ProviderRegistry.register(newest);
    assertSame(newest, ProviderRegistry.current());
  }
}
