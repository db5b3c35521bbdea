package ObteRa;

import java.util.Vector;

/**
 * An operation as a service offers it: its inputs (InputField) and description.
 */
public class CallEntry {
  /**
   * Final, so callers fill this vector rather than replace it.
   */
  public final Vector<InputField> inputs = new Vector<InputField>();
  /**
   * Empty, not null, when no description is set.
   */
  public String description = "";
}
