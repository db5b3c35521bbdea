package ObteRa;

/**
 * Marks an object that receives a component's events.
 */
public interface ComponentEvents {
}
