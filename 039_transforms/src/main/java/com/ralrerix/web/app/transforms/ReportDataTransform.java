package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.transform.Transform;

import java.util.HashMap;

/**
 * Transforms that render report data need to implement this interface to describe the
 * rendering steps they follow.
 */
@Deprecated
public interface ReportDataTransform extends Transform
{
	/**
	 * Renders the report content.
	 * @param out a stream for report data
	 */
	void renderContent(MarkupOutput out, ReportBean data);
	
	/**
	 * Deliver the top portion of the HTML grid.
	 * @param out a stream for report data
	 */
	public void renderTop(MarkupOutput out, ReportBean data); 	
	
	/**
	 * Deliver the bottom portion of the HTML grid.
	 * @param out a stream for report data
	 */
	public void renderBottom(MarkupOutput out, ReportBean data);

	/**
	 * Deliver the left portion of the HTML grid.
	 * @param out a stream for report data
	 */
	public void renderLeft(MarkupOutput out, ReportBean data);	

	/**
	 * Deliver the right portion of the HTML grid.
	 * @param out a stream for report data
	 */
	public void renderRight(MarkupOutput out, ReportBean data);

	/**
	 * Deliver the center of the HTML grid
	 * @param out a stream for report data
	 */
	public void renderCenter(MarkupOutput out, ReportBean data);

	/**
	 * Deliver the empty case of the HTML grid
	 * @param out a stream for report data
	 */
	public void renderEmptyCase(MarkupOutput out, ReportBean data);	
	
	/**
	 * Render layout of the grid - left and right panes and top and bottom.
	 * @param out a stream for report data
	 * @param data
	 */
	public void renderLayout(MarkupOutput out, ReportBean data);
	
	/**
	 * Render the data of the grid.
	 * @param out a stream for report data
	 * @param data
	 */
	public void renderData(MarkupOutput out, ReportBean data);
	
	/**
	 * Returns the map holding per-render state shared across the render steps.
	 */
	public HashMap getTransformContext();
	
}
