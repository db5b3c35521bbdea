package cdata.jdbc.quickbooksonline;

import ObteRa.BaseConnection;
import ObteRa.InternalConnection;
import ObteRa.KeyValidator;
import ObteRa.JdbcObjectFactory;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The connection to QuickBooks Online. Statements, prepared statements and calls are created through it, and it returns a
 * DatabaseMetaData for introspection of the underlying data source.
 */
public class QuickBooksOnlineConnection extends BaseConnection implements Connection {

  public QuickBooksOnlineConnection(InternalConnection conn) {
    super(conn);
  }

  /**
   * Creates a new statement.
   * 
   * @param resultSetType
   *          Type of ResultSet.
   * @param resultSetConcurrency
   *          Concurrency of the ResultSet.
   * @param resultSetHoldability
   *          The holdability of the ResultSet.
   * @return A new statement.
   * @throws SQLException
   *           If the options are rejected or the runtime key check fails.
   */
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    // The options are checked before the runtime key, so invalid options fail without the key
    // being checked.
    checkResultSetOptions(resultSetType, resultSetConcurrency, resultSetHoldability);
    // Verify the runtime key before handing out a statement.
    InternalConnection conn = this.internalConnection;
    // The one-element array receives a status from checkRuntimeKey, and its contents are not read
    // afterwards.
    int[] keyStatus = new int[1];
    String runtimeKey = conn.getProperty("rtk");
    KeyValidator.checkRuntimeKey(1, getClass(), runtimeKey, keyStatus);
    // The flag is cleared only after checkRuntimeKey has returned; if the check throws, the flag
    // stays unchanged and no statement is created.
    conn.keyCheckRequired = false;
    return (JdbcObjectFactory.createStatement((Connection) this));
  }

  /**
   * Returns a DatabaseMetaData-implementing object for this connection.
   * 
   * @return A DatabaseMetaData-implementing object for this connection.
   * @throws SQLException
   *           For many possible reasons.
   */
  public DatabaseMetaData getMetaData() throws SQLException {
    // A new metadata object is created on each call.
    return (new QuickBooksOnlineDatabaseMetaData(this));
  }

  /**
   * Creates the preparedStatement for execution of a procedure.
   * 
   * @param strSQL
   *          SQL to prepare for execution.
   * @return A call statement prepared with strSQL.
   * @throws SQLException
   *           If the runtime key check fails or the statement cannot be created.
   */
  public CallableStatement prepareCall(String strSQL) throws SQLException {
    // Verify the runtime key before handing out a statement.
    String runtimeKey = internalConnection.getProperty("rtk");
    // This performs the same key check as createStatement, and it runs before the SQL is logged or
    // prepared.
    KeyValidator.checkRuntimeKey(1, this.getClass(), runtimeKey, new int[1]);
    internalConnection.keyCheckRequired = false;
    // The SQL text is logged at level 5 before the call statement is built.
    this.internalConnection.log("PrepareCall: [" + strSQL + "]", 5);
    return (JdbcObjectFactory.prepareCall(strSQL, this));
  }

  /**
   * Returns a prepared statement for the given SQL.
   * 
   * @param strSQL
   *          The prepared SQL string.
   * @return A new prepared statement.
   * @throws SQLException
   *           If the runtime key check fails or the statement cannot be created.
   */
  public PreparedStatement prepareStatement(String strSQL) throws SQLException {
    // Verify the runtime key before handing out a statement.
    String runtimeKey = internalConnection.getProperty("rtk");
    KeyValidator.checkRuntimeKey(1, this.getClass(), runtimeKey, new int[1]);
    internalConnection.keyCheckRequired = false;
    // The SQL text is logged at level 5 before the statement is built.
    this.internalConnection.log("PrepareStatement: [" + strSQL + "]", 5);
    return (JdbcObjectFactory.prepareStatement(strSQL, (Connection) this));
  }

}
