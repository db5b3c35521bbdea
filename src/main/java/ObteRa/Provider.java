package ObteRa;

/**
 * A marker type; it has no members.
 */
public interface Provider {
}
