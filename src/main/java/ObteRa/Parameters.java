package ObteRa;

import java.util.List;

public class Parameters {
  /**
   * The parameter of this name (case-insensitive), or null.
   */
  public static TypedValue find(List<TypedValue> parameters, String name) {
    for (TypedValue p : parameters) {
      // Matching is case-insensitive, and with duplicate names the first in list order wins.
      if (p.name.equalsIgnoreCase(name)) return p;
    }
    return null;
  }
}
