package com.ralrerix.web.app.beans;

/**
 * Holds graph drop-zone editor state; reported sizes are scaled by the zoom factor.
 */
public interface RWGraphDropZonesEditorBean extends ViewBeanParserBean {

	/**
	 * @param boneID
	 *            Sets the currently active bone bean (graph)
	 */
	public abstract void setBoneID(String boneID);

	/**
	 * @return String the currently active bone bean (graph)
	 */
	public abstract String getBoneID();

	/**
	 * @param sliceIndex
	 *            the slice index
	 */
	public abstract void setSliceIndex(int sliceIndex);

	/**
	 * @return the slice index
	 */
	public abstract int getSliceIndex();

	/**
	 * @param height The pixel value of the graph image's height
	 */
	public abstract void setGraphHeight(int height);

	/**
	 * @return int The graph height scaled by the zoom factor
	 */
	public abstract int getGraphHeight();

	/**
	 * @param width The pixel value of the graph image's width
	 */
	public abstract void setGraphWidth(int width);

	/**
	 * 
	 * @return int The graph width scaled by the zoom factor
	 */
	public abstract int getGraphWidth();

	/**
	 * Sets the zoom factor.
	 * 
	 * @param zoomFactor
	 *            A percentage value used to size the graph image
	 *            and draggable graph area.
	 */
	public abstract void setZoomFactor(int zoomFactor);

	/**
	 * @return int the zoom factor
	 */
	public abstract int getZoomFactor();
}
