/*
 * Holds one compile-time flag, ENABLED, fixed to true.
 */
package ObteRa;

public class Config {

  /**
   * Being a constant, it is inlined wherever read.
   */
  public static final boolean ENABLED = true;

}
