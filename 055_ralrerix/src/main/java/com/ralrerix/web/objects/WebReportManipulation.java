package com.ralrerix.web.objects;

/**
 * Manipulation of an existing report instance; changes to properties, graph properties and metrics
 * accumulate here and reach the server only through applyChanges.
 */
public interface WebReportManipulation
{
	
	public boolean getAcceptSQLManipulation();
	
	
	public void setAcceptSQLManipulation( boolean acceptSQLManipulation );
	
	
	public boolean getAcceptPartialResults();
	
	
	public void setAcceptPartialResults( boolean acceptPartialResults );
	
	
	public int getExecutionFlags();
	
	
	public void setExecutionFlags( int executionFlags );
	
	
	public int getResultFlags();
	
	
	public void setResultFlags( int resultFlags );
	
	
	public WebProperties getReportProperties();
	
	
	public WebGraphProperties getGraphProperties();
	
	
	/**
	 * Reports whether pending changes exist that applyChanges would send.
	 */
	public boolean isInstanceModified() throws WebObjectsException;
	
	
	/**
	 * Sends the accumulated changes and returns the resulting report instance.
	 */
	public WebReportInstance applyChanges() throws WebObjectsException, WebReportValidationException;
	
	
	/**
	 * Returns the pending changes as XML, the same form that applyChanges(String) accepts.
	 */
	public String getDeltaXML() throws WebObjectsException;
	
	
	public WebReportInstance applyChanges( String deltaXML ) throws WebObjectsException, WebReportValidationException;
	
	
	/**
	 * Tells whether applying the pending changes produces a new instance rather than updating the
	 * current one.
	 */
	public boolean requiresNewInstance() throws WebObjectsException;
	
	
	public int getManipulationType();
	
	
	public int getValidationLevel();
	
	
	/**
	 * The returned metric is not on the report until it is passed to addPercentToTotalMetric.
	 */
	public WebPercentToTotalMetric getNewPercentToTotalMetric(WebMetric metric) throws IllegalArgumentException, WebObjectsException;
	
	
	/**
	 * The returned metric is not on the report until it is passed to addRankMetric.
	 */
	public WebRankMetric getNewRankMetric(WebMetric metric) throws IllegalArgumentException, WebObjectsException;
	
	
	/**
	 * The returned metric is not on the report until it is passed to addTransformationMetric.
	 */
	public WebTransformationMetric getNewTransformationMetric( WebMetric metric, WebObjectInfo templateObject ) throws IllegalArgumentException, WebObjectsException;
	

	
	public WebReportInstance addDerivedMetric( String name, int position ) throws WebObjectsException, WebReportValidationException;
	
	
	public WebReportInstance addDerivedMetric(String name, int position, String formulaXML) throws WebObjectsException, WebReportValidationException;
	
	
	public WebReportInstance convertIntoDerivedMetric(WebMetric metric) throws IllegalArgumentException, WebObjectsException, WebReportValidationException;
	
	
	public WebReportInstance addPercentToTotalMetric( WebPercentToTotalMetric metric ) throws IllegalArgumentException, WebObjectsException, WebReportValidationException;
	
	
	public WebReportInstance addRankMetric( WebRankMetric metric ) throws IllegalArgumentException, WebObjectsException, WebReportValidationException;

	
	public WebReportInstance addTransformationMetric( WebTransformationMetric metric ) throws IllegalArgumentException, WebObjectsException, WebReportValidationException;
	
	
	public WebReportInstance applyStyleByName( String styleName ) throws IllegalArgumentException, WebObjectsException, WebReportValidationException;
	
	
	public WebReportInstance applyStyleByID( String styleID ) throws IllegalArgumentException, WebObjectsException, WebReportValidationException;
	
	
	public WebReportInstance showAllThresholds( boolean bShowAllThresholds ) throws WebObjectsException, WebReportValidationException;
	
	
	public WebReportInstance showAllThresholds( boolean bShowAllThresholds, WebMetric metric ) throws IllegalArgumentException, WebObjectsException, WebReportValidationException;
	
	
	public WebResultWindow getResultWindow();
	
	
	/**
	 * Discards pending changes and returns the instance without them.
	 */
	public WebReportInstance resetChanges();
}
