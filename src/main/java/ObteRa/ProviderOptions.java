package ObteRa;

/**
 * Options of the providers; none are defined yet.
 */
public class ProviderOptions {
}
