package com.ralrerix.web.objects;

import com.ralrerix.utils.serialization.Persistable;

import java.util.List;

/**
 * The path a user browses down a dimension: the attributes of the dimension visited in turn, each
 * with the elements chosen in it. The elements of the next attribute are those that go with the
 * elements chosen along the path.
 */
public interface WebBrowsePath extends Persistable {

    /**
     * @return the dimension browsed, or null
     */
    public WebDimension getDimension();

    /**
     * Sets the dimension browsed; the path starts again, empty.
     * @param dimension the dimension
     */
    public void setDimension(WebDimension dimension);

    /**
     * @return the attributes of the path, as {@link WebBrowseHierarchyItem} objects, in the order
     *         they were visited; the list is the path's own
     */
    public List getBrowseHierarchyItems();

    /**
     * Adds an attribute at the end of the path.
     * @param attributeID the ID of the attribute
     * @return the new item of the path
     */
    public WebBrowseHierarchyItem add(String attributeID);

    /**
     * Chooses an element of an attribute of the path; the attribute is added at the end of the
     * path when it is not on it yet.
     * @param elementID the ID of the element
     * @param elementName the display name of the element, may be empty
     * @param attributeID the ID of the element's attribute
     */
    public void addElement(String elementID, String elementName, String attributeID);

    /**
     * Empties the path.
     */
    public void clear();

    /**
     * @return the elements chosen along the path, as the server takes them when it lists elements
     *         ("&lt;es&gt;&lt;e ei="..."/&gt;...&lt;/es&gt;"), or an empty string when none is chosen
     */
    public String getBrowsePathXML();

    /**
     * Adds to the expression, for each attribute of the path with elements chosen, the
     * qualification "attribute in these elements".
     * @param expression the expression of a filter
     */
    public void addToFilter(WebExpression expression);
}
