/*
 * Passes 6 to the base constructor and sets a 2048 key size.
 */
package ObteRa;

public class LargeKeyPairGenerator extends BaseKeyPair {
    public LargeKeyPairGenerator(Object logger, Object certStore) {
        super(logger, certStore, 6);
        setKeySize(2048);
    }
}
