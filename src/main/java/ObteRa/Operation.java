package ObteRa;

/**
 * An operation or a script command: runs against a request context and publishes its records
 * through commitChanges.
 */
public interface Operation {
  /**
   * Failures must surface as ApiException, the only checked exception declared here.
   */
  void execute(DataSource params) throws ApiException;
}
