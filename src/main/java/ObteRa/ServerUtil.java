package ObteRa;

/**
 * Names and addresses of the service a script is offered as.
 */
public class ServerUtil {
  /**
   * The name with every character that cannot stand in an XML name replaced by "_".
   */
  public static String toServiceName(String name) {
    // Letters and digits of any script, "_", "." and "-" are kept; each other character becomes
    // one "_", so "my table" gives "my_table".
    return name.replaceAll("[^\\p{L}\\p{N}_.\\-]", "_");
  }

  /**
   * The base URL requests of the running script go to: its connection's BaseURL, else the API host.
   */
  public static String getBaseUrl() {
    RequestContext current = RequestContext.current();
    ExecutableRequest request = current == null ? null : current.getContext().request;
    // Outside a running script there is no request, so the base is empty and the production URL is
    // used.
    String base = request == null ? "" : request.getEnvironment().getItem("_connection").getValue("baseurl");
    return StringUtils.isEmpty(base) ? QboBase.PRODUCTION_BASE_URL : base;
  }
}
