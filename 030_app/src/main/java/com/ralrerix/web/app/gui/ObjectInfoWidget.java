package com.ralrerix.web.app.gui;

import com.ralrerix.web.objects.WebObjectInfo;

/**
 * ObjectInfoWidget provides a light-weight method to
 * display information about a particular object such as a report,
 * folder, or prompt.  The widget can be used for fields such as name,
 * description, and modification time and has properties to set which
 * of the fields should be displayed.
 */
public interface ObjectInfoWidget extends GuiElement {

	public final static int FIELD_ICON        = 0x0001;
	public final static int FIELD_NAME        = 0x0002;
	public final static int FIELD_DESCRIPTION = 0x0004;
	public final static int FIELD_MODIFIED    = 0x0010;
	public final static int FIELD_OWNER        = 0x0020;

	public final static int LEVEL_ALL         = 0xFFFF;

	/**
	 * <code>setLevel</code> sets the fields of the object that will be
	 * used in the display.  The bit-wise OR of the fields determines
	 * which fields will be used.
	 */
	public void setLevel(int level);

	/**
	 * <code>getLevel</code> returns the level setting
	 */
	public int getLevel();

	/**
	 * <code>setObjectInfo</code> sets the object to be used in the display
	 */
	public void setObjectInfo(WebObjectInfo info);

	/**
	 * <code>getObjectInfo</code> returns the object to be used in the display 
	 */
	public WebObjectInfo getObjectInfo();

	/**
	 * <code>setGraphImage</code> sets the image to be displayed for a graph report
	 */    
	@Deprecated
	public void setGraphImage(String img);

	/**
	 * <code>getGraphImage</code> retrieves the image to be displayed for a graph report
	 */    
	@Deprecated
	public String getGraphImage();

	/**
	 * <code>setGridImage</code> sets the image to be displayed for a non-graph report
	 */    
	@Deprecated
	public void setGridImage(String img);

	/**
	 * <code>getGridImage</code> retrieves the image to be displayed for a non-graph report
	 */    
	@Deprecated
	public String getGridImage();

	/**
	 * <code>setDatamartImage</code> sets the image to be displayed for a datamart report
	 */    
	@Deprecated
	public void setDatamartImage(String img);

	/**
	 * <code>getDatamartImage</code> retrieves the image to be displayed for a datamart report
	 */    
	@Deprecated
	public String getDatamartImage();

	/**
	 * <code>setDocumentImage</code> sets the image to be displayed for a document
	 */    
	@Deprecated
	public void setDocumentImage(String img);

	/**
	 * <code>getDocumentImage</code> retrieves the image to be displayed for a document
	 */    
	@Deprecated
	public String getDocumentImage();

	/**
	 * <code>setRwDocumentImage</code> sets the image to be displayed for a RWD
	 */    
	@Deprecated
	public void setRwDocumentImage(String img);

	/**
	 * <code>getRwDocumentImage</code> retrieves the image to be displayed for a RWD
	 */    
	@Deprecated
	public String getRwDocumentImage();

	/**
	 * <code>setCssPrefix</code> sets the CSS prefix for styling
	 */    
	public void setCssPrefix(String cssPrefix);

	/**
	 * <code>getCssPrefix</code> retrieves the CSS prefix for styling
	 */    
	public String getCssPrefix();
}
