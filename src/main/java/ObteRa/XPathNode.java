/*
 * Builds a tree of named text nodes and resolves XPath-like paths against it. Children form a
 * doubly linked list with first and last pointers and a count, which addChild keeps in insertion
 * order. select consumes one path step per call from a StringTokenizer, choosing a child by name,
 * 1-based index or last()-n, and continues from the chosen node for the remaining steps. getPath
 * rebuilds a path string from parent links.
 */
package ObteRa;

import java.util.StringTokenizer;
import java.util.Vector;

public class XPathNode extends NodeBase
{

    public XPathNode getNext()
    {
        return next;
    }

    public XPathNode getFirstChild()
    {
        return firstChild;
    }

    /**
     * Passing lastChild links the node after the current last child, or starts the list when there
     * are no children.
     */
    public void addChild(XPathNode newNode)
    {
        newNode.parent = this;
        insertAfter(lastChild, newNode);
    }

    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }

    private String pathSegment()
    {
        // An unnamed node shows the position that select last recorded for it, for example [2]; it
        // stays 0 until then.
        if(nodeName.length() > 0)
            return nodeName;
        else
            return "[" + position + "]";
    }

    public XPathNode getParent()
    {
        return parent;
    }

    /**
     * Reached only through insertAfter. An empty list gets the node as both first and last;
     * otherwise the node is linked in front and lastChild is kept.
     */
    private void appendChild(XPathNode newNode)
    {
        if(firstChild == null)
        {
            lastChild = newNode;
            firstChild = newNode;
            newNode.next = null;
            newNode.prev = null;
        } else
        {
            newNode.next = firstChild;
            firstChild.prev = newNode;
            firstChild = newNode;
        }
    }

    public XPathNode()
    {
        text = new StringBuffer();
        childCount = 0;
        nodeName = "";
        position = 0;
    }

    public XPathNode(XPathNode parent, int theDepth)
    {
        this(parent, "", theDepth);
    }

    /**
     * Sets the parent link only; the node is not put in the parent's child list, which addChild
     * does.
     */
    public XPathNode(XPathNode parent, String theNodeName, int theDepth)
    {
        text = new StringBuffer();
        childCount = 0;
        nodeName = "";
        position = 0;
        nodeName = theNodeName;
        this.parent = parent;
        depth = theDepth;
    }

    /**
     * Consumes the next token as one step and returns the matching node or null. A step may be .,
     * .., a name, a name with a numeric index, or a name with last() and an optional -n offset; an
     * empty name or * matches any child. With isSQLParser the numeric index counts from 0.
     */
    public XPathNode select(StringTokenizer st, boolean isRecursive, boolean isSQLParser)
    {
        String selectionCriteria;
        XPathNode childToTry;
        XPathNode result;
        result = null;
        String nodeName = st.nextToken();
        selectionCriteria = "";
        if(nodeName.equals("."))
            result = this;
        else
        if(nodeName.equals(".."))
        {
            result = parent;
        } else
        {
            int i;
            if((i = nodeName.indexOf("[")) > -1)
            {
                int k = nodeName.indexOf("]", i);
                selectionCriteria = nodeName.substring(i + 1, k).trim();
                nodeName = nodeName.substring(0, i).trim();
            }
            if(selectionCriteria.length() > 0 && firstChild != null)
            {
                if(isDigits(selectionCriteria))
                {
                    int remaining = parseIndex(selectionCriteria);
                    if(isSQLParser)
                        remaining++;
                    // The bound is the total child count, not the count of children with this
                    // name, so an in-range index can still find no match and return null.
                    if(remaining < 1 || remaining > childCount)
                        return null;
                    if(!isRecursive)
                    {
                        // Trace: for children a, b, a and step a[2], the first a leaves 1, b is
                        // skipped, and the second a reaches 0 and is chosen.
                        for(result = firstChild; result != null; result = result.next)
                        {
                            if(result.matches(nodeName))
                                remaining--;
                            if(remaining == 0)
                                break;
                        }

                        if(result != null)
                            result.position = parseIndex(selectionCriteria);
                    } else
                    if(remaining != 1)
                        return null;
                } else
                if(selectionCriteria.startsWith("last()"))
                {
                    int offset = 0;
                    int dash;
                    // last()-n skips n matching children from the end; the text after the dash
                    // must be digits, and an empty offset, as in last()-, counts as 0.
                    if((dash = selectionCriteria.indexOf("-")) > -1)
                    {
                        String offsetText = selectionCriteria.substring(dash + 1).trim();
                        if(isDigits(offsetText))
                            offset = parseIndex(offsetText);
                        else
                            return null;
                    }
                    result = lastChild;
                    // The recorded position is childCount minus the offset, over all children: for
                    // children a, b, a and step a[last()-1], the first a is chosen and given
                    // position 2.
                    int lastPosition = result.parent.childCount - offset;
                    for(; result != null; result = result.prev)
                    {
                        if(result.matches(nodeName))
                        {
                            if(offset == 0)
                                break;
                            offset--;
                        }
                    }

                    if(result != null)
                        result.position = lastPosition;
                } else
                {
                    return null;
                }
            } else
            if(!isRecursive)
            {
                // Without criteria, the first child whose name matches is taken; no match or no
                // children gives null.
                childToTry = firstChild;
                do
                {
                    if(childToTry == null || childToTry.matches(nodeName))
                        break;
                    childToTry = childToTry.next;
                } while(true);
                result = childToTry;
            }
        }
        // In recursive mode the node itself wins whenever its own name matches the step.
        if(isRecursive && matches(nodeName))
            result = this;
        if(st.hasMoreTokens() && result != null)
            result = result.select(st, false, isSQLParser);
        return result;
    }

    public boolean matches(String s)
    {
        boolean flag;
        if(s.length() == 0 || s.equals("*"))
            flag = true;
        else
            flag = nodeName.equalsIgnoreCase(s);
        return flag;
    }

    public String getPath()
    {
        // A child a of a root named r gives /r/a; every path starts with a slash.
        String path = "";
        if(parent != null)
            path = parent.getPath();
        return path + "/" + pathSegment();
    }

    private void insertAfter(XPathNode insertAfterNode, XPathNode newNode)
    {
        // The count rises before linking in both branches; parent is not set here, since addChild
        // does that.
        childCount++;
        if(firstChild == null || lastChild == null || insertAfterNode == null)
        {
            appendChild(newNode);
        } else
        {
            XPathNode followingNode = insertAfterNode.next;
            insertAfterNode.next = newNode;
            newNode.prev = insertAfterNode;
            newNode.next = followingNode;
            if(followingNode == null)
                lastChild = newNode;
        }
    }

    public Vector getChildren()
    {
        // Returns detached copies holding only name, depth and text, with no parent or children,
        // so changes to them never reach this tree.
        Vector nodes = new Vector(childCount);
        XPathNode childNode = firstChild;
        do
        {
            if(childNode == null)
                break;
            XPathNode newNode = new XPathNode(null, childNode.nodeName, childNode.depth);
            newNode.setText(childNode.getText());
            nodes.add(newNode);
            childNode = childNode.next;
        } while(true);
        return nodes;
    }

    private static boolean isDigits(String s)
    {
        int i;
        char c;
        for(i = 0; i < s.length(); i++)
        {
            c = s.charAt(i);
            if(!Character.isDigit(c))
                return false;
        }

        return true;
    }

    private static int parseIndex(String s)
    {
        int value = 0;
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Each character's offset from '0' is added to ten times the running value, so 12
            // gives 1 and then 12.
            value = value * 10 + (c - 48);
        }

        return value;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public String getText()
    {
        return text.toString();
    }

    public void setText(String value)
    {
        text.setLength(0);
        text.append(value);
    }

    public void setNodeName(String value)
    {
        nodeName = value;
    }

    StringBuffer text;
    int depth;
    int index;
    /**
     * Number of nodes passed through insertAfter; select uses it as the bound for indexes and for
     * last() positions.
     */
    private int childCount;
    private String nodeName;
    /**
     * Set when an indexed or last() step in select chooses this node; pathSegment shows it for
     * unnamed nodes.
     */
    private int position;
    private XPathNode parent;
    private XPathNode next;
    private XPathNode prev;
    private XPathNode firstChild;
    private XPathNode lastChild;
}
