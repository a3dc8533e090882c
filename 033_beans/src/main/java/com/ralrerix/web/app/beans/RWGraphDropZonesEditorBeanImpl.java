/*
 * Holds the state of a graph drop-zones editor: a bone ID, a slice index, the graph's pixel height
 * and width, and a zoom percentage applied when the dimensions are read. hasChanged reports change
 * by asking a view bean of the target RWBean, picked by design mode, view media and result filter
 * mode. doFlatState saves and restores four of the fields in a fixed order, and
 * newDefaultEventHandler pairs the bean with its event handler.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.rw.RWInstance;

import java.util.List;

public class RWGraphDropZonesEditorBeanImpl extends
		AbstractViewBeanParserBean implements RWGraphDropZonesEditorBean {

	private String _boneID = "";
	private int _sliceIndex = 0;
	private int _graphHeight = 0;
	private int _graphWidth = 0;
	/**
	 * Zoom is a percentage; 100 leaves the graph dimensions unscaled.
	 */
	private int _zoomFactor = 100;

	public void setBoneID(String boneID) {
		_boneID = boneID;

	}

	public String getBoneID() {
		return _boneID;
	}

	public void setSliceIndex(int sliceIndex) {
		_sliceIndex = sliceIndex;
	}

	public int getSliceIndex() {
		return _sliceIndex;
	}

	public void setGraphHeight(int height) {
		_graphHeight = height;
	}

	public int getGraphHeight() {
		// Integer arithmetic truncates, so a height of 333 at zoom 50 gives 16650 / 100 = 166.
		return (_graphHeight * getZoomFactor()) / 100;
	}

	public void setGraphWidth(int width) {
		_graphWidth = width;
	}

	public int getGraphWidth() {
		return (_graphWidth * getZoomFactor()) / 100;
	}

	public void setZoomFactor(int zoomFactor) {
		_zoomFactor = zoomFactor;
	}

	public int getZoomFactor() {
		return _zoomFactor;
	}

	/** 
	 * Returns true if the editor has just opened; otherwise whether the bean
	 * of the active view has changed.
	 */
	@Override
	public boolean hasChanged() {
		if (this.hasJustOpened()) {
			return true;
		}
		
		WebComponent cachedView = null;
		String view = this.getActiveViewKey();

		if (StringUtils.isNotEmpty(view)) {
			RWBean rwBean = (RWBean) this.getTargetBean();
			// The parent of the target RWBean must be an RWFrameBean. In design mode 1 or view
			// media 4, the view is the RWBean's child under the active view key.
			if ((((RWFrameBean) rwBean.getParent()).getDesignMode() == 1) || (((RWFrameBean) rwBean.getParent()).getCurrentViewMedia() == 4)) {
				cachedView = rwBean.getChild(view);
			} else {
		        try {
		        	RWInstance rwInstance = (RWInstance) rwBean.getRWInstance();
		        	int resultFilterMode = rwInstance.getResultFilterMode();
		        	
		        	// Otherwise only result filter mode 1 gives a view: the data bean at the slice
		        	// index, so index 2 needs at least three beans. A WebBeanException leaves no
		        	// view, and the result is then false.
		        	if (resultFilterMode == 1) {
		        		List webBeans = (List) rwBean.getDataWebBeans(view);
		        		int sliceIndex = this.getSliceIndex();
		        		if (webBeans != null && webBeans.size() > sliceIndex) {
		        			cachedView = (WebComponent) webBeans.get(sliceIndex);
		        		}
					}
				} catch (WebBeanException e) {}
			}
		}
		
		return cachedView != null ? cachedView.hasChanged(): false;
	}

	@Override
	protected void doFlatState(FlatStateSerializer dosState, int version,
			FlatStateTokenizer fst) {
		super.doFlatState(dosState, version, fst);

		// Writes and reads must keep the same order after the superclass state: bone ID, then
		// slice index, height and width.
		boolean saving = (dosState != null);
		if (saving) { // write the instance members to the serializer
			dosState.addStr(_boneID);
			dosState.addInt(_sliceIndex);
			dosState.addInt(_graphHeight);
			dosState.addInt(_graphWidth);
		} else {
			// we are restoring from saved state
			// read the values from the flat state tokenizer
			setBoneID(fst.nextStr());
			setSliceIndex(fst.nextInt());
			setGraphHeight(fst.nextInt());
			setGraphWidth(fst.nextInt());
		}

	}

	protected WebEventHandler newDefaultEventHandler() {
		return new RWGraphDropZonesEditorEventHandlerImpl();
	}

}
