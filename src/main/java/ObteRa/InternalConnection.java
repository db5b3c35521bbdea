package ObteRa;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * The state of one connection: its properties (names case-insensitive, absent ones read as ""), the
 * URL it was made from, whether a runtime key check is still required, and once opened the
 * ConnectionService holding the `_connection` item and the table scripts.
 */
public class InternalConnection {
  public String url;
  public boolean keyCheckRequired = true;
  final String name;
  private final QueryResult properties = new QueryResult();
  private ConnectionService service;

  public InternalConnection(String name) {
    this.name = name;
  }

  public void setProperty(String name, String value) {
    properties.setValue(name, value);
  }

  public String getProperty(String name) {
    return properties.getValue(name);
  }

  public void open() throws ApiException {
    service = new ConnectionService(properties);
  }

  public ConnectionService getService() {
    return service;
  }

  /**
   * Appends the message to the file named by Logfile when Verbosity (1 when not set) is at least level.
   */
  public void log(String msg, int level) {
    String file = getProperty("Logfile");
    String verbosity = getProperty("Verbosity");
    if (file.isEmpty() || (verbosity.isEmpty() ? 1 : StringUtils.toInt(verbosity)) < level) return;
    try {
      Files.write(Paths.get(file), (name + ": " + msg + System.lineSeparator()).getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    } catch (IOException e) {
      // A log that cannot be written does not stop the connection.
    }
  }
}
