/*
 * Declares no members, so it behaves exactly as ServiceBase does.
 */
package ObteRa;

public class QboServiceBase extends ServiceBase {
}
