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
    assertEquals("30" + "1d" + "310d300b06035504030c04416e6e61" + "310c300a060355040a0c03426f62", hex(der));
    RdnSequence back = new RdnSequence();
    back.decode(der);
    assertEquals(2, back.entries.size());
    assertEquals(hex(o.content), hex(((RelativeDistinguishedName) back.entries.get(1)).content));
  }

  @Test
  public void rdnSequenceRefusesBadInput() {
    RdnSequence name = new RdnSequence();
    assertCode(222, () -> name.decode(bytes("3100")));
    assertCode(222, () -> name.decode(bytes("30023000")));
    assertCode(280, () -> name.decode(bytes("3005310100")));
    name.entries.add("CN=Ann");
    assertCode(222, () -> name.getEncoded());
  }
}
