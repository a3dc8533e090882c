/*
 * Handles events for a graph drop-zones editor bean. setWebComponent keeps a typed reference to
 * the bean, which processRequest and handleSetZoomFactor depend on, so it must be set before
 * requests arrive. processRequest handles event 121001 by setting the zoom factor and passes other
 * events to the base class. After either path, it marks the definition bean of the editor's active
 * view as changed.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

public class RWGraphDropZonesEditorEventHandlerImpl extends
		AbstractAppComponentEventHandler implements
		EnumRWGraphDropZoneEditorEvents {

	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.RWGraphDropZonesEditorEventHandlerImpl";
	private RWGraphDropZonesEditorBean _graphDropZones;

	public RWGraphDropZonesEditorEventHandlerImpl() {
		super();
		this.setHandlerType(121);
	}

	public Class getSupportedWebComponentType() {
		return RWGraphDropZonesEditorBean.class;
	}

	public void setWebComponent(WebComponent component) {
		super.setWebComponent(component);

		// A component of another type still goes to the base class but leaves the typed reference
		// unchanged.
		if (component instanceof RWGraphDropZonesEditorBean) {
			_graphDropZones = (RWGraphDropZonesEditorBean) component;
		}
	}

	protected WebComponent getGraphDropZones() {
		return _graphDropZones;
	}

	public boolean processRequest(RequestKeys req) throws WebException {
		boolean retVal = false;

		if (req != null) {

			WebEvent evt = getWebEvent(req);

			if (evt != null) {
				switch (evt.getID()) {
				case 121001:
					retVal = handleSetZoomFactor(req);
					break;
				default:
					retVal = super.processRequest(req);
					break;
				}

				/* get the definition bean of the active view */
				try {
					// This runs for every non-null event, whatever the dispatch returned. A
					// WebBeanException is only logged as a warning and does not change retVal.
					RWBean rwBean = (RWBean) _graphDropZones.getTargetBean();
					WebBean cachedDocumentGraphBean = rwBean.getDefinitionWebBean(_graphDropZones.getActiveViewKey()); 
						
					if (cachedDocumentGraphBean !=  null){
						/* mark it as changed */
						cachedDocumentGraphBean.setChanged(true);
					}

				} catch (WebBeanException e) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "processRequest", e.getMessage());
				}
			}
		}

		return retVal;
	}

	/**
	 * Parses the "zoomFactor" request value as an int; for example, "150" makes getGraphWidth
	 * return 1.5 times the stored width. A missing or non-numeric value throws
	 * NumberFormatException, which is not caught here. The method always returns false.
	 */
	private boolean handleSetZoomFactor(RequestKeys req) {
		boolean retVal = false;

		String zoomFactor = (String) req.getValue("zoomFactor");
		int zoomFactorValue = Integer.valueOf((String) zoomFactor).intValue();

		_graphDropZones.setZoomFactor(zoomFactorValue);

		return retVal;
	}
}
