/*
 * Combines ConnectorContract and ProviderContract into one interface without adding methods.
 */
package ObteRa;

public interface QboServiceContract extends ConnectorContract, ProviderContract {
}
