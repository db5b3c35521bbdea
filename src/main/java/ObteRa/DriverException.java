package ObteRa;

import java.sql.SQLException;

/**
 * An error of the driver itself: a bad connection string, or a connection that could not be opened.
 */
public class DriverException extends SQLException {
  /**
   * An SQLException, so JDBC callers catch it along with other database errors.
   */
  public DriverException(String message) {
    super(message);
  }
}
