package ObteRa;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A statement with ? parameters, set by 1-based position; the values are named @1, @2, ...
 */
public class JdbcPreparedStatement extends JdbcStatement implements PreparedStatement {
  protected final String sql;

  public JdbcPreparedStatement(BaseConnection connection, String sql) {
    super(connection);
    this.sql = sql;
  }

  private void set(int parameterIndex, Object value) {
    TypedValue p = Parameters.find(parameters, "@" + parameterIndex);
    if (p != null) p.value = value;
    else parameters.add(new TypedValue("@" + parameterIndex, value));
  }

  public ResultSet executeQuery() throws SQLException { return executeQuery(sql); }
  public int executeUpdate() throws SQLException { return executeUpdate(sql); }
  public boolean execute() throws SQLException { return execute(sql); }
  public void clearParameters() throws SQLException { parameters.clear(); }
  public ResultSetMetaData getMetaData() throws SQLException { return null; }
  public void setNull(int parameterIndex, int sqlType) throws SQLException { set(parameterIndex, null); }
  public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException { set(parameterIndex, null); }
  public void setBoolean(int parameterIndex, boolean x) throws SQLException { set(parameterIndex, x); }
  public void setByte(int parameterIndex, byte x) throws SQLException { set(parameterIndex, x); }
  public void setShort(int parameterIndex, short x) throws SQLException { set(parameterIndex, x); }
  public void setInt(int parameterIndex, int x) throws SQLException { set(parameterIndex, x); }
  public void setLong(int parameterIndex, long x) throws SQLException { set(parameterIndex, x); }
  public void setFloat(int parameterIndex, float x) throws SQLException { set(parameterIndex, x); }
  public void setDouble(int parameterIndex, double x) throws SQLException { set(parameterIndex, x); }
  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException { set(parameterIndex, x); }
  public void setString(int parameterIndex, String x) throws SQLException { set(parameterIndex, x); }
  public void setNString(int parameterIndex, String value) throws SQLException { set(parameterIndex, value); }
  public void setDate(int parameterIndex, Date x) throws SQLException { set(parameterIndex, x); }
  public void setTime(int parameterIndex, Time x) throws SQLException { set(parameterIndex, x); }
  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException { set(parameterIndex, x); }
  public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException { set(parameterIndex, x); }
  public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException { set(parameterIndex, x); }
  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException { set(parameterIndex, x); }
  public void setObject(int parameterIndex, Object x) throws SQLException { set(parameterIndex, x); }
  public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException { set(parameterIndex, x); }
  public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException { set(parameterIndex, x); }
  public void setURL(int parameterIndex, java.net.URL x) throws SQLException { set(parameterIndex, x); }
  public void setBytes(int parameterIndex, byte[] x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void addBatch() throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setRef(int parameterIndex, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setBlob(int parameterIndex, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setClob(int parameterIndex, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setArray(int parameterIndex, Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public ParameterMetaData getParameterMetaData() throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setRowId(int parameterIndex, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setNClob(int parameterIndex, NClob value) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setClob(int parameterIndex, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setClob(int parameterIndex, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setNClob(int parameterIndex, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
