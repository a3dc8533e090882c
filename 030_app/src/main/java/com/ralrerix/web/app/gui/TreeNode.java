package com.ralrerix.web.app.gui;

import com.ralrerix.utils.HashList;
import com.ralrerix.web.beans.WebEvent;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This class represents a tree node abstraction that is used by a TreeNode/TreeView tree control.
 */
public class TreeNode implements Comparable {
    private int _level = 0;
    private int _type = 0;
    private String _displayName = "";
    /**
     * Kept only for getValue; setValue also writes "val" into the extra arguments.
     */
    private String _value = "";    // Replaced by _extraArguments
    private String _id = "";
    private boolean _expanded = false;
    private boolean _leaf = false;
    private HashList _extraArguments = new HashList();
    private WebEvent _event;
    private String _imagePath = "";
    private String _cssClass = "";
    /**
     * Nodes are multi-selectable unless told otherwise.
     */
    private boolean _multi = true;
    private ArrayList _children = new ArrayList();
    private TreeNode _parent;
    private boolean _selected;
    private boolean _shouldRenderIcon; //should the icon/image be rendered
    /**
     * Null means no explicit choice, so getUseIFrame falls back to a rule based on the leaf flag.
     */
    private Boolean _useIFrame = null;

    public TreeNode() {
        _shouldRenderIcon = true;
    }

    public boolean getShouldRenderIcon() {
        return _shouldRenderIcon;
    }

    public void setShouldRenderIcon(boolean shouldRender) {
        _shouldRenderIcon = shouldRender;
    }

    /**
     * @deprecated
     */
    public void setLevel(int levelNumber) {
        _level = levelNumber;
    }

    /**
     * @deprecated
     */
    public int getLevel() {
        return _level;
    }

    /**
     * Sets the string to represent this node in the user interface.
     * @param displayName
     */
    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    /**
     * Gets the string that will represent this node in the user interface.
     * @return
     */
    public String getDisplayName() {
        return _displayName;
    }

    /**
     * Sets the value for this node.
     * @param value
     * @deprecated use extraArguments()
     */
    public void setValue(String value) {
        // Writes the value into the extra arguments first, so client output sees it even though
        // the field is deprecated.
        extraArguments().add("val", value);
        _value = value;
    }

    public void addExtraArgument(String key, String value) {
        extraArguments().add(key, value);
    }

    /**
     * Gets the value associated with this node.
     * @return
     * @deprecated
     */
    public String getValue() {
        return _value;
    }

    /**
     * Sets the id of this node.
     * @param id
     */
    public void setID(String id) {
        _id = id;
    }

    /**
     * Gets the ID of this node.
     * @return
     */
    public String getID() {
        return _id;
    }

    /**
     * This is a user defined property. It is also stored as the "tp" extra argument.
     * @param type
     * @deprecated use extraArguments()
     */
    public void setType(int type) {
        // Stored as text, for example type 3 becomes "tp" = "3".
        extraArguments().add("tp", String.valueOf(type));
        _type = type;
    }

    /**
     * Get a user defined property that was explicitly set.
     * @return
     * @deprecated
     */
    public int getType() {
        return _type;
    }

    /**
     * Should this node be expanded by default.
     * @return
     */
    public boolean isExpanded() {
        return _expanded;
    }

    /**
     * Set the expand flag for this node.
     * @param expand
     */
    public void setExpanded(boolean expand) {
        _expanded = expand;
    }

    /**
     * Has this node been set as a leaf node.
     * @return
     */
    public boolean isLeaf() {
        return _leaf;
    }

    /**
     * Mark this node as a leaf node. Definition: can not contain child nodes.
     * @param leaf
     */
    public void setLeaf(boolean leaf) {
        _leaf = leaf;
    }

    /**
     * This stores additional arguments associated with this node.
     * @return
     */
    public HashList extraArguments() {
        return _extraArguments;
    }

    /**
     * Sets the web event associated with a node
     * @param event
     */
    public void setWebEvent(WebEvent event) {
        _event = event;
    }

    /**
     * Gets the web event associated with a node
     * @return
     */
    public WebEvent getWebEvent() {
        return _event;
    }

    /**
     * Gets the image path.
     * @return
     */
    public String getNodeImage() {
        return _imagePath;
    }

    /**
     * Sets the image path associated with this node.
     * @param nodeImage
     */
    public void setNodeImage(String nodeImage) {
        _imagePath = nodeImage;
    }

    /**
     * Marks this node as multi selectable. The default is true.
     * @param multiSelect
     */
    public void setMultiSelect(boolean multiSelect) {
        _multi = multiSelect;
    }

    public boolean canMultiSelect() {
        return _multi;
    }

    /**
     * Sets whether an iframe should be used in the interactions between the
     * tree and the server.
     *
     * @param bool True if the tree should use iframes for interactions with
     * the server, false otherwise.
     */
    public void setUseIFrame(boolean bool) {
        // Any explicit call, even with false, overrides the leaf-based default from then on.
        _useIFrame = bool ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Returns whether an iframe should be used in the interactions between the
     * tree and the server.
     *
     * @return True if the tree should use iframes for interactions with
     * the server, false otherwise.
     */
    public boolean getUseIFrame() {
        if (_useIFrame == null) {
            // Without an explicit setting, only non-leaf nodes use an iframe.
            return !_leaf;
        } else {
            return _useIFrame;
        }
    }

    /**
     * Assigns an additional css class to this node.
     * @param cssClass
     */
    public void setCssClass(String cssClass) {
        _cssClass = cssClass;
    }

    /**
     * Return any specified additional css class to be applied to this node.
     * @return
     */
    public String getCssClass() {
        return _cssClass;
    }

    /**
     * Adds a child node. A null node is ignored.
     * @param childNode
     */
    public void addChild(TreeNode childNode) {
        if (childNode != null) {
            // The parent link is set on every add; adding one node to two parents leaves it in
            // both lists but pointing only at the last.
            childNode.setParent(this);
            _children.add(childNode);
        }
    }

    /**
     * Adds a child node.
     *
     * @param childIndex position in list to add the node at
     * @param childNode
     */
    public void addChild(int childIndex, TreeNode childNode) {
        if (childNode != null) {
            childNode.setParent(this);
            // An index outside 0 to the child count throws IndexOutOfBoundsException.
            _children.add(childIndex, childNode);
        }
    }

    // removes a node from the list of children
    public void removeChild(String childID) {
        TreeNode child;
        for (int i = 0; i < _children.size(); ++i) {
            if (_children.get(i) instanceof TreeNode) {
                child = (TreeNode) _children.get(i);
                // Only the first match is removed; a child with a null ID throws
                // NullPointerException here.
                if (child.getID().equals(childID)) {
                    _children.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Sorts the child list.
     */
    public void sortChildren() {
        // Uses compareTo, so children must all be TreeNodes with non-null display names or sorting
        // throws.
        Collections.sort(_children);
    }

    /**
     * Returns the child node at the specified location.
     * @param pos
     * @return
     */
    public TreeNode getChild(int pos) {
        return (TreeNode) _children.get(pos);
    }

    /**
     * Sets the parent reference.
     * @param parentNode
     */
    public void setParent(TreeNode parentNode) {
        _parent = parentNode;
    }

    /**
     * Gets the parent node.
     * @return
     */
    public TreeNode getParent() {
        return _parent;
    }

    /**
     * Gets the number of children owned by this node.
     * @return
     */
    public int getChildCount() {
        return _children.size();
    }

    /**
     * True if this node has child nodes.
     * @return
     */
    public boolean hasChildren() {
        return (_children.size() > 0) ? true : false;
    }

    /**
     * Used for sorting. Compares based on display name
     * @param o
     * @return
     */
    public int compareTo(Object o) {
        // Ordering is case-sensitive String order; a null display name on either side throws.
        return _displayName.compareTo(((TreeNode) o).getDisplayName());
    }

    /**
     * Set to true to designate this node as a part of the selected items
     * @param bool
     */
    public void setSelected(boolean bool) {
        _selected = bool;
    }

    /**
     * @return true if this node is part of the selected list
     */
    public boolean getSelected() {
        return _selected;
    }

    public boolean equals(Object rhs) {
        // Identity equality is kept, so two nodes with equal fields are still distinct, and
        // removeChild matches by ID instead.
        return super.equals(rhs);
    }

    public int hashCode() {
        return super.hashCode();
    }
}
