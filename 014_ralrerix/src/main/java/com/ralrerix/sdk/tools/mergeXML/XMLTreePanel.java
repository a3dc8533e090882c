/*
 * Shows a DOM node as a Swing tree under a label in a scroll pane, and turns XPath expressions
 * into highlighted, scrolled-to selections. XMLTreeNode wraps one DOM node and works out its
 * visible children from the DOM on each call, hiding anything marked with xmlMerge_visible.
 * Because each lookup builds fresh wrappers, XMLTreeModel matches nodes by the wrapped DOM node
 * and finds tree nodes by searching depth-first from the root. XMLTree installs the model and a
 * renderer that colours elements by their xmlMerge_action attribute, and uses the model to map
 * XPath results to selections.
 */
package com.ralrerix.sdk.tools.mergeXML;

import com.ralrerix.utils.xml.DOMSupport;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The XMLTreePanel class models the usage of the the XMLTree (to display an
 * XMLTree in a JScrollPane along with a label if the need exists.) The usage of
 * this panel makes the inclusion of XMLTree into any application very easy.
 */
public class XMLTreePanel extends JPanel {
    /**
     * The same object as xmlTree.getModel(); it is read back from the tree in the constructor
     * rather than built separately.
     */
    protected XMLTreeModel xmlTreeModel;

    protected XMLTree xmlTree;

    protected JScrollPane scrollPane;

    /**
     * Constructor which set the XML document node to the panel with the
     * specified label.
     */
    public XMLTreePanel(Node node, String label) {
        super();
        try {
            // XMLTree is an inner class, so it is created through this panel instance, and it
            // builds its own XMLTreeModel.
            xmlTree = new XMLTree(node);
        } catch (Exception e) {
            System.out.println("Cannot create a new XMLTree");
            e.printStackTrace();
        }
        // Relies on xmlTree having been assigned just above, so the model field and the tree
        // always share one model.
        xmlTreeModel = (XMLTreeModel) xmlTree.getModel();
        InitPanel(label);
    }

    /**
     * Returns the XMLTree which is displayed in the panel.
     */
    public XMLTree getTree() {
        return xmlTree;
    }

    /**
     * Returns the XMLTreeModel which is used for the XML document with in the
     * panel.
     */
    public XMLTreeModel getTreeModel() {
        return xmlTreeModel;
    }

    /**
     * Get the JScrollPane which is used for this panel
     */
    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    /**
     * ********************* Private Functions *********************8
     */

    private void InitPanel(String label) {
        // The label goes in the NORTH slot and the scroll pane in CENTER, so the tree takes up all
        // remaining space; the vertical scroll bar stays visible even when the tree fits.
        scrollPane = new JScrollPane(xmlTree);
        scrollPane.setAutoscrolls(true);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        setLayout(new BorderLayout());
        JLabel labelComponent = new JLabel(label);
        add(labelComponent, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Swing reuses this one component to paint every row, so each call must set every style
     * property again.
     */
    public static class XMLTreeCellRenderer extends DefaultTreeCellRenderer {
        boolean bSelected = false;

        public XMLTreeCellRenderer() {
            super();
            // To set the colors close to those of the application's default
            // theme
            backgroundNonSelectionColor = Color.white;
            backgroundSelectionColor = new Color(148, 189, 201);
            textNonSelectionColor = Color.black;
            textSelectionColor = Color.black;
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value,
                boolean sel, boolean expanded, boolean leaf, int row,
                boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, sel, expanded,
                    leaf, row, hasFocus);

            bSelected = sel;

            XMLTreeNode node = (XMLTreeNode) value;

            if (((Node) node.getUserObject()).getNodeType() == Node.ELEMENT_NODE) {
                Element el = ((Element) node.getUserObject());

                // The font is reset to plain on each call; otherwise the bold font set for a
                // conflict row would carry over to the rows painted after it.
                setFont(new Font(getFont().getFamily(), Font.PLAIN, getFont()
                        .getSize()));

                // Unmarked elements get an empty string from getAttribute and fall through to the
                // normal selection colours. Marked elements keep the white background even when
                // selected, so the merge colour is never hidden: delete is dark red, insert dark
                // green, update blue, and conflict black in bold.
                if (el.getAttribute("xmlMerge_action").equals("delete")) {
                    setBackground(backgroundNonSelectionColor);
                    setForeground(new Color(128, 0, 0));
                } else if (el.getAttribute("xmlMerge_action").equals("insert")) {
                    setBackground(backgroundNonSelectionColor);
                    setForeground(new Color(0, 128, 0));
                } else if (el.getAttribute("xmlMerge_action").equals("update")) {
                    setBackground(backgroundNonSelectionColor);
                    setForeground(Color.blue);
                } else if (el.getAttribute("xmlMerge_action").equals("conflict")) {
                    setBackground(backgroundNonSelectionColor);
                    setForeground(textNonSelectionColor);
                    setFont(new Font(getFont().getFamily(), Font.BOLD, getFont()
                            .getSize()));
                } else {
                    if (sel) {
                        setBackground(backgroundSelectionColor);
                        setForeground(textSelectionColor);
                    } else {
                        setBackground(backgroundNonSelectionColor);
                        setForeground(textNonSelectionColor);
                    }
                }

            }

            // Non-element nodes such as comments skip the styling above and keep the look set by
            // the superclass call.
            setText(node.toString());
            return this;
        }
    }

    /**
     * Wraps one DOM node as the user object; the tree structure is read from the DOM, not from the
     * children held by DefaultMutableTreeNode.
     */
    public class XMLTreeNode extends DefaultMutableTreeNode {
        boolean enabled = true;

        /**
         * Used for the root, which is always enabled.
         */
        public XMLTreeNode(Node node) {
            setUserObject(node);
            setParent(null);
        }

        /**
         * Non-element nodes, and elements with xmlMerge_enabled="0", are disabled, so childCount
         * reports zero and they show as leaves. setParent sets only the back-reference and does
         * not add this node to the parent's own child list.
         */
        public XMLTreeNode(XMLTreeNode parent, Node node) {
            setUserObject(node);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                if (((Element) node).getAttribute("xmlMerge_enabled").equals(
                        "0")) {
                    enabled = false;
                }
            } else {
                enabled = false;
            }
            setParent(parent);
        }

        public boolean getEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String toString() {
            Node node = (Node) getUserObject();
            StringBuffer sb = new StringBuffer();

            // Comment nodes are shown as their text between comment markers, with no tag or
            // content.
            if (node.getNodeType() == Node.COMMENT_NODE) {
                sb.append("<!--");
                sb.append(node.getNodeValue());
                sb.append("-- >");
                return sb.toString();
            }

            String tag = node.getNodeName();
            // An element marked xmlMerge_empty="true" is labelled with a single space.
            if (((Element) node).getAttribute("xmlMerge_empty")
                    .equals("true")) {
                return " ";
            }
            // DOM names beginning with "#", such as those of text nodes, are left out of the
            // label.
            if (!tag.startsWith("#")) {
                sb.append(tag);
            }

            // The label is cut to one line. For example, <a x="1">hello\nworld</a> gives content "
            // x = 1hello\nworld", which is trimmed and cut at the newline to "x = 1hello", so the
            // label reads "a x = 1hello".
            String content = content().trim();
            int mlPos = content.indexOf("\n");
            if (mlPos >= 0) {
                content = content.substring(0, mlPos);
            }
            sb.append(" " + content);
            return sb.toString();
        }

        /**
         * Builds the label text from attributes not starting with xmlMerge_, written as "  name =
         * value", followed by the node's direct text and CDATA children; text inside nested
         * elements is not included.
         */
        public String content() {
            Node node = (Node) getUserObject();
            StringBuffer sb = new StringBuffer();
            NodeList kids = node.getChildNodes();
            if (node.hasAttributes()) {
                for (int i = 0; i < node.getAttributes().getLength(); i++) {
                    Attr attr = (Attr) node.getAttributes().item(i);
                    if (!attr.getName().startsWith("xmlMerge_")) {
                        sb.append("  " + attr.getName() + " = "
                                + attr.getValue());
                    }
                }
            }
            for (int i = 0; i < kids.getLength(); i++) {
                Node child = kids.item(i);
                short type = child.getNodeType();
                if (type == Node.TEXT_NODE) {
                    sb.append(child.getNodeValue());
                }
                if (type == Node.CDATA_SECTION_NODE) {
                    sb.append(" <![CDATA[" + child.getNodeValue() + "]]> ");
                }
            }
            return sb.toString();
        }

        /**
         * Compares wrapped DOM nodes by identity, because child builds a new wrapper on every call
         * and so wrapper identity would never match. Returns -1 when there is no match. Each
         * child(i) scans the DOM child list again, so the cost grows with the square of the number
         * of children.
         */
        public int index(XMLTreeNode node) {
            int count = childCount();
            for (int i = 0; i < count; i++) {
                XMLTreeNode n = this.child(i);
                if (node.getUserObject() == n.getUserObject()) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Counts only visible children, using the same filter as childCount so that indexes agree.
         * For children [text, <a>, comment "x", <b xmlMerge_visible="0">, <c>], the visible
         * indexes are 0=a, 1=comment, 2=c, so child(2) wraps <c>.
         */
        public XMLTreeNode child(int searchIndex) {
            Node node = (Node) getUserObject();
            int index2 = 0;
            Node child = null;

            for (int i = 0; i < node.getChildNodes().getLength(); i++) {
                child = node.getChildNodes().item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    if (!((Element) child).getAttribute("xmlMerge_visible")
                            .equals("0")) {
                        if (index2++ == searchIndex) {
                            break;
                        }
                    }
                } else if (child.getNodeType() == Node.COMMENT_NODE) {
                    if (!child.getNodeValue().startsWith("xmlMerge_visible")) {
                        if (index2++ == searchIndex) {
                            break;
                        }
                    }

                }
            }

            // A new wrapper is created on every call, so callers must not rely on getting back the
            // same object.
            return new XMLTreeNode(this, child);
        }

        public int childCount() {
            // Disabled nodes report no children, which is what makes isLeaf return true for them
            // in the model.
            if (!enabled) {
                return 0;
            }

            Node node = (Node) getUserObject();
            int count = 0;
            Node child = null;

            for (int i = 0; i < node.getChildNodes().getLength(); i++) {
                child = node.getChildNodes().item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    if (!((Element) child).getAttribute("xmlMerge_visible")
                            .equals("0")) {
                        count++;
                    }
                } else if (child.getNodeType() == Node.COMMENT_NODE) {
                    if (!child.getNodeValue().startsWith("xmlMerge_visible")) {
                        count++;
                    }

                }
            }
            return count;
        }

        public boolean hasChildNodes() {
            return (childCount() > 0);
        }

        public short getNodeType() {
            return ((Node) getUserObject()).getNodeType();
        }
    }

    /**
     * Gets its structure from XMLTreeNode's childCount and child methods rather than from the
     * TreeNode children of DefaultMutableTreeNode.
     */
    public static class XMLTreeModel extends DefaultTreeModel {
        DOMSupport domSupport;

        private Document doc;

        private CachedXPathAPI cachedXPathAPI;

        public XMLTreeModel(XMLTreeNode node) {
            super(node);
            // doc is the document that XPath queries run against; it is taken once from the root's
            // DOM node.
            doc = ((Node) node.getUserObject()).getOwnerDocument();
            domSupport = DOMSupport.newInstance();
            cachedXPathAPI = domSupport.getNewCachedXPathAPI();

        }

        /**
         * Returns two paths: index 0 leads to the comment found for the node and may be null, and
         * index 1 leads to the node itself. Returns null when the XPath matches nothing or when
         * any exception is thrown.
         */
        public TreePath[] getHighlightPaths(final String xpath) {

            try {
                TreePath[] highlightPath = new TreePath[2];

                Node n = domSupport.selectSingleNode(doc, xpath,
                        cachedXPathAPI);

                if (n == null) {
                    return null;
                }

                XMLTreeNode treeNode = this.FindNode(n);

                // Hidden nodes have no tree node; walk up until a visible ancestor is found
                while (treeNode == null && n.getParentNode() != null) {
                    treeNode = this.FindNode(n.getParentNode());
                    n = n.getParentNode().getParentNode();
                }
                highlightPath[1] = new TreePath(this.getPathToRoot(treeNode));
                // The comment is looked up for n as it stands after the loop, which is either the
                // matched node or an ancestor reached while climbing.
                highlightPath[0] = getPathtoComment(n);
                return highlightPath;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Returns a path only when XMLMergeUtils.findPreviousCommentNode returns a comment and
         * that comment is visible in the tree; otherwise it returns null.
         */
        private TreePath getPathtoComment(Node n) {
            Node commentNode = XMLMergeUtils.findPreviousCommentNode(n);
            if (commentNode != null) {
                XMLTreeNode commentTreeNode = this.FindNode(commentNode);
                if (commentTreeNode != null) {
                    return new TreePath(this.getPathToRoot(commentTreeNode));
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }

        /**
         * When the matched node has children, the element at or before position among its DOM
         * children is highlighted in its place; a node with no children is used as it is. Any
         * exception, such as a failed XPath, yields null.
         */
        public TreePath[] getHighlightPaths(final String xpath, int position) {
            TreePath[] highlightPath = new TreePath[2];

            try {
                Node n = domSupport.selectSingleNode(doc, xpath,
                        cachedXPathAPI);

                if (n.hasChildNodes()) {
                    NodeList nl = n.getChildNodes();
                    n = getElementChildNode(n, position);
                }

                if (n == null) {
                    return null;
                }

                XMLTreeNode treeNode = this.FindNode(n);
                highlightPath[1] = new TreePath(this.getPathToRoot(treeNode));
                highlightPath[0] = getPathtoComment(n);

                return highlightPath;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Replaces the XPath cache, so queries made after the DOM has changed do not use the
         * cached view of the earlier document.
         */
        public void resetCachedXPathAPI() {
            cachedXPathAPI = domSupport.getNewCachedXPathAPI();
        }

        public Document getDocument() {
            // Worked out from the root on each call rather than taken from the doc field.
            Node rootNode = (Node) ((XMLTreeNode) getRoot()).getUserObject();
            return rootNode.getOwnerDocument();
        }

        /**
         * position counts all DOM children, text nodes included, and is clamped to the last index.
         * For children [text, <a>, text, <b>, text], position 4 or 10 returns <b>, position 2
         * returns <a>, and position 0 returns null.
         */
        public Node getElementChildNode(Node n, int position) {
            NodeList nl = n.getChildNodes();
            int pos = position;
            if (pos >= nl.getLength()) {
                pos = nl.getLength() - 1;
            }
            for (int i = pos; i >= 0; i--) {
                Node cn = nl.item(i);
                if (cn.getNodeType() == Node.ELEMENT_NODE) {
                    return cn;
                }
            }
            return null;
        }

        public Object getRoot() {
            return root;
        }

        /**
         * Both methods delegate to the node, so the tree structure always reflects the current DOM
         * and its visibility flags.
         */
        public Object getChild(Object parent, int index) {
            return ((XMLTreeNode) parent).child(index);
        }

        public int getChildCount(Object parent) {
            return ((XMLTreeNode) parent).childCount();
        }

        public boolean isLeaf(Object node) {
            // Objects that are not XMLTreeNode are never treated as leaves.
            if (!(node instanceof XMLTreeNode))
                return false;
            else
                return (getChildCount(node) <= 0);
        }

        public void valueForPathChanged(TreePath path, Object newValue) {
            XMLTreeNode mNode = (XMLTreeNode) path.getLastPathComponent();
        }

        /**
         * Matches by wrapped DOM node through index, since JTree may hold a different wrapper for
         * the same DOM node.
         */
        public int getIndexOfChild(Object parent, Object child) {
            return ((XMLTreeNode) parent).index((XMLTreeNode) child);
        }

        /**
         * Searches depth-first only through visible children of enabled nodes, so hidden nodes,
         * and nodes under disabled ones, give null. The search builds new wrappers as it goes, so
         * its cost grows with the size of the visible tree.
         */
        public XMLTreeNode FindNode(Node node) {
            return searchNode((XMLTreeNode) root, node);
        }

        private XMLTreeNode searchNode(XMLTreeNode root, Node node) {

            XMLTreeNode subRoot;
            if (root.getUserObject() == node)
                return root;
            else {
                for (int i = 0; i < root.childCount(); i++) {
                    subRoot = root.child(i);
                    subRoot = searchNode(subRoot, node);
                    if (subRoot != null)
                        return subRoot;
                }

                return null;
            }
        }

    }

    /**
     * An inner class, because it creates XMLTreeNode instances, which need an enclosing panel.
     */
    public class XMLTree extends JTree {
        private DOMSupport domSupport;

        public XMLTree(Node xmlDoc) {
            super();
            this.setModel(new XMLTreeModel(new XMLTreeNode(xmlDoc)));
            InitializeTree();
        }

        public void InitializeTree() {
            domSupport = DOMSupport.newInstance();
            // Discontiguous selection lets a node and its comment, or the results of several
            // XPaths, be selected together.
            getSelectionModel().setSelectionMode(
                    TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
            setLargeModel(true);
            setScrollsOnExpand(true);
            setExpandsSelectedPaths(true);
            setShowsRootHandles(true);
            setCellRenderer(new XMLTreeCellRenderer());
            setEditable(false);
        }

        /**
         * Applies the selection only when the node path exists, then scrolls to the node rather
         * than to its comment.
         */
        public void HighlightNode(String xpath) {
            TreePath[] highlightPaths = ((XMLTreeModel) this.getModel())
                    .getHighlightPaths(xpath);
            if (highlightPaths != null && highlightPaths[1] != null) {
                setSelectionPaths(highlightPaths);
                scrollPathToVisible(highlightPaths[1]);
            }
        }

        /**
         * Each XPath fills the two slots 2i (comment) and 2i+1 (node); unmatched XPaths leave
         * their slots null. For 3 XPaths there are 6 slots, and the selection is applied only when
         * slot 5, the last XPath's node, is set; the view then scrolls to that node.
         */
        public void HighlightNode(ArrayList xpaths) {
            int size = xpaths.size();
            TreePath[] highlightPath = new TreePath[size * 2];
            XMLTreeModel theModel = (XMLTreeModel) this.getModel();

            for (int i = 0; i < size; i++) {
                TreePath[] highlightPath1 = theModel
                        .getHighlightPaths((String) xpaths.get(i));
                if (highlightPath1 == null) {
                    continue;
                }
                highlightPath[2 * i] = highlightPath1[0];
                highlightPath[2 * i + 1] = highlightPath1[1];
            }

            if (highlightPath[highlightPath.length - 1] != null) {
                setSelectionPaths(highlightPath);
                scrollPathToVisible(highlightPath[highlightPath.length - 1]);
            }
        }

        /**
         * The XPath cache is reset before the query so that a DOM changed since the last query is
         * matched as it is now. Only the subtree of the found node is reloaded when possible;
         * otherwise the whole tree is reloaded.
         */
        public void ReloadNode(String xpath) {
            XMLTreeModel theModel = (XMLTreeModel) this.getModel();
            theModel.resetCachedXPathAPI();

            TreePath[] highlightPaths = theModel.getHighlightPaths(xpath);
            if (highlightPaths != null && highlightPaths[1] != null) {
                theModel.reload((XMLTreeNode) highlightPaths[1]
                        .getLastPathComponent());
                setSelectionPaths(highlightPaths);
            } else {
                theModel.reload();
            }
        }

        /**
         * Same as the single-XPath version, but the highlighted node is chosen by position among
         * the matched node's children.
         */
        public void HighlightNode(String xpath, int position) {
            TreePath[] highlightPaths = ((XMLTreeModel) this.getModel())
                    .getHighlightPaths(xpath, position);
            if (highlightPaths != null && highlightPaths[1] != null) {
                setSelectionPaths(highlightPaths);
                scrollPathToVisible(highlightPaths[1]);
            }
        }
    }

}
