package com.ralrerix.web.transform;

import com.ralrerix.utils.config.ConfigurationElement;
import com.ralrerix.web.tags.LayoutTag;

/**
 * <p>Interface for objects encapsulating XPath information. These objects are generally contained within Rule objects.
 * Each object of this type will have both an XPath and a layout associated with it.</p>
 * <p>When the XPath is matched, this information will be used to retrieve a transformation stylesheet,
 * or layout, with which to transform the given XML document.</p>
 * <ul><li>The XPath for this element is accessible through the methods
 * <span style="font-family:monospace;">getValue</span> and
 * <span style="font-family:monospace;">setValue</span>,
 * inherited from the ConfigurationElement interface.</li>
 * <li>The name of the associated LayoutSourceDefn may be accessed (through the method getLayoutSourceName)
 * or set (through the method setLayoutSourceName).</li>
 * <li>The name of the associated layout may be accessed (through the method getLayoutLocator)
 * or set (through the method setLayoutLocator).</li>
 * <li>For easy access to the corresponding LayoutSourceDefn object, call the method
 * <span style="font-family:monospace;">getLayoutSourceDefn</span>.</li>
 * <li>To instantiate the LayoutSource and retrieve the LayoutTag definition for this Layout,
 * call the method getLayoutDefinition.</li>
 * </ul>
 * <p>This element also has an order attribute.
 * When this info is written to an output file, it is useful to know how it was read in, 
 * so order information is maintained.</p>
 */
public interface Layout extends ConfigurationElement {
    /** Returns the name of the layout file to be used with the associated xpath.
     * 
     * @return The name of the layout file to be used with the associated xpath.
     */
    public String getLayoutLocator();

    /** Sets the name of the layout file to be used with the associated xpath.
     * 
     * @param ruleLayoutName The name of the layout file to be used with the associated xpath.
     */
    public void setLayoutLocator(String ruleLayoutName);

    /** Returns the name of the LayoutSource associated with this layout.
     * 
     * @return The name of the LayoutSource associated with this layout.
     */
    public String getLayoutSourceName();

    /** Sets the name of the LayoutSource associated with this layout.
     * 
     * @param sourceName The name of the LayoutSource associated with this layout.
     */
    public void setLayoutSourceName(String sourceName);

    /**
     * <p>Gets the LayoutSourceDefn associated with this AbstractLayout object. A LayoutSourceDefn is a
     * configuration item defining how the configuration information will be retrieved.
     * The layout source information is used to retrieve parameters for obtaining
     * a layout.</p>
     * <p>The definition is looked up by its name.  The name must also be unique,
     * or the LayoutSourceDefn returned may not be the one intended.</p>
     * 
     * @return The LayoutSourceDefn associated with this AbstractLayout object
     */
    public LayoutSourceDefn getLayoutSourceDefn();

    /**
     * This method is deprecated.
     * <p>Sets the LayoutSourceDefn associated with this AbstractLayout object.  This method sets the name of the
     * LayoutSourceDefn and caches the given reference.</p>
     * 
     * @param sourceDefn The LayoutSourceDefn associated with this AbstractLayout object
     */
    @Deprecated
	public void setLayoutSourceDefn(LayoutSourceDefn sourceDefn);

    /**
     * <p>Gets the order/position of this Layout object within its parent. It doesn't generally make sense for this object to be out of order.
     * For general XML documents, siblings that appear out of order aren't semantically different from those that are in order.
     * For style catalogs in particular, DTD's tend to define the elements in the document as a set, an either or set, or unbounded mix of elements.
     * Therefore, when reading the configuration file, nodes are put in a Map and the child elemets, as wrapped Java objects.</p>
     * <p>As a result, when writing out data, if elements keep their position in a list, they won't appear in the same order
     * in which they appeared in the XML file.  If the tags have a different order in the configuration file written out than what was read in
     * then warnings can appear in the log, and the tags may cause a parsing error.</p>
     * <p>This method is deprecated.</p>
     * 
     * @return The order/position of this Layout object within its parent
     * @deprecated
     */
    @Deprecated
	public int getOrder();

    /**
     * <p>Sets the order/position of this Layout object within its parent. It doesn't generally make sense for this object to be out of order.
     * For general XML documents, siblings that appear out of order aren't semantically different from those that are in order.
     * For style catalogs in particular, DTD's tend to define the elements in the document as a set, an either or set, or unbounded mix of elements.
     * Therefore, when reading the configuration file, nodes are put in a Map and the child elemets, as wrapped Java objects.</p>
     * <p>As a result, when writing out data, if elements keep their position in a list, they won't appear in the same order
     * in which they appeared in the XML file.  If the tags have a different order in the configuration file written out than what was read in
     * then warnings can appear in the log, and the tags may cause a parsing error.</p>
     * <p>This method is deprecated.</p>
     * 
     * @param order The order/position of this Layout object within its parent
     * @deprecated
     */
    @Deprecated
	public void setOrder(int order);

    /**
     * Instantiates the layout source to retrieve the actual layout definition.
     * 
     * @param parser The LayoutParser to use to parse the layout
     * 
     * @return The parsed LayoutTag definition.
     * 
     * @throws WebTransformException if the definition can't be retrieved.
     */
    public LayoutTag getLayoutDefinition(LayoutParser parser) throws WebTransformException;
}
