package com.ralrerix.web.objects;

/**
 * This class makes up the view media properties, including available modes and default view.
 */
public interface WebViewMediaSettings {
	/**
	 * Returns the available modes for this view
	 * @return  An integer that indicates modes available for the view
	 */
	public int getAvailableModes();

	/**
	 * Sets the available modes for this view
	 * <p>
	 * Available modes are a superset of the default mode.  Calling this API with a mode that 
	 * does not have the default mode in it will automatically set the default mode to be 
	 * the first of the given modes.
	 * 
	 * @param modes
	 */
	public void setAvailableModes(int modes);
	
	/**
	 * Returns the default mode for this view
	 * @return  An integer to indicate the default view
	 */
	public int getDefaultMode();

	/**
	 * Sets the default mode for this view
	 * Default modes are a subset of the available modes.  Calling this API with a mode that 
	 * is not available will automatically add that mode to the list of available modes.
	 * @param mode
	 */	
	public void setDefaultMode(int mode);

	
	/**
	 * Return whether or not this property is at default
	 * @return
	 */
	public boolean isDefault();
}
