package com.ralrerix.web.transform;

import com.ralrerix.utils.config.ConfigurationElement;
import com.ralrerix.utils.config.ConfigurationFile;

/**
 * Represents a parsed stylecatalog.xml file.
 *
 */
public interface StyleCatalog 
extends ConfigurationElement, ConfigurationFile {
	
	/**
	 * Get the filename of this style catalog
	 * @return The filename and folder path of this style catalog
	 */
	public String getFileName();

	/**
	 * Set the filename of this style catalog
	 * @param newFileName The filename and folder path to save this style catalog as.
	 */
	public void setFileName(String newFileName);

	/**
	 * Get the name of this style catalog
	 */
    public String getName();
    
    /**
     * Name, description and the collections below describe the whole catalog.
     */
    public void setName(String name);
    public String getDescription();
    public void setDescription(String description);
    
    public Styles getStyles();
    public TransformDefns getTransformDefns();
    public BeanDefns getBeanDefns();
    /**
     * Returns the bean definition paired with the given transform definition.
     */
    public BeanDefn getBeanDefn(TransformDefn transformDefn);
	
	/**
	 * Check if the underlying xml has changed since it was read or last saved.
     * @return true if the underlying xml has changed
	 */
    public boolean hasChanged();
	
	/**
	 * Saves the style catalog
	 * @throws WebTransformException
	 */
	public void save() throws WebTransformException;

	/**
	 * Set's the filename of this StyleCatalog and then saves it to that filename.
	 * @param newFileName
	 * @param overwrite
	 * @return
	 * @throws WebTransformException
	 * @throws IllegalArgumentException
	 */
	public StyleCatalog saveAs(String newFileName,
									boolean overwrite)
									throws WebTransformException,
											IllegalArgumentException;
	
	/**
	 * Get a list of TransformDefns that operate on the given bean and have the requested Trigger Point.
	 * 
	 * @param beanClassName The fully qualified classname of the WebBean.
	 * @param triggerPoint The trigger point to match.
	 * @return A collection of TransformDefn.  An empty collection if no TransformDefns apply to
	 *          the given WebBean and Trigger Point.
	 */
	public TransformDefns listTransformDefns(String beanClassName, int triggerPoint) throws IllegalArgumentException;
	
	/**
	 * Get a list of styles whose associated TransformDefn operate on the given bean and have the requested Trigger Point.
	 * 
	 * @param beanClassName The fully qualified classname of the WebBean.
	 * @param triggerPoint The trigger point to match.
	 * @return A collection of StyleDefn.  An empty collection if no StyleDefn apply to
	 *          the given WebBean and Trigger Point.
	 */
	public Styles listStylesForBean(String beanClassName, int triggerPoint) throws IllegalArgumentException;
	
	
	/**
	 * Get a list of styles that use the given TransformDefn as their implementing transform and have the requested Trigger Point.
	 * 
	 * @param transformDefn The definition of the transform you want a list of styles for.
	 * @param triggerPoint The trigger point to match.
	 * @return A collection of StyleDefn.  An empty collection if no StyleDefn apply to
	 *          the given TransformDefn and Trigger Point.
	 */
	public Styles listStyles(TransformDefn transformDefn, int triggerPoint) throws IllegalArgumentException;
	

	/**
     * Deletes the transformDefn from the style catalog.
	 * 
	 * @param transformDefn The transformDefn to be removed from the style catalog.  On exiting from this
	 * function, transform will no longer be tracked by the style catalog.
     * @param deleteStyles Indicates whether styles using this transformDefn should be deleted
	 * @throws IllegalArgumentException On illegal operations such as removing a transformDefn that does not
	 * belong to the style catalog 
	 */
	public void deleteTransformDefnFromStyles(TransformDefn transformDefn, boolean deleteStyles) throws IllegalArgumentException;
	
	/**
	 * Gets a Transform instance for the given style.
	 * @see #getTransformByStyle(String, StyleRequestContext)
     * 
	 * @param styleName The name of the style in the catalog to get the transform for.
	 * @return The instance of the Transform implementation
	 * @throws WebTransformException if something goes wrong with instantiating and initting the transform.
	 * @throws IllegalArgumentException if styleName is null or doesn't identify a style in the style catalog.
	 */
	public Transform getTransformByStyle(String styleName) throws WebTransformException, IllegalArgumentException;
	
	/**
     * Gets a Transform instance for the given style using the given mapping request context
	 * @param styleName The name of the style in the catalog to get the transform for.
     * @param mapperEnv Conditions associated with this request, i.e., component, preferences context.
	 * @return The instance of the Transform implementation
	 * @throws WebTransformException if something goes wrong with instantiating and initting the transform.
	 * @throws IllegalArgumentException if styleName is null or doesn't identify a style in the style catalog.
	 */
    public Transform getTransformByStyle(String styleName, StyleRequestContext mapperEnv) throws WebTransformException, IllegalArgumentException;

	/**
     * Gets the list of layout source definitions represented by the style catalog
     * @return LayoutSourceDefns object
     */
	public LayoutSourceDefns getLayoutSourceDefns();
	
    /**
     * Gets the list of layout parser definitions represented by the style catalog
     * @return LayoutParserDefns object
     */
	public LayoutParserDefns getLayoutParserDefns();
	
	/**
	 * Reset the style catalog into its default state but not save it.
	 * @throws WebTransformException Should we ever happen upon an issue resetting
	 * the style catalog.
	 */
    public void reset() throws WebTransformException;
    
    /**
     * @return The version of the style catalog as a <code>String</code>.
     */
    public String getVersion();

    
    /**
     * Gets the sourcelookup with the given name
     * @param name The name of the SourceLookup to retrieve
     * @return the SourceLookup if it is a recognized name, otherwise null.
     */
    public SourceLookup getSourceLookup(String name);
    
    /**
     * Sets a new SourceLookup object for the given location name
     * @param name The name of the SourceLookup to set
     * @param lookup The sourcelookup to use (or null to turn it off)
     */
    public void setSourceLookup(String name, SourceLookup lookup);
    
    /**
     * Get the StyleMap collection for the StyleCatalog
     * @return StyleMaps
     */
    public StyleMaps getStyleMaps();
    
    /**
     * Get the Definitions of the MapperDefns for the StyleCatalog
     * @return MapperDefns
     */
    public MapperDefns getMapperDefns();
}
