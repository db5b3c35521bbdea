/*
 * Subclasses TreeNode without adding or overriding anything, so it behaves exactly as TreeNode
 * does.
 */
package ObteRa;

class TreeNodeExt extends TreeNode
{
}
