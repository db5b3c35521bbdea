package ObteRa;

import java.util.Vector;

/**
 * PKCS#12 SafeContents: a SEQUENCE OF SafeBag.
 */
class SafeContents extends DerList {
  /**
   * Set after the DerList constructor has run, so this is the same Vector as items.
   */
  Vector bags = items;

  SafeContents() {
    super(0x30);
  }
}
