package ObteRa;

import java.io.File;

/**
 * Resolves file paths that scripts name.
 */
public class PathUtil {
  /**
   * A relative path is taken against the folder of the connection's Location property, when set.
   */
  public static String resolvePath(ExecutionContext ctx, String path) {
    if (new File(path).isAbsolute() || ctx == null || ctx.request == null) return path;
    String location = ctx.request.getEnvironment().getItem("_connection").getValue("location");
    // Location itself is the parent directory: "/data" with "a.rsd" gives "/data/a.rsd".
    return StringUtils.isEmpty(location) ? path : new File(location, path).getPath();
  }
}
