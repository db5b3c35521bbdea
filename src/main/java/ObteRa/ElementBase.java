package ObteRa;

/**
 * A page element that writes nothing of its own.
 */
public class ElementBase {
}
