/*
 * Combines EntityBase and EntityExtension into one type, adding no members.
 */
package ObteRa;

public interface CompositeEntity extends EntityBase, EntityExtension {
}
