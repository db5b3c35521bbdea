/*
 * Block cipher parameters fixed by configure(24, 1, false), with variant 3.
 */
package ObteRa;

class DesEdeParams
  extends BlockCipherParams
{
  public DesEdeParams()
  {
    configure(24, 1, false);
    this.variant = 3;
  }
}
