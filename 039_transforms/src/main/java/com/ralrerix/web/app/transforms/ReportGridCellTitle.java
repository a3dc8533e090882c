package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebSubTitle;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTitle;

import java.util.HashMap;

/**
 * Defines objects which will render themselves as row or column titles
 * 
 * 
 */

public interface ReportGridCellTitle extends ReportGridDisplayCell {
	
	/**
	 * Initialize cell with a template unit
	 * @param transformContext context of the transform creating this cell
	 * @param templateUnit template unit used to initialize cell
	 */
	public void init (TransformContext transformContext, WebTemplateUnit templateUnit);

	/**
	 * Initialize cell with a grid title
	 * @param transformContext context of the transform creating this cell
	 * @param webTitle title used to initialize cell
	 */
	public void init (TransformContext transformContext, WebTitle webTitle);
	
	/**
     * @deprecated Use init(TransformContext, WebTemplateUnit)
     */
	@Deprecated
	public void init (WebComponent wc, WebTemplateUnit templateUnit, HashMap properties);
	
	/**
     * @deprecated Use init(TransformContext, WebTitle)
     */
	@Deprecated
	public void init (WebComponent wc, WebTitle webTitle, HashMap properties);

    /**
     * Get the subtitle for this cell
     *
     * @return the subtitle
     */
    public WebSubTitle getSubTitle();

    /**
     * Set the subtitle for this cell
     *
     * @param subTitle
     */
    public void setSubTitle(WebSubTitle subTitle);

	/**
     * Return the index of the subtitle to display
     *
     * @return the index of the subtitle to display
     */
    public int getSubtitleIndex();

    /**
     * Set the index of the subtitle to display
     *
     * @param subtitleIndex subtitle index
     */
    public void setSubTitleIndex(int subtitleIndex);

    /**
     * Return the backing WebTemplateUnit for this cell
     *
     * @return backing WebTemplateUnit for this cell
     */
    public WebTemplateUnit getWebTemplateUnit();

    /**
     * Return the backing WebTitle for this cell
     *
     * @return backing WebTitle for this cell
     */
    public WebTitle getWebTitle();
    
    /**
     * Indicates if it is possible to create a report shortcut metric from this
     * title.
     * 
     * @return true if the shortcut metric can be added
     */
    public boolean canAddShortcutMetric(int verticalOrientation);
    
    /**
     * Returns the event to use when adding a new shortcut metric
     * @return the event to use when adding a new shortcut metric
     */
    public WebEvent getAddShortcutMetricEvent(int verticalOrientation);
	
}
