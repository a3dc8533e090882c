package com.ralrerix.web.transform;

import com.ralrerix.utils.config.ConfigurationElement;

/**
 * A Style is a thin object that refers to a StyleDefn by name. It also holds
 * all the actual parameters and transform parameters values. The style can be
 * applied to a given WebBean to get the final desired transform behaviour.
 * 
 * 
 */
public interface Style extends ConfigurationElement {

	/**
	 * The name is the key of the style within its catalog.
	 */
	public String getName();

	/**
	 * This method permits changing the name of the style. The new name must not
	 * be a duplicate of any other style name in the catalog.
	 * 
	 * @deprecated use setName(String) instead.
	 * 
	 * @param name
	 *            the name of the element, i.e. value of the <code>name</code>
	 *            attribute of the XML element representing this style
	 *            definition
	 * 
	 * @param preserveKeyRefs
	 *            this argument is not longer needed and must be set to false.
	 * @exception java.lang.IllegalArgumentException
	 *                if the name is missing, empty or the value is not unique.
	 */
	@Deprecated
	public void setName(String name, boolean preserveKeyRefs)
			throws IllegalArgumentException;

	/**
	 * This method permits changing the name of the style. The new name must not
	 * be a duplicate of any other style name in the catalog.
	 * 
	 * @param name
	 *            the name of the element, i.e. value of the <code>name</code>
	 *            attribute of the XML element representing this style
	 *            definition
	 * @exception java.lang.IllegalArgumentException
	 *                if the name is missing, empty or the value is not unique.
	 */
	public void setName(String name) throws IllegalArgumentException;

	/**
	 * The transform is referenced by name; getTransformDefn resolves it against the containing
	 * catalog.
	 */
	public String getTransformName();

	/**
	 * Setting the transform name is the supported way to change the transform, in place of the
	 * deprecated setTransformDefn.
	 */
	public void setTransformName(String transform_name);

	/**
	 * Get the description for this Style.
	 * 
	 * @return string containing the style description
	 */
	public String getDescription();

	/**
	 * Set the description for this Style.
	 * 
	 * @param description
	 *            the style description
	 */
	public void setDescription(String description);

	/**
	 * Return the TransformDefn associated with this style.
	 */
	public TransformDefn getTransformDefn();

	/**
	 * Set the TransformDefn associated with this style.
	 * 
	 * @param transformDefn
	 *            The TransformDefn to set
	 * @exception java.lang.IllegalArgumentException
	 *                if the parameter is null or is not found in the catalog
	 *                that contains this Style.
	 * @deprecated this method is not supported anymore.
	 * @see #setTransformName
	 */
	@Deprecated
	public void setTransformDefn(TransformDefn transformDefn)
			throws IllegalArgumentException;

	/**
	 * Return the actual parameters associated with this style.
	 */
	public ActualParameters getActualParams();

	/**
	 * Is this Style object ready to be applied to a WebBean. This value is true
	 * if its name, description, transform and transform parameters have been
	 * satisfied. This value is false if any of these values has not been
	 * supplied.
	 * 
	 * @return true if in a resolved state, false otherwise.
	 */
	public boolean isResolved();

	/**
	 * Is this Style object layout-aware? In other words, does this style have
	 * "layout-conditional" actual params and transform variable sets.
	 * 
	 * @return true if this style is aware of the layout in which it's being
	 *         used.
	 */
	public boolean isLayoutAware();

	/**
	 * return the layouts that this style 's params and variables are
	 * conditional to.
	 * 
	 * @return Layouts object
	 */
	public Layouts getLayouts();

	/**
	 * Checks if a Style is resolved, taking into consideration the layout of
	 * the page in which it will be used. For non-layout aware Styles, this
	 * method behaves exactly as isResolved()
	 * 
	 * @param context
	 *            the style request context
	 * @return true if the Transform*Defn* for this Style resolves the Style.
	 */
	public boolean isResolved(StyleRequestContext context);

} // END : public interface Style
