package com.ralrerix.web.objects;

/**
 * A catalog, which is a container of cubes and whose parent is a WebMDXSource.
 * 
 */
public interface WebMDXCatalog extends WebMDXDisplayUnit {

	/**
	 * @return catalog's name
	 */
	public String getName();

    /**
     * Gets the display name of the object.
     * 
     * @return string
     */
    public String getDisplayName();
	
	/**
	 * Gets the cube under this catalog at the given index.
	 * @param index
	 * @return the cube at the given index
	 * @throws WebObjectsException
	 */
	public WebMDXCube get(int index) throws WebObjectsException;
	
	/**
	 * Gets a WebDisplayUnits object that represents the list of retrieved cubes for this catalog. 
	 * @return the list of this catalog's cubes 
	 * @throws WebObjectsException
	 */
	public WebDisplayUnits getChildUnits() throws WebObjectsException;
	
	/**
	 * Gets the number of cubes under this catalog.
	 * @return the number of cubes under this catalog
	 * @throws WebObjectsException
	 */
	public int size() throws WebObjectsException;
	
	/**
	 * @return the parent of this catalog,WebMDXSource
	 */
	public WebMDXDisplayUnit getParent();
	
}
