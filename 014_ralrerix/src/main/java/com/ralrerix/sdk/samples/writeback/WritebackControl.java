package com.ralrerix.sdk.samples.writeback;

import com.ralrerix.web.objects.WebRowValue;

import java.util.ArrayList;

/**
 * This interface must be implemented in order to have a writeback control. A writeback control is represented by a
 * single metric in the writeback info being displayed on the report grid as a text box, dropdown list etc.
 */
public interface WritebackControl {

	/**
	 * Constant indicating the control should be displayed like a button 
	 */
	static final int ENUM_WRITEBACK_DISPLAY_STYLE_BUTTON = 1;
	
	/**
	 * Constant indicating the control should be displayed like a text box 
	 */
	static final int ENUM_WRITEBACK_DISPLAY_STYLE_TEXTBOX = 2;
	
	/**
	 * Constant indicating the control should be displayed like a dropdown list 
	 */
	static final int ENUM_WRITEBACK_DISPLAY_STYLE_DROPDOWN = 3;
	
	
	/**
	 * @param point
	 *            The writeback point from which the axis vectors can be derived.
	 * @param metric
	 *            The WritebackMetricInfo object containing the writeback metric info of the metric for which this
	 *            control is being generated. Use this object to retrieve properties you need to generate the html
	 * @return valid html. the type of html it generates is up to the implementation class.
	 */
	public String generateHtml(WebRowValue point, WritebackMetricInfo metric);

	/**
	 * @return The type of control. The values here will be one of the static constants beginning with ENUM_ that
	 *         describe the different types of controls
	 */
	public int getType();

	/**
	 * @return The name of the control. Not used by the template, used merely for display purposes on the admin page
	 */
	public String getName();

	/**
	 * @return The properties that can be specified by this control. The collections items are of type Property
	 */
	public ArrayList getProperties();

}
