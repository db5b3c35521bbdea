package cdata.jdbc.quickbooksonline;

import ObteRa.BaseConnection;
import ObteRa.BaseDatabaseMetaData;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * The Database Meta Data class offers introspection of the underlying database. ResultSets are utilized as the delivery mechanism for data
 * from the introspection calls. This class supplies the product and driver version information.
 */
public class QuickBooksOnlineDatabaseMetaData extends BaseDatabaseMetaData implements DatabaseMetaData {
  public QuickBooksOnlineDatabaseMetaData(BaseConnection cnx) {
    super(cnx);
  }

  @Override
  public String getDatabaseProductName() throws SQLException {
    // The product name and version are fixed strings returned for every connection.
    return "Acme JDBC Driver for QuickBooks Online 2015";
  }

  @Override
  public String getDatabaseProductVersion() throws SQLException {
    return "15.0.5816";
  }

  @Override
  public int getDriverMajorVersion() {
    // Major 15 and minor 0 match the "15.0" returned by getDriverVersion.
    return 15;
  }

  @Override
  public int getDriverMinorVersion() {
    return 0;
  }

  @Override
  public String getDriverVersion() throws SQLException {
    return "15.0";
  }

}
