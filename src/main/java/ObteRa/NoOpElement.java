/*
 * Adds nothing to ElementBase, so it behaves exactly like its superclass.
 */
package ObteRa;

class NoOpElement
  extends ElementBase
{}
