package com.ralrerix.web.objects;

/**
 * WebGridWidths is an interface for a controlling grid column/row widths.
 * <p>
 *
 * You cannot instantiate a new WebGridWidth, you can only get a single instance of WebGridWidths
 * through WebGrid:getWebGridWidths(). You may set the default scenario for result widths:
 * <ul>
 * <li> Adaptive - need accroading contents to adjust the widths
 * <li> Standardized - need specifying standard widths
 * <li> Fixed - need specifying fixed result grid widths
 * </ul>
 * <p>
 *
 * By default, using adaptive column widths and auto row height.
 * You may reset according scenario through related setXXX(), and also reset grid width and header width.
 * <p>
 * You may set a column width for a target WebObjectInfo. The target must be attributes, attirbute forms or metrics.
 * Otherwise, an exception will be thrown.
 * <p>
 * You may set a fixed auto width for metrics headers and an extra auto-size header.
 * If the value is -1, it means that auto width, defult. Otherwise, you should set a fixed width.
 * When you enlarge a header, the header
 * will get enough width to present whole metrics information, horizontally.
 * <p>
 *
 * You may clear a single kind of width. For example, you whant to clear all the column widths for the attributes,
 * call clearWidth(EnumDSSXMLColumnClass.DssXmlColAttribute);
 * <p>
 *
 * You may also clear all kind of widths through clearAllWidths()
 * <p>
 *
 */
public interface WebGridWidths 
{


	/**
	 * returns the default column scenario for report
	 * @return int value for column scenario modes, possible values are:
	 * <ul>
	 * <li> <code>EnumWebColumnScenario.DssXmlWebColumnScenarioAdaptive</code>: adaptive widths
	 * <li> <code>EnumWebColumnScenario.DssXmlWebColumnScenarioFixed</code>: fixed widths, all columns are with same width
	 * <li> <code>EnumWebColumnScenario.DssXmlWebColumnScenarioStandardPGs</code>: standard column widths for office, Japanese, PGS project
	 * </ul>
	 * @throws WebObjectsException 
	 */
	public int getColumnScenario() throws WebObjectsException;
	
	/**
	 * Return the default and header width for the scenario of the later two. 
	 *  
	 */
	public int getDefaultHeaderWidth() throws WebObjectsException;

	/**
	 * Return the default and grid width for the scenario of the later two. 
	 *  
	 */
	public int getDefaultGridWidth() throws WebObjectsException;
	
	
	/**
	 * Sets the default column scenario for the entire report or grid. You may specify a scenario.
	 * @param sScenario WebColumnScenario
	 * 
	 * @throws IllegalArgumentException if an argument is illegal
	 */
	public void setColumnScenario(int sScenario)
			throws IllegalArgumentException;

	/**
	 * Sets the default column scenario for the entire report or grid. You may specify a scenario
	 * with the default header width and the slider grid width.
	 * @param sScenario WebColumnScenario
	 * 
	 * @param headerWidth the default header width
	 * 
	 * @param gridWidth the grid width 
	 * 
	 * @throws IllegalArgumentException if an argument is illegal
	 */
	public void setColumnScenario(int sScenario, int headerWidth, int gridWidth)
			throws IllegalArgumentException;
	

	/**
	 * return extra column width 
	 * @throws WebObjectsException
	 */
	public int getExtraWidth() throws WebObjectsException;

	/**
	 * Set extra width.
	 * @param width extra column width, if set -1, then is auto-size for the header.
	 * @throws WebObjectsException
	 */
	public void setExtraWidth(int width) throws WebObjectsException;

	/**
	 * returns the default row scenario for report
	 * @return int value for row scenario modes, possible values are:
	 * <ul>
	 * <li> <code>EnumWebRowScenario.DssXmlWebRowScenarioAdaptive</code>: adaptive row height
	 * <li> <code>EnumWebRowScenario.DssXmlWebRowScenarioFixed</code>: fixed row height for all the rows
	 * </ul>
	 * @throws WebObjectsException 
	 */
	public int getRowScenario() throws WebObjectsException;
	
	/**
	 * return row height
	 * @throws WebObjectsException 
	 */
	public int getRowHeight() throws WebObjectsException;
	
	/**
	 * Sets the default row scenario for the entire report or grid. Default one is auto height. You may set a fixe height for all the rows.
	 * @param sScenario WebRowScenario
	 * 
	 * @throws IllegalArgumentException if an argument is illegal
	 */
	public void setRowScenario(int sScenario)
			throws IllegalArgumentException;

	/**
	 * Sets the default row scenario for the entire report or grid. 
	 * If scenario equals EnumWebRowScenario.DssXmlWebRowScenarioFixed, you may specify
	 * the default row height.
	 * @param sScenario WebRowScenario
	 * @param rowHeight default row height for fixed WebRowScenario
	 * @throws IllegalArgumentException if an argument is illegal
	 */
	public void setRowScenario(int sScenario, int rowHeight)
			throws IllegalArgumentException;
	

	
	/**
	 * sets column width for specified web object
	 * @param width default column width for web object
	 * 
	 */
	public void setWidth(int width, WebObjectInfo target);


	/**
	 * sets column width for specified web object
	 * @param width column width for web object
	 * @param subtotal -1, from the top to bottom level; 0, value level, -N, from lowest level to higher level. 
	 * 		N is the index counting from the beginning of the subtotal posotions followed, for grouping, -1 is the top one, -2 is the one after
	 *		the top one... For metrics, this parameter is ignored.
	 * 
	 * 
	 */
	public void setWidth(int width, WebObjectInfo target, int subtotal); 

	/**
	 * sets column width for metric header 
	 * @param width column width for metric header
	 */	

	public void setMetricsHeaderWidth(int width);

	/**
	 * clear column widths for a specified column class 
	 * @throws WebObjectsException 
	 * @param columnClass, must be a valid value defined in com.ralrerix.webapi.EnumDSSXMLColumnClass
	 * 
	 * 
	 */
	public void clearWidth(int columnClass) throws WebObjectsException;
	

	/**
	 * clear all the column widths
	 * @throws WebObjectsException 
	 */
	public void clearAllWidths() throws WebObjectsException;

	/**
	 * @return the list of columns in the grid
	 * @throws WebObjectsException if an error occurs on the server while retrieving ordinals.
	 */
	public WebColumns getColumns() throws WebObjectsException;

	/**
	 * @param compact set to true to get the compacted columns
	 * @return the list of columns in the current grid instance
	 * @throws WebObjectsException if an error occurs on the server while retrieving ordinals.
	 */
	public WebColumns getColumns(boolean compact) throws WebObjectsException;

	/**
	 * As getColumns(compact); with forceBrowseMode the columns, when built by this call, are laid
	 * out as in browse mode.
	 */
	public WebColumns getColumns(boolean compact, boolean forceBrowseMode) throws WebObjectsException;
	



}
