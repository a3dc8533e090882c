package com.ralrerix.web.app.gui;

/**
 * SubscriptionPrintWidget is an interface for printing subscriptions
 */
@Deprecated
public interface SubscriptionPrintWidget extends SubscriptionFileWidget {
	/**
	 * Sets the print copies
	 * 
	 * @param copies
	 *            The print copies
	 */
	public void setPrintCopies(int copies);

	/**
	 * Gets the print copies
	 * 
	 * @return Print copies
	 */
	public int getPrintCopies();

	/**
	 * Sets the copies argument
	 * 
	 * @param copiesArg
	 *            The copies argument
	 */
	public void setCopiesArg(String copiesArg);

	/**
	 * Gets the copies argument
	 * 
	 * @return Name of the copies argument
	 */
	public String getCopiesArg();

	/**
	 * Sets the print range start designator (i.e., start page)
	 * 
	 * @param start
	 *            Range start
	 */
	public void setRangeStart(int start);

	/**
	 * Gets the print range start designator (i.e., start page)
	 * 
	 * @return Print range start
	 */
	public int getRangeStart();

	/**
	 * Sets the range start argument
	 * 
	 * @param rangeStartArg
	 *            The range start argument
	 */
	public void setRangeStartArg(String rangeStartArg);

	/**
	 * Gets the range start argument
	 * 
	 * @return The name of the range start argument
	 */
	public String getRangeStartArg();

	/**
	 * Sets the range end designator (i.e., end page)
	 * 
	 * @param end
	 *            The print range end 
	 */
	public void setRangeEnd(int end);

	/**
	 * Gets the range end designator (i.e., the end page)
	 * 
	 * @return Print range end
	 */
	public int getRangeEnd();

	/**
	 * Sets the range end argument
	 * 
	 * @param rangeEndArg
	 *            The range end argument
	 */
	public void setRangeEndArg(String rangeEndArg);

	/**
	 * Gets the range end argument
	 * 
	 * @return Name of the range end argument
	 */
	public String getRangeEndArg();

	/**
	 * Sets the "Print all" argument
	 * 
	 * @param rangeAllArg
	 *            The print all range argument
	 */
	public void setRangeAllArg(String rangeAllArg);

	/**
	 * Gets the "Print all" range argument
	 * 
	 * @return Print all range argument
	 */
	public String getRangeAllArg();

	/**
	 * Sets a flag that identifies the print options in the subscription page are for portrait or landscape
	 * 
	 * @param isPortrait
	 *            <code>true</code> for portrait options, <code>false</code> for landscape options
	 */
	public void setIsPortrait(boolean isPortrait);

	/**
	 * Gets a flag to identify portrait or landscape print options
	 * 
	 * @return <code>true</code> for portrait options, <code>false</code> for landscape options
	 */
	public boolean getIsPortrait();

	/**
	 * Sets the orientation argument (i.e., portrait or landscape)
	 * 
	 * @param portraitArg
	 *            The orientation argument
	 */
	public void setPortraitArg(String portraitArg);

	/**
	 * Gets the orientation argument (i.e., portrait or landscape)
	 * 
	 * @return Name of the orientation argument
	 */
	public String getPortraitArg();

	/**
	 * Sets the IsCollated flag for printing
	 * 
	 * @param isCollated
	 *            The IsCollated flag
	 */
	public void setIsCollated(boolean isCollated);

	/**
	 * Gets the IsCollated flag for printing
	 * 
	 * @return Is collated
	 */
	public boolean getIsCollated();

	/**
	 * Sets the collated argument
	 * @param collatedArg
	 *            The collated argument
	 */
	public void setCollatedArg(String collatedArg);
	
	/** 
	 * Sets whether or not to show the collate option. 
	 */
	public void showCollateOption(boolean show);

	/**
	 * Gets the collated argument
	 * 
	 * @return Name of collated argument
	 */
	public String getCollatedArg();
}
