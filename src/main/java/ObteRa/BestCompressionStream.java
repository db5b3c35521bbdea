/*
 * A BaseKeyPair built from owner and context, with the third constructor argument fixed at 9.
 */
package ObteRa;

public class BestCompressionStream
  extends BaseKeyPair
{
  public BestCompressionStream(Object owner, Object context)
  {
    super(owner, context, 9);
  }
}
