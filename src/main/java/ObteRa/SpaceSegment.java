package ObteRa;

/**
 * An optional member element, written only while enabled.
 */
class SpaceSegment extends Asn1Element {
  /**
   * A new segment is enabled, so it is written unless it is disabled.
   */
  private boolean enabled = true;

  void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  boolean isEnabled() {
    return enabled;
  }

  void setTag(int tag) {
    this.tag = tag;
  }
}
