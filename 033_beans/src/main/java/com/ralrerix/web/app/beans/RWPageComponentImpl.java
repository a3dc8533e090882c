/*
 * Page component for an RWBean result set that, after the superclass has handled a request, may
 * send the request on to a light page, an export page or a different view mode. handleRequest
 * reads the evt request key. For four event IDs it checks the view media and visualization mode,
 * taken from request keys, the child RWBean or that bean's RWFrameBean parent. Each redirect is a
 * WebEvent carrying the bean's message ID, queued on the root's event handler with
 * appendRemainingEvent. The child bean is found once and cached. getLastMsgRecoveryInfo writes
 * much of the same state into a JSON string.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebViewMediaSettings;

public class RWPageComponentImpl extends ResultSetPageComponentImpl {
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.RWPageComponentImpl";

	private static final String REQUESTKEY_EVENT = "evt";
	private static final String REQUESTKEY_AVAILABLE_MODES = "availableModes";
	private static final String REQUESTKEY_VISUALIZATION_MODE = "visualizationMode";
	private static final String REQUESTKEY_DEFAULT_MODE = "defaultModes";

	public final String ARG_NAME_VISUALIZATION_MODE = "visMode";
	public final String ARG_NAME_CURRENT_VIEW_MEDIA = "currentViewMedia";
	/**
	 * _bean and _rwb both cache the first RWBean child found by getChildByClass; they are filled
	 * lazily on first use and never reset in this class.
	 */
	private ResultSetBean _bean;
	private RWBean _rwb = null;

	protected ResultSetBean getResultSetBean() {
		if (this._bean == null) {
			this._bean = ((ResultSetBean) getChildByClass(RWBean.class));
		}
		return this._bean;
	}

	protected WebEvent getRePromptEvent() {
		WebEvent re = getResultSetBean().getWebEvent(2048030);
		re.setArgumentValue(2048059, "true");
		return re;
	}

	protected WebEvent getCancelRePromptEvent() {
		return getResultSetBean().getWebEvent(2048028);
	}

	protected RWBean getRWBean() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.app.beans.RWPageComponentImpl", "getRWBean", "Property value", this._rwb);
		}

		if (this._rwb == null) {
			this._rwb = ((RWBean) getChildByClass(RWBean.class));
		}
		return this._rwb;
	}

	/**
	 * Returns 0 when evt is absent, empty or not an integer, so such requests match no case of the
	 * switch in handleRequest.
	 */
	protected int getEventId(RequestKeys reqKeys) {
		int evtId = 0;
		String strEvtId = reqKeys.getValue("evt");
		if (StringUtils.isEmpty(strEvtId)) {
			return evtId;
		}
		try {
			evtId = Integer.parseInt(strEvtId);
		} catch (NumberFormatException e) {
			Log.logger.logp(Level.SEVERE, "com.ralrerix.web.app.beans.RWPageComponentImpl", "getEventId", "WebBeanException in setting the available media", e);
		}
		return evtId;
	}

	/**
	 * Returns null when the RWBean's parent is not an RWFrameBean.
	 */
	protected RWFrameBean getRWFrame() {
		RWFrameBean frameBean = null;
		if (getRWBean().getParent() instanceof RWFrameBean) {
			frameBean = (RWFrameBean) getRWBean().getParent();
		}
		return frameBean;
	}

	/**
	 * The superclass handles the request first and its result is returned unchanged; the redirect
	 * logic below runs only when the optimized interactive view mode feature is available.
	 */
	public boolean handleRequest(RequestKeys reqKeys) throws WebException {
		boolean handleEvent = super.handleRequest(reqKeys);
		if (!isFeatureAvailable("rw-enable-optimized-interactive-view-mode")) {
			return handleEvent;
		}

		int currentViewMedia;
		switch (getEventId(reqKeys)) {
		// Media 16, 32, 64 or 128 goes to the matching export; otherwise media 1 with
		// visualization mode 0 goes to the light page.
		case 2048001:
			currentViewMedia = getCurrentViewMedia(reqKeys);
			if (isExporting(currentViewMedia)) {
				jumpToExportPage(currentViewMedia);
			} else if (isMojo(currentViewMedia, reqKeys)) {
				jumpToLightPage();
			}
			break;
		case 2048065:
			// Runs only when the frame's current media is 1; a missing or unparsable
			// visualizationMode leaves -1, which never triggers the jump.
			if (getCurrentViewMediaFromParentBean() == 1) {
				int currentVisMode = -1;
				try {
					currentVisMode = Integer.parseInt(reqKeys.getValue("visualizationMode"));
				} catch (NumberFormatException e) {
					Log.logger.logp(Level.SEVERE, "com.ralrerix.web.app.beans.RWPageComponentImpl", "handleRequest", "Number format exception in getting the current VisualizationMode", e);
				}
				if (currentVisMode == 0) {
					jumpToLightPage();
				}
			}
			break;
		case 2048026:
			RWBean rwb = getRWBean();
			try {
				// A failed status poll is only logged, so the light-page check below still runs.
				rwb.getResultSetInstance().pollStatusOnly();
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.RWPageComponentImpl", "handleRequest", "Exception in checking poll status", e);
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.RWPageComponentImpl", "handleRequest", "Exception in checking poll status", e);
			}
			currentViewMedia = getCurrentViewMedia(reqKeys);
			if (isMojo(currentViewMedia, reqKeys))
				jumpToLightPage();
			break;
		case 2048108:
			// Applies only when the frame's design mode is 0 and availableModes is present; a
			// non-numeric value leaves defaultModes at 0, which fails the bit test below.
			if (getRWFrame().getDesignMode() == 0) {
				String availableModes = reqKeys.getValue("availableModes");
				if (!StringUtils.isEmpty(availableModes)) {
					int defaultModes = 0;
					try {
						defaultModes = Integer.parseInt(availableModes);
					} catch (NumberFormatException e) {
						Log.logger.logp(Level.SEVERE, "com.ralrerix.web.app.beans.RWPageComponentImpl", "handleRequest", "WebBeanException in setting the available media", e);
					}
					int currentViewMode = getCurrentViewMediaFromParentBean();
					// Example: availableModes 3 and current media 4 give 4 & 3 = 0 with bit 1 set,
					// so the branch is taken; a bean default view mode of 1 or 4 jumps to the
					// light page, while a default of 2 queues switchViewMode(2).
					if (((currentViewMode & defaultModes) == 0) && ((0x1 & defaultModes) != 0)) {
						int defaultViewMode = getRWBean().getDefaultViewMode();
						if ((defaultViewMode == 1) || (currentViewMode == defaultViewMode) || ((currentViewMode & defaultModes) != 0)) {
							jumpToLightPage();
						} else {
							switchViewMode(defaultViewMode);
						}
					}
				}
			}
			break;
		}

		return handleEvent;
	}

	/**
	 * Media 16, 32 and 128 become export modes 4, 3 and 7 of event 3069, and media 64 becomes
	 * event 3130; each needs its export feature, and nothing is queued when the feature is off or
	 * no event comes back.
	 */
	protected void jumpToExportPage(int currentViewMedia) {
		WebEvent page = null;
		RWBean rwb = getRWBean();
		switch (currentViewMedia) {
		case 16:
			if (isFeatureAvailable("web-export-to-excel"))
				page = getExportEvt(4);
			break;
		case 32:
			if (isFeatureAvailable("web-export-to-pdf"))
				page = getExportEvt(3);
			break;
		case 64:
			if (isFeatureAvailable("web-export-to-html")) {
				page = rwb.getWebEvent(3130);
				if (page != null)
					try {
						page.setArgumentValue(2048002, rwb.getMessageID());
					} catch (WebBeanException e) {
						Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.RWPageComponentImpl", "jumpToExportPage", "Eror setting messageID for exporting", e);
					}
			}
			break;
		case 128:
			if (isFeatureAvailable("web-export-to-flash"))
				page = getExportEvt(7);
			break;
		}

		if (page != null) {
			page.setSource(getRoot());
			getRoot().getWebEventHandler().appendRemainingEvent(page);
		}
	}

	/**
	 * A failure to read the message ID is logged and the event is still returned without that
	 * argument.
	 */
	private WebEvent getExportEvt(int exportMode) {
		RWBean rwb = getRWBean();
		WebEvent page = rwb.getWebEvent(3069);
		if (page != null) {
			page.setArgumentValue(3115, String.valueOf(exportMode));
			try {
				page.setArgumentValue(3010, rwb.getMessageID());
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.RWPageComponentImpl", "getExportEvt", "Eror setting messageID for exporting", e);
			}
		}
		return page;
	}

	protected boolean isExporting(int currentViewMedia) {
		switch (currentViewMedia) {
		case 16:
		case 32:
		case 64:
		case 128:
			return true;
		}
		return false;
	}

	protected boolean isMojo(RequestKeys reqKeys) {
		return isMojo(getCurrentViewMedia(reqKeys), reqKeys);
	}

	/**
	 * True only for media 1 with visualization mode 0; every other pair, including the -1
	 * fallbacks, gives false.
	 */
	protected boolean isMojo(int viewMedia, RequestKeys reqKeys) {
		int vizMode = getVisMode(reqKeys);
		return (viewMedia == 1) && (vizMode == 0);
	}

	/**
	 * Lookup order: the currentViewMedia request key, then the object's view media settings
	 * default, then the bean's default view mode.
	 */
	protected int getCurrentViewMedia(RequestKeys reqKeys) {
		RWBean rwb = getRWBean();
		int viewMedia = -1;
		if (reqKeys.getValue("currentViewMedia") != null) {
			try {
				viewMedia = Integer.parseInt(reqKeys.getValue("currentViewMedia"));
			} catch (NumberFormatException e) {
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.RWPageComponentImpl", "getCurrentViewMedia", "Number format exception in getting the current view media", e);
			}
		}

		if (viewMedia == -1) {
			WebViewMediaSettings viewMediaSettings = null;

			try {
				WebObjectInfo info = rwb.getObjectInfo();
				if (info != null) {
					viewMediaSettings = info.getViewMediaSettings();
				}
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.RWPageComponentImpl", "getCurrentViewMedia", "WebBeanException when getting the viewMedia", e);
			}

			if (viewMediaSettings == null) {
				viewMedia = rwb.getDefaultViewMode(true);
			} else {
				viewMedia = viewMediaSettings.getDefaultMode();
				// Storing the result in the request keys makes later calls in the same request
				// take the first branch; the getDefaultViewMode fallback is not stored.
				reqKeys.add("currentViewMedia", String.valueOf(viewMedia));
			}
		}
		return viewMedia;
	}

	protected int getVisMode(RequestKeys reqKeys) {
		int vizMode = -1;
		try {
			// A missing visMode key passes null to parseInt, which also throws
			// NumberFormatException, so after a warning it falls back to the bean's visualization
			// view mode like a bad value does.
			vizMode = Integer.parseInt(reqKeys.getValue("visMode"));
		} catch (NumberFormatException e) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.RWPageComponentImpl", "getVisMode", "Number format exception in getting the current VisualizationMode", e);
		}

		if (vizMode == -1) {
			try {
				RWBean rwb = getRWBean();
				vizMode = rwb.getVisualizationViewMode();
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.RWPageComponentImpl", "getVisMode", "Number format exception in getting the current ViewMedia", e);
			}

		}

		return vizMode;
	}

	/**
	 * Runs only the superclass handling, skipping the redirect logic of handleRequest.
	 */
	protected boolean handleRequestOivm(RequestKeys reqKeys) throws WebException {
		return super.handleRequest(reqKeys);
	}

	protected boolean isIe6() {
		return isFeatureAvailable("IE6");
	}

	/**
	 * Puts a RWPageComponentFeaturesImpl into the inherited _features field on first use, before
	 * the superclass getter is called.
	 */
	public WebFeatures getFeaturesManager() {
		if (null == this._features) {
			this._features = new RWPageComponentFeaturesImpl(this);
		}
		return super.getFeaturesManager();
	}

	/**
	 * Queues the root's event 2048001 for the bean's message ID, with argument 2048109 set to 0
	 * and 2048174 set to 1; if reading the message ID fails, this is logged and the event is
	 * queued anyway.
	 */
	private void jumpToLightPage() throws WebException {
		WebEvent mojoEvt = getRoot().getWebEvent(2048001);

		try {
			mojoEvt.setArgumentValue(2048002, getRWBean().getMessageID());
		} catch (WebBeanException e) {
			Log.logger.logp(Level.SEVERE, "com.ralrerix.web.app.beans.RWPageComponentImpl", "jumpToLightPage", "WebBeanException in setting the message id", e);
		}

		mojoEvt.setArgumentValue(2048109, Integer.toString(0));
		mojoEvt.setArgumentValue(2048174, Integer.toString(1));
		mojoEvt.setSource(getRoot());
		getRoot().getWebEventHandler().appendRemainingEvent(mojoEvt);
	}

	/**
	 * Unlike the other redirects, this event is not given the root as its source.
	 */
	private void switchViewMode(int viewMode) throws WebException {
		RWBean rwb = getRWBean();
		WebEvent mojoEvt = rwb.getWebEvent(55006);
		mojoEvt.setArgumentValue(55004, Integer.toString(viewMode));
		getRoot().getWebEventHandler().appendRemainingEvent(mojoEvt);
	}

	/**
	 * Returns -1 when the parent is not an RWFrameBean, a value that none of the media checks in
	 * handleRequest match.
	 */
	private int getCurrentViewMediaFromParentBean() {
		WebComponent parent = getRWBean().getParent();
		if (!(parent instanceof RWFrameBean)) {
			return -1;
		}
		RWFrameBean rwf = (RWFrameBean) parent;
		return rwf.getCurrentViewMedia();
	}

	/**
	 * Builds JSON with url, n (the HTML-encoded object name), typeDescId, vm, ty and did. Example:
	 * outside design mode 1, with visualization mode 0 and media 1, the url holds evt=2048001,
	 * visMode=0 and currentViewMedia=1; in design mode 1 it holds evt=3104 with executionMode and
	 * rwDesignMode. A missing bean, a WebBeanException or a JSONException yields an empty string.
	 */
	public String getLastMsgRecoveryInfo() {
		RWBean rwb = getRWBean();
		StringBuilder sb = new StringBuilder();

		if (rwb != null) {
			try {
				AppContext ac = getAppContext();
				int currentViewMedia = 0;
				RWFrameBean rwf = null;
				// Without an RWFrameBean parent, media and design mode stay 0, so the non-design
				// branch is used.
				if (rwb.getParent() instanceof RWFrameBean) {
					rwf = (RWFrameBean) rwb.getParent();
					currentViewMedia = rwf.getCurrentViewMedia();
				}
				int evtID = 3104;
				int execMode = rwb.getExecutionMode();
				int rwDesignMode = 0;
				if (rwf != null) {
					rwDesignMode = rwf.getDesignMode();
				}
				int beanDescID = 239;
				String params = "";
				if (rwDesignMode == 1) {
					params = params + "&executionMode=" + execMode + "&rwDesignMode=" + rwDesignMode;
				} else {
					evtID = 2048001;
					int visMode = rwb.getVisualizationViewMode();
					params = params + "&visMode=" + visMode + "&currentViewMedia=" + currentViewMedia;
				}
				String encodedArgs = "evt=" + evtID + "&src=" + ac.getRootName() + "." + evtID + params + "&messageID=" + rwb.getMessageID();
				JSONObject obj = new JSONObject();
				try {
					obj.put("url", encodedArgs);
					obj.put("n", HTMLHelper.encode(rwb.getObjectName()));
					obj.put("typeDescId", beanDescID);
					obj.put("vm", currentViewMedia);
					obj.put("ty", rwb.getObjectType());
					obj.put("did", rwb.getObjectID());
					sb.append(obj.toString());
				} catch (JSONException e) {
				}
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.RWPageComponentImpl", "getLastMsgRecoveryInfo", e.getMessage());
			}
		}

		return sb.toString();
	}
}
