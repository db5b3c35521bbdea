/*
 * Pairs an identifier with an item through BaseWrapper.
 */
package ObteRa;

public class RetrieveContext extends BaseWrapper {

  public RetrieveContext(Object identifier, Object item) {
    super(identifier, item);
  }
  
}
