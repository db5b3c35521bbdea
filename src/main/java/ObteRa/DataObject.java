package ObteRa;

/**
 * Base of the value holders that can be copied with clone().
 */
public class DataObject implements Cloneable {
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
