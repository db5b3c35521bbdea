package ObteRa;

/**
 * The base of tree nodes that can be copied with clone().
 */
public class NodeBase implements Cloneable {
}
