package ObteRa;

/**
 * Base of the value holders that can be copied with clone().
 */
public class DataObject implements Cloneable {
}
