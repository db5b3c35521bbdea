package ObteRa;

/**
 * The provider used while none is registered.
 */
public class DefaultProvider implements Provider {
}
