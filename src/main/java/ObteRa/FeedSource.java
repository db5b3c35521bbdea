package ObteRa;

/**
 * Where a feed comes from: load hands its items to the running script.
 */
public interface FeedSource {
  void load(ExecutionContext ctx, boolean reset) throws ApiException;
}
