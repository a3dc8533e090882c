package com.ralrerix.web.app.beans;

/**
 * Bean used for DrillEditors
 *
 */
public interface DrillEditorBean extends ReportFrameElement {

	/**
	 * If the DrillEditor has more than just the base drilling options to
	 * choose from, it is said to be an <b>Advanced </b> Drill Editor.
	 *
	 * This method sets whether this DrillEditor is an advanced, or traditional
	 * style.
	 *
	 * @param isAdvancedDrillEditor
	 */
	public void setAdvancedDrillEditor(boolean isAdvancedDrillEditor);

	/**
	 * If the DrillEditor has more than just the base drilling options to
	 * choose from, it is said to be an <b>Advanced </b> Drill Editor.
	 *
	 * This method returns whether this DrillEditor is an advanced, or
	 * traditional style.
	 *
	 * @return isAdvanced true if DrillEditor is advanced
	 */
	public boolean getAdvancedDrillEditor();

	/**
	 * This method sets the vertical/horizontal axis which all element names are
	 * displayed on, if present. This parameter is required for both Advanced
	 * and Traditional drilling.
	 *
	 * @param axis
	 */
	public void setAdvancedDrillTitleAxis(int axis);

	/**
	 * This method returns the vertical/horizontal axis which all element names
	 * are displayed on, if present.
	 *
	 * @return axis
	 */
	public int getAdvancedDrillTitleAxis();

	/**
	 * This method sets the metric that all dimensional elements should be
	 * compared against, if present. This parameter is required for both Advanced
	 * and Traditional drilling.
	 *
	 * @param position
	 */
	public void setAdvancedDrillTitlePosition(int position);

	/**
	 * This method returns the metric that all dimensional elements should be
	 * compared against, if present.
	 *
	 * @return position
	 */
	public int getAdvancedDrillTitlePosition();

	/**
	 * This method sets the selected dimension.
	 *
	 * @param dimensionID
	 */
	public void setSelectedDrillDimension(String dimensionID);

	/**
	 * This method returns the selected dimension.
	 *
	 * @return dimensionID
	 */
	public String getSelectedDrillDimension();

	/**
	 * This method sets the value of the metric by which drilling elements or
	 * metrics are retained, if present. This parameter is required for both
	 * Advanced and Traditional drilling.
	 */
	public void setDrillRetainThresholds(String metricID);

	/**
	 * This method returns the value of the metric by which drilling elements or
	 * metrics are retained, if present.
	 *
	 * @return metricID
	 */
	public String getDrillRetainThresholds();

	/**
	 * This method sets the ID of the element used in retaining drilling for
	 * advanced drilling, if present. A list of available elements can be
	 * retrieved through an AvailableAdvancedDrillElements child element. This
	 * parameter is required for Advanced drilling.
	 *
	 */
	public void setDrillRetainParent(String parentID);

	/**
	 * This method returns the ID of the element used in retaining drilling for
	 * advanced drilling, if present.
	 *
	 * @return the parent element of this drilling.
	 */
	public String getDrillRetainParent();

	/**
	 * This method allows clients to set whether or not the document generator
	 * should remove deleted drilling items for traditional drilling. This
	 * parameter is supported only by the traditional DrillEditor.
	 *
	 * @param keepDrillItem
	 */
	public void setPreselectDrillOptions(boolean keepDrillItem);

	/**
	 * This method returns whether or not the server will remove deleted drilling
	 * items for traditional drilling. This parameter is supported only by the
	 * traditional DrillEditor.
	 *
	 * @return true if deleted drilling items will be removed
	 */
	public boolean getPreselectDrillOptions();

	/**
	 * This method sets the SHOWUNIQUEDRILLPATHS parameter on an AdvancedDrilling
	 * request.  Some clients have edge cases in which overlapping paths
	 * include attributes which the client does not expect.  This can result
	 * in a client error when a user selects the attributes expected from the
	 * AdvancedDrillTree and the server generates an additional attribute from
	 * the set which was expected to be unique for traversal of the tree.  This method
	 * may be used to change the behavior of the server in this case through the parameter
	 * SHOWUNIQUEDRILLPATHS, default of which is FALSE.  If an AdvancedDrillEditor will
	 * be used with a client which may run into such conflicts, then the
	 * SHOWUNIQUEDRILLPATHS behavior should be set to true.
	 *
	 */
	void setShowUniqueDrillPaths(boolean bValue);
}
