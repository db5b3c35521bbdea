package ObteRa;

import java.sql.SQLException;

/**
 * The runtime key check. It holds no key data and makes no key: every runtime key is refused, and
 * no machine key is found.
 */
public class KeyValidator {
  public static void checkRuntimeKey(int product, Class<?> caller, String key, int[] status) throws SQLException {
    // Always throws, whatever the arguments. status is never written.
    throw new SQLException("The runtime key (RTK) is not valid. Statements cannot be created without a valid runtime key.");
  }

  public static String checkMachineKey(int product, Class<?> caller, int[] status) {
    // Always returns null, and no argument is read.
    return null;
  }
}
