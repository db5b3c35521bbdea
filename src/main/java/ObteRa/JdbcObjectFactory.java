package ObteRa;

import cdata.jdbc.quickbooksonline.QuickBooksOnlineConnection;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Makes the driver's connections and statements.
 */
public class JdbcObjectFactory {
  public static Connection createConnection(InternalConnection xconn) throws SQLException {
    return new QuickBooksOnlineConnection(xconn);
  }

  public static Statement createStatement(Connection conn) throws SQLException {
    return new JdbcStatement((BaseConnection) conn);
  }

  public static PreparedStatement prepareStatement(String sql, Connection conn) throws SQLException {
    return new JdbcPreparedStatement((BaseConnection) conn, sql);
  }

  public static CallableStatement prepareCall(String sql, Connection conn) throws SQLException {
    return new JdbcCallableStatement((BaseConnection) conn, sql);
  }
}
