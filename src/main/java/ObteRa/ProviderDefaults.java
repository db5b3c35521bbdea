package ObteRa;

/**
 * The default provider options.
 */
public class ProviderDefaults {
  /**
   * One shared instance, created when the class is first loaded.
   */
  public static final ProviderOptions OPTIONS = new ProviderOptions();
}
