package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;

/**
 * This class is for listing and editing print addresses
 */
public class AddressListPrintTransform extends AddressListTransform {
	
	// The class name
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AddressListPrintTransform";

	/**
	 * @return getDescription - The transform description
	 */
	@Override
	public String getDescription() {
		return "This transform is used to list and edit Narrowcast Print Addresses";
	}

	/**
	 * transformForRequestInError of Transform interface.
	 * 
	 * @param res	MarkupOutput
	 */
	@Override
	public void transformForRequestInError(MarkupOutput res) {
		// Same error display as the file list, with a print-specific descriptor.
		displayError(res,CLASS_NAME,"transformForRequestInError",null,getDescriptor(3106),getDescriptor(456),true);
	}

	/**
	 * 
	 * @return		The title of the page
	 */
	@Override
	public String getTitle() {
		return  getDescriptor(3147);
	}

	/**
	 * renderHeader
	 *
	 * @param res MarkupOutput
	 * @param column int
	 */
	@Override
	public void renderHeader(MarkupOutput res, int column) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderHeader", new Object[] {res, String.valueOf(column)});

		// Only column 2 gets a print-specific header text; every other column keeps the parent
		// header.
		switch (column) {
			case 2:
				res.append("<TD ALIGN=LEFT VALIGN=MIDDLE");
				res.append(cssTableHeader);
				res.append(">");
				res.append(getDescriptor(3130));
				res.append("</TD>\n");
				break;
			default:
				super.renderHeader(res, column);
				break;
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderHeader");
	}
	
	/**
	 * renderEmtpyList
	 *
	 * @param res MarkupOutput
	 */
	@Override
	public void renderEmtpyList(MarkupOutput res) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderEmtpyList", new Object[] {res});

		// An empty print-address list reuses the shared empty-address markup.
		renderEmptyAddress(res);
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderEmtpyList");
	}
}
