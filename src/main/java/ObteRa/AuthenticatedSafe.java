package ObteRa;

import java.util.Vector;

/**
 * PKCS#12 AuthenticatedSafe: a SEQUENCE OF ContentInfo.
 */
class AuthenticatedSafe extends DerList {
  Vector contentInfos = items;

  AuthenticatedSafe() {
    super(0x30);
  }
}
