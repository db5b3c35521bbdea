/*
 * Round-trips each ASN.1 element class: builds an element by hand, compares its encoding with a
 * fixed hex string, parses that string into a fresh element and checks the fields, then feeds
 * malformed input and expects the element's error code. The helpers convert hex, encode through
 * EncodedWriter, require parse to consume all input and set parsed, and turn an expected exception
 * into a code check. Last, NameValueField is read from a byte record and written back unchanged.
 */
package ObteRa;

import static org.junit.Assert.*;

import java.util.HexFormat;
import org.junit.Test;

public class Asn1Test {
  private static byte[] bytes(String hex) {
    return HexFormat.of().parseHex(hex);
  }

  private static String hex(byte[] b) {
    return HexFormat.of().formatHex(b);
  }

  private static void assertCode(int code, Runnable r) {
    try {
      // If r does not throw, fail() raises an AssertionError, which this catch does not take, so
      // the test fails.
      r.run();
      fail();
    } catch (Asn1Exception e) {
      assertEquals(code, e.getCode());
    }
  }

  @Test
  public void rdnSequenceEncodesAndParsesBack() {
    RdnSequence name = new RdnSequence();
    RelativeDistinguishedName cn = new RelativeDistinguishedName();
    cn.content = bytes("300b06035504030c04416e6e61");
    RelativeDistinguishedName o = new RelativeDistinguishedName();
    o.content = bytes("300a060355040a0c03426f62");
    name.addEntry(cn);
    name.addEntry(o);
    byte[] der = name.getEncoded();
    // The expected bytes are the two entry contents in insertion order, each inside its own set
    // header, all under one outer header.
    assertEquals("30" + "1d" + "310d300b06035504030c04416e6e61" + "310c300a060355040a0c03426f62", hex(der));
    RdnSequence back = new RdnSequence();
    back.decode(der);
    assertEquals(2, back.entries.size());
    // Only the second entry is compared, which also shows that the order survives decoding.
    assertEquals(hex(o.content), hex(((RelativeDistinguishedName) back.entries.get(1)).content));
  }

  @Test
  public void rdnSequenceRefusesBadInput() {
    RdnSequence name = new RdnSequence();
    // A wrong outer tag and a wrong inner tag both give 222; the third input fails on its inner
    // content with 280 instead.
    assertCode(222, () -> name.decode(bytes("3100")));
    assertCode(222, () -> name.decode(bytes("30023000")));
    assertCode(280, () -> name.decode(bytes("3005310100")));
    name.entries.add("CN=Ann");
    // entries accepts any object, so the string entry is only rejected when encoding, with the
    // same code 222.
    assertCode(222, () -> name.getEncoded());
  }

  private static void assertDecodeError(Runnable r) {
    try {
      r.run();
      fail();
    } catch (ComponentException e) {
      assertEquals(446, e.getCode());
    }
  }

  private static String encoded(Asn1Element e) {
    EncodedWriter w = new EncodedWriter();
    e.encode(w);
    return hex(w.toByteArray());
  }

  private static <T extends Asn1Element> T parsed(T e, String hex) {
    byte[] data = bytes(hex);
    // Starting at offset 0, parse returns the offset where it stopped, so equality with the length
    // means every byte was consumed.
    assertEquals(data.length, e.parse(data, 0));
    assertTrue(e.parsed);
    return e;
  }

  @Test
  public void dualSectionEncodesAndParsesBack() {
    DualSection algorithm = new DualSection();
    algorithm.first.setTagNumber(6);
    algorithm.first.content = bytes("2b0e03021a");
    String der = "300906052b0e03021a0500";
    assertEquals(der, hex(algorithm.getEncoded()));
    DualSection back = new DualSection();
    back.decode(bytes(der));
    assertEquals(6, back.first.tagNumber);
    assertEquals("2b0e03021a", hex(back.first.content));
    // Only the first tag number is set before encoding; the second part's tag number 5 comes from
    // parsing.
    assertEquals(5, back.second.tagNumber);
    assertCode(222, () -> new DualSection().decode(bytes("310906052b0e03021a0500")));
    // The same content with one more trailing element is refused with 280, not 222.
    assertCode(280, () -> new DualSection().decode(bytes("300b06052b0e03021a05000500")));
  }

  @Test
  public void versionAttributeIsAnOctetString() {
    VersionAttribute v = new VersionAttribute();
    v.content = new byte[200];
    v.content[199] = 7;
    String der = encoded(v);
    // A 200-byte content needs the long length form, one length byte 0xc8 (200) after 0x81, so the
    // prefix checks that the long form is used.
    assertTrue(der.startsWith("0481c8"));
    assertEquals(7, parsed(new VersionAttribute(), der).content[199]);
    assertDecodeError(() -> new VersionAttribute().parse(bytes("0500"), 0));
  }

  @Test
  public void pkcs12AttributeSetEncodesAndParsesBack() {
    Pkcs12AttributeSet set = new Pkcs12AttributeSet();
    Pkcs12Attribute a = new Pkcs12Attribute();
    a.content = bytes("0500");
    set.elements.add(a);
    // An attribute with no content still encodes as an empty sequence, as the second half of the
    // expected string shows.
    set.elements.add(new Pkcs12Attribute());
    String der = "310630020500" + "3000";
    assertEquals(der, encoded(set));
    Pkcs12AttributeSet back = parsed(new Pkcs12AttributeSet(), der);
    assertEquals(2, back.elements.size());
    assertEquals("0500", hex(((Pkcs12Attribute) back.elements.get(0)).content));
    assertDecodeError(() -> new Pkcs12AttributeSet().parse(bytes("3103020100"), 0));
    set.elements.add(new VersionAttribute());
    // A VersionAttribute in the set is refused only at encoding time, with code 222.
    assertCode(222, () -> encoded(set));
  }

  private static final String KEY_INFO = "300b" + "020100" + "30020500" + "0402abcd";

  private static ByteTransformFilter keyInfo() {
    ByteTransformFilter f = new ByteTransformFilter();
    f.headerFilter.tag = 2;
    f.headerFilter.content = bytes("00");
    f.trailerFilter.tag = 0x30;
    f.trailerFilter.content = bytes("0500");
    f.lineFilter.tag = 4;
    f.lineFilter.content = bytes("abcd");
    return f;
  }

  @Test
  public void byteTransformFilterEncodesAndParsesBackWithOrWithoutTheOptionalPart() {
    assertEquals(KEY_INFO, encoded(keyInfo()));
    ByteTransformFilter back = parsed(new ByteTransformFilter(), KEY_INFO);
    assertFalse(back.spaceFilter.isEnabled());
    assertEquals("abcd", hex(back.lineFilter.content));
    ByteTransformFilter withAttributes = keyInfo();
    withAttributes.spaceFilter.setEnabled(true);
    withAttributes.spaceFilter.content = bytes("3000");
    // substring(4) drops the four hex characters of KEY_INFO's outer header, so the same three
    // parts are rewrapped under a longer header followed by the optional a0 part.
    String der = "300f" + KEY_INFO.substring(4) + "a0023000";
    assertEquals(der, encoded(withAttributes));
    back = parsed(new ByteTransformFilter(), der);
    assertTrue(back.spaceFilter.isEnabled());
    assertEquals("3000", hex(back.spaceFilter.content));
    // The optional part must carry tag a0; the same bytes under a1 are refused.
    assertDecodeError(() -> new ByteTransformFilter().parse(bytes("300f" + KEY_INFO.substring(4) + "a1023000"), 0));
  }

  /** An openssl Ed25519 PKCS#8 key with a [0] attribute set (name "k"), fed in two parts cut anywhere. */
  @Test
  public void byteTransformFilterResumesWithMoreInputAtEveryCut() {
    byte[] all = bytes("303c020100300506032b6570042204209b5d64a29ca2e249421bac92a9fbcffe91850e327aebb0d68a68e6c01ccb33e4"
        + "a00c300a060355042931030c016b");
    for (int cut = 1; cut < all.length; cut++) {
      ByteTransformFilter f = new ByteTransformFilter();
      // A cut at every position from 1 to the length minus 1 leaves parse short of input. It must
      // return where it stopped, without setting parsed.
      int pos = f.parse(java.util.Arrays.copyOf(all, cut), 0);
      assertFalse(f.parsed);
      // Called again on the full array from that offset, parse must resume and reach the end, so
      // the state built from the cut input has to stay consistent.
      assertEquals(all.length, f.parse(all, pos));
      assertEquals("300a060355042931030c016b", hex(f.spaceFilter.content));
    }
  }

  @Test
  public void compositeSegmentEncodesAndParsesBack() {
    CompositeSegment c = new CompositeSegment();
    c.headerPart.tag = 2;
    c.headerPart.content = bytes("00");
    c.bodyPart.tag = 0x30;
    String der = "3005" + "020100" + "3000";
    assertEquals(der, encoded(c));
    // bodyPart is given no content, and its tag alone must survive the round trip.
    assertEquals(0x30, parsed(new CompositeSegment(), der).bodyPart.tag);
    // The declared length covers one byte more than the two parts, and that leftover byte must be
    // refused.
    assertDecodeError(() -> new CompositeSegment().parse(bytes("30060201003000" + "00"), 0));
  }

  @Test
  public void sequenceBlockEncodesAndParsesBack() {
    // Built with a null argument, while the parsing side below uses the no-argument constructor;
    // both must give the same encoding.
    SequenceBlock b = new SequenceBlock(null);
    b.leading.tag = 2;
    b.leading.content = bytes("01");
    b.middle.tag = 5;
    b.trailing.tag = 4;
    b.trailing.content = bytes("ff");
    String der = "3008" + "020101" + "0500" + "0401ff";
    assertEquals(der, encoded(b));
    assertEquals("ff", hex(parsed(new SequenceBlock(), der).trailing.content));
    // Only the outer tag differs from the valid encoding, and that alone must fail.
    assertDecodeError(() -> new SequenceBlock().parse(bytes("310802010105000401ff"), 0));
  }

  @Test
  public void twoByteBlockIsARawInteger() {
    TwoByteBlock b = new TwoByteBlock();
    b.content = bytes("00ff");
    // The content is kept raw, so its leading zero byte stays in both the encoding and the parsed
    // result.
    assertEquals("020200ff", encoded(b));
    assertEquals("00ff", hex(parsed(new TwoByteBlock(), "020200ff").content));
    assertDecodeError(() -> new TwoByteBlock().parse(bytes("040200ff"), 0));
  }

  @Test
  public void chainedCodecWrapsOneElement() {
    ChainedCodec c = new ChainedCodec();
    SignedIntCodec version = new SignedIntCodec();
    version.value = 300;
    c.inner = version;
    String der = "a004" + "0202012c";
    assertEquals(der, encoded(c));
    assertEquals("012c", hex(parsed(new ChainedCodec(), der).inner.content));
    ChainedCodec typed = new ChainedCodec();
    // decodeWith parses with the given codec rather than raw content, returns the end offset 6 and
    // leaves a typed inner element holding 300.
    assertEquals(6, typed.decodeWith(bytes(der), 0, new SignedIntCodec()));
    assertEquals(300, ((SignedIntCodec) typed.inner).value);
    // The outer length takes in one byte past the inner integer, and that extra byte must be
    // refused.
    assertDecodeError(() -> new ChainedCodec().parse(bytes("a00502012c" + "00"), 0));
  }

  @Test
  public void signedIntCodecEncodesAndParsesBack() {
    SignedIntCodec i = new SignedIntCodec();
    i.value = -129;
    // -129 needs two bytes in two's complement, ff7f, and the round trip must keep the sign.
    assertEquals("0202ff7f", encoded(i));
    assertEquals(-129, parsed(new SignedIntCodec(), "0202ff7f").value);
    assertEquals(0x7fffffff, parsed(new SignedIntCodec(), "02047fffffff").value);
    // Five content bytes exceed an int and must be refused, as must empty content.
    assertDecodeError(() -> new SignedIntCodec().parse(bytes("02050100000000"), 0));
    assertDecodeError(() -> new SignedIntCodec().parse(bytes("0200"), 0));
  }

  @Test
  public void nameValueFieldReadsAndWritesBack() {
    String record = "14" + "10" + "80000000" + "0003" + "6b6579" + "0005" + "76616c7565";
    NameValueField field = new NameValueField();
    try {
      // Reading a field before read() has filled it throws CodecException, not a default value.
      field.getName();
      fail();
    } catch (CodecException expected) {
    }
    // read returns the number of bytes consumed, which equals the whole 18-byte record.
    assertEquals(18, field.read(bytes(record), 0));
    assertEquals(0x80000000, field.getFlags());
    assertEquals("key", field.getName());
    assertEquals("value", field.getValue());
    // toBytes must reproduce the record byte for byte.
    assertEquals(record, hex(field.toBytes()));
    assertTrue(field.toString().endsWith("Name: key\r\n\t\t\tValue: value"));
    // A truncated record and one with a changed first byte must both be refused with
    // ComponentException.
    for (String bad : new String[] {"140680000000000d", "15" + record.substring(2)}) {
      try {
        new NameValueField().read(bytes(bad), 0);
        fail();
      } catch (ComponentException expected) {
      }
    }
  }
}
