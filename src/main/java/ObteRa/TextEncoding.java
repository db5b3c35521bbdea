package ObteRa;

import java.nio.charset.Charset;

/**
 * The charset a component writes its text in, under the name it was given.
 */
public class TextEncoding {
  private final String name;
  private final Charset charset;

  public TextEncoding(String name) {
    this.name = name;
    // Charset.forName throws on an unknown or illegal name, so a bad name fails here rather than
    // on first use.
    this.charset = Charset.forName(name);
  }

  public String getEncodingName() {
    return name;
  }

  public byte[] toBytes(String text) {
    return text.getBytes(charset);
  }
}
