package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;

/**
 * This class is for listing and editing file addresses
 */
public class AddressListFileTransform extends AddressListTransform {
	
	// The class name
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AddressListFileTransform";

	/**
	 * @return getDescription - The transform description
	 */
	@Override
	public String getDescription() {
		return "This transform is used to list and edit Narrowcast File Addresses";
	}

	/**
	 * transformForRequestInError of Transform interface.
	 * 
	 * @param res	MarkupOutput
	 */
	@Override
	public void transformForRequestInError(MarkupOutput res) {		
		// The final true argument is passed through to displayError together with the
		// file-specific error descriptor.
		displayError(res,CLASS_NAME,"transformForRequestInError",null,getDescriptor(3105),getDescriptor(456),true);
	}

	/**
	 * 
	 * @return		The title of the page
	 */
	@Override
	public String getTitle() {
		return  getDescriptor(3128);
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

		// Only column 2 gets a file-specific header text; all other columns use the parent layout.
		switch (column) {
			case 2:
				res.append("<TD ALIGN=LEFT VALIGN=MIDDLE");
				res.append(cssTableHeader);
				res.append(">");
				res.append(getDescriptor(3129));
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

		// An empty file-address list shows the shared empty-address markup rather than a
		// list-specific one.
		renderEmptyAddress(res);
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderEmtpyList");
	}
}
