package com.ralrerix.web.objects;

/**
 * A cube (a representation of the real-time cube) which, as a display unit in
 * the unit tree, stores the information about the cube itself (data source) and
 * cube's status.
 */
public interface WebMDXCube extends WebMDXDisplayUnit {

	/**
	 * Get the cube type of this cube.
	 * 
	 * @return String representing the cube type
	 */
	public String getCubeType();

	/**
	 * determines if this is a cube that is defined directly against a database
	 * using free form SQL.
	 * 
	 * @return Boolean indicating if this is a query cube.
	 */
	public boolean isQueryCube();

	/**
	 * For free form SQL query cubes, provides access to the table
	 * representation of this query cube. Null is returned for non-query cubes.
	 * 
	 * @return WebTable A representation of the cube structure or
	 *         null for non-query cubes.
	 */
	public WebTable getTable();

	/**
	 * provides the physical cube's data source technical name
	 * 
	 * @return String the technical name of the PDS
	 */
	public String getTechnicalName();

	/**
	 * Get all available children of this display unit.
	 * 
	 * @return WebDisplayUnits display units
	 * @throws WebObjectsException
	 */
	public WebDisplayUnits getChildUnits() throws WebObjectsException;
}
