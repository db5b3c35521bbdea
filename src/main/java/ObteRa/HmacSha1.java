package ObteRa;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 with a fixed key.
 */
class HmacSha1 {
  private final Mac mac;

  HmacSha1(byte[] key) throws Exception {
    mac = Mac.getInstance("HmacSHA1");
    mac.init(new SecretKeySpec(key, "HmacSHA1"));
  }

  byte[] compute(byte[] data) {
    return mac.doFinal(data);
  }
}
