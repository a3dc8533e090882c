/*
 * Declares a formatting toolbar's target (an id, axis, position, unit and level), plus fill, line
 * and font colors and gradient info, all passed as strings.
 */
package com.ralrerix.web.app.beans;

/**
 * @see com.ralrerix.web.app.beans.ToolbarBean
 */
public interface FormatToolbarBean extends ToolbarBean{
	
	/**
	 * Id, axis and level each have a grid-named and an object-named pair of accessors; position
	 * and unit have only the grid-named ones.
	 */
	public void setTargetGridId(String targetGridId);
	public void setTargetObjectId(String targetGridId);
	
	public void setTargetGridAxis(String targetGridAxis);
	public void setTargetObjectAxis(String targetGridAxis);
	
	public void setTargetGridPosition(String targetGridPosition);
	public void setTargetGridUnit( String targetUnit );
	
	public void setTargetGridLevel(String targetLevel);
	public void setTargetObjectLevel(String targetLevel);
	
	public void setFillColor(String fillColor);
	public void setLineColor(String lineColot);
	public void setFontColor(String fontColor);
	public void setGradientInfo(String gradientInfo);
	
	public String getTargetGridId();
	public String getTargetObjectId();
	
	public String getTargetGridAxis();
	public String getTargetObjectAxis();
	
	public String getTargetGridPosition();
	public String getTargetGridUnit();
	
	public String getTargetGridLevel();
	public String getTargetObjectLevel();
	
	public String getFillColor();
	public String getGradientInfo();
	public String getLineColor();
	public String getFontColor();

}
