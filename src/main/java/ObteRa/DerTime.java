package ObteRa;

import java.nio.charset.StandardCharsets;

/**
 * A Time: UTCTime for the 13-character form (YYMMDDHHMMSSZ), GeneralizedTime for the 15-character form.
 */
class DerTime extends DerElement {
  String value = "";

  DerTime() {
    super(23);
  }

  @Override
  protected byte[] contentBytes() {
    // Chosen at encode time from the length: 23 is UTCTime, 24 is GeneralizedTime.
    tagNumber = value.length() == 13 ? 23 : 24;
    return value.getBytes(StandardCharsets.US_ASCII);
  }
}
