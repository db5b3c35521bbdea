package ObteRa;

/**
 * The base of services; it has no members yet.
 */
public class ServiceBase {
}
