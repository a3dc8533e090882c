/*
 * Page component that, for event 4001, turns a request into an export of the page's report when
 * the request's view media is an export media, and otherwise defers to the parent's handling.
 * handleRequest maps the event through the page's event maps, syncs the report bean's object ID
 * with the mapped argument, resolves the view media from the request or the object's settings, and
 * then jumpToExportPage builds an export event and appends it to the root's event handler. The
 * report bean and the result-set bean are looked up lazily among the children and kept in fields
 * once found. The class also supplies re-prompt events, a request-success key that carries the
 * report state ID, a JSON recovery record for the last message, and stores the bean's source ID in
 * the HTTP session before collecting data.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.EventMap;
import com.ralrerix.web.app.PageInfo;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.app.utils.ExportBeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebViewMediaSettings;

public class ReportPageComponentImpl extends ResultSetPageComponentImpl {
	/**
	 * Source class name passed to the logger.
	 */
	private static final String CLASS_NAME = ReportPageComponentImpl.class.getName();
	/**
	 * Set by getResultSetBean on first lookup; the export builders pass it to ExportBeanHelper to
	 * choose the export target window.
	 */
	private ResultSetBean _bean;
	/**
	 * Cached by getReportBean.
	 */
	private ReportBean _rb;
	/**
	 * Request key for the current view media; getCurrentViewMedia reads it and writes the default
	 * back under it.
	 */
	public final String	ARG_NAME_CURRENT_VIEW_MEDIA	= "currentViewMedia";  	

	public ReportPageComponentImpl() {
		super();
	}

	/**
	 * Returns true when the export path was taken, so the parent never sees that request; every
	 * other path returns the parent's result.
	 */
	public boolean handleRequest(RequestKeys keys) throws WebException {
        int eventID = PageComponentHelper.getEventId(keys);
        if (eventID == 4001) {
			// for a regular report, take the report ID from the mapped event and export using the current view media
			
			WebEvent e = this.getWebEvent(eventID);
			// Mapping may replace the event, so the report ID is read from the mapped event's
			// argument 1001.
			e = this.mapEvent(keys, e);
			String reportId = e.getArgumentValue(1001);
			// With no report ID there is nothing to export, so the request goes to the parent
			// unchanged.
			if (reportId == null)
				return super.handleRequest(keys);
			try {
				// Setting the ID only when it differs leaves the bean untouched on repeated
				// requests for the same report.
				if(!reportId.equals(this.getReportBean().getObjectID()))
					this.getReportBean().setObjectID(reportId);
				
			} catch (WebBeanException e1) {
				// A failure here is logged and the request goes on with whatever object the bean
				// already holds.
				Log.logger.logp(Level.WARNING, CLASS_NAME, "handleRequest", "Eror getting objectID for exporting", e1);    
			}
			
			// For example, a request carrying currentViewMedia=16 gives 16; without that key the
			// object's default mode is used.
			int viewMedia = this.getCurrentViewMedia(keys);	
			
			if(PageComponentHelper.isExporting(viewMedia)) {
				jumpToExportPage(viewMedia);
				return true;
			}
			else
				return super.handleRequest(keys);
        }

        return super.handleRequest(keys);
	}
	
	/**
	 * Walks the page's event maps in order and returns the result of the first map whose event ID
	 * matches; with no usable map the old event comes back unchanged.
	 */
	protected WebEvent mapEvent(RequestKeys keys, WebEvent oldEvent) {
        PageInfo pi = this.getPageInfo();

		for (int i = 0; i < pi.getEventMapList().size(); i++) {
			EventMap em = (EventMap) pi.getEventMapList().get(i);
			if (em.getEventId() == oldEvent.getID()) {
				// Root-only maps apply only when the handler reports no next source name; the cast
				// requires this component's handler to be a ReportPageEventHandler and, because of
				// the short-circuit, runs only for root-only maps.
				if (!em.isRootOnly() || ((ReportPageEventHandler) this.getWebEventHandler()).getNextSourceName(keys) == null) {
					return em.map(keys, this);
				}
			}
		}
		return oldEvent;
	}
	
	/**
	 * When no export event can be built (unsupported media, missing rights or a bean error),
	 * nothing is queued, although handleRequest still returns true.
	 */
	protected void jumpToExportPage(int viewMedia) {   
		WebEvent nextStepEvent=null;
		try {
			nextStepEvent = getViewMediaReportEvent(getReportBean().getObjectInfo(), viewMedia);
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "jumpToExportPage", "Eror getting objectInfo for exporting", e);
		}
      	if (nextStepEvent != null)
      	{
	        nextStepEvent.setSource(getRoot());
	        getRoot().getWebEventHandler().appendRemainingEvent(nextStepEvent);
      	}
	}
	
	/**
	 * Subtype 769 gives 3 when "graph-show-grid-graph" is available and 2 otherwise, subtype 774
	 * always gives 3, and any other subtype keeps 1.
	 */
	private static int getReportViewMode(WebComponent component, WebObjectInfo objectInfo){
		
		// 1: grid, 2: graph, 3: grid and graph
		int reportViewMode = 1;
		if(objectInfo.getSubType() == 769) {
			if(component.isFeatureAvailable("graph-show-grid-graph"))
				reportViewMode = 3;
			else
				reportViewMode =  2;
		}else if(objectInfo.getSubType() == 774){				
			reportViewMode = 3;
		}
		return reportViewMode;
	}

	/*
	 * Returns the export event for the given view media, or null when the object cannot be exported in it.
	 */
	public WebEvent getViewMediaReportEvent(WebObjectInfo objectInfo, int viewMedia) { 
		WebEvent nextStepEvent = null;
		// Only object type 3 can produce an event; every other type yields null.
		switch (objectInfo.getType()) {
			case 3:
				String objectID = objectInfo.getID();
				int objectSubType = objectInfo.getSubType();
				
				int accessGranted = objectInfo.getAccessGranted();
				// A media that the object's view media settings reject returns null before any
				// access check.
				if ( PageComponentHelper.isNotValidViewMedia(viewMedia, objectInfo.getViewMediaSettings()) ) {
					return nextStepEvent;
				}

				// Both bit 0x80 and bit 4 of the access mask must be set, and subtype 775 is
				// excluded. For example, 0x84 passes, while 0x80 alone yields null.
				boolean isFullyGrantedControl = ((accessGranted & 0x80) > 0);
				boolean isBrowseGranted = ((accessGranted & 4) > 0);
				if(isFullyGrantedControl && isBrowseGranted && objectSubType != 775){	
					int reportViewMode = getReportViewMode(this.getReportBean(), objectInfo);
					// Each case also needs its own export feature; view modes 2 and 3 pick the
					// graph format for HTML and Excel, while plaintext, CSV and Excel plaintext
					// are built only for view mode 1.
					switch (viewMedia) {
					case 64:
	                        String format = null;
	                        if (isFeatureAvailable("web-export-to-html"))
	                        {
	                           if (reportViewMode != 1)
	                           {
	                              format = "htmlGraphs";
	                           }
	                           else
	                           {
	                              format = "htmlGrids";
	                           }
	                           nextStepEvent = getFastExportEvent(objectInfo, format, reportViewMode);
	                        }
	                        break;
	                     case 16:
	                        {
	                           format = null;
	                           if (isFeatureAvailable("web-export-to-excel"))
	                           {
	                              if (reportViewMode != 1)
	                              {
	                                 format = "excelFormattingGraphsIServer";
	                              }
	                              else
	                              {
	                                 format = "excelFormattingGridsIServer";
	                              }
	                              nextStepEvent = getFastExportEvent(objectInfo, format, reportViewMode);
	                           }
	                           break;
	                        }
	                     case 1024:
	                     {
	                        if (isFeatureAvailable("web-export-to-plaintext"))
	                        {
	                           if (reportViewMode == 1)
	                           {
	                              String s = "plaintext";
	                              nextStepEvent = getFastExportEvent(objectInfo, s, reportViewMode);
	                           }
	                        }
	                        break;
	                     }
	                     case 512:
	                     {
	                        if (isFeatureAvailable("web-export-to-csv"))
	                        {
	                           if (reportViewMode == 1)
	                           {
	                              String s = "csv";
	                              nextStepEvent = getFastExportEvent(objectInfo, s, reportViewMode);
	                           }
	                        }
	                        break;
	                     }
						case 32:{
							if(isFeatureAvailable("web-export-to-pdf")){
								// The PDF case uses event 3062 instead of the fast-export event,
								// sets no format or message ID, and recomputes the view mode
								// rather than reusing reportViewMode.
								nextStepEvent = this.getReportBean().getWebEvent(3062);
								if(nextStepEvent != null){
									 nextStepEvent.setArgumentValue(3001, objectInfo.getID());
									 nextStepEvent.setArgumentValue(3005, String.valueOf(getReportViewMode(this.getReportBean(), objectInfo)));
									 nextStepEvent.setTargetWindow(ExportBeanHelper.getExportAnchorTarget(_bean));
								}
							}
							break;
						}
						case 256:{
	                        if (reportViewMode == 1 &&
	                        		isFeatureAvailable("web-export-to-excelPlainText")){
					             String s = "excelPlaintext";
					             nextStepEvent = getFastExportEvent(objectInfo, s, reportViewMode);
	                        }
	                        break;
						}
					default:
						break;
					}
				}
				break;  

			default:
				break;
		}
		return nextStepEvent;
	}
	
	/**
	 * Fills event 3067 with the object ID, the view mode as text, the format name and the message
	 * ID, or returns null when the bean has no such event; a message ID failure is logged and the
	 * event is returned without it.
	 */
	private WebEvent getFastExportEvent(WebObjectInfo objectInfo,
			String s, int reportViewMode) {
		WebEvent nextStepEvent;
		nextStepEvent = this.getReportBean().getWebEvent(3067);
		if(nextStepEvent != null){
		     nextStepEvent.setArgumentValue(3001, objectInfo.getID());
		     nextStepEvent.setArgumentValue(3005, String.valueOf(reportViewMode));
		     nextStepEvent.setArgumentValue(3157, s);
		     nextStepEvent.setTargetWindow(ExportBeanHelper.getExportAnchorTarget(_bean));
		     try {
				nextStepEvent.setArgumentValue(3010, this.getReportBean().getMessageID());
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getFastExportEvent", "Eror setting messageID for exporting", e);
			}
		}
		return nextStepEvent;
	}
	
	protected int getCurrentViewMedia(RequestKeys keys){
		// -1 marks "not given"; an unparsable value is logged and treated the same way.
		int viewMedia = -1;
		if(keys.getValue(ARG_NAME_CURRENT_VIEW_MEDIA) != null)
		try {
			viewMedia = Integer.parseInt(keys.getValue(ARG_NAME_CURRENT_VIEW_MEDIA));
		} catch (NumberFormatException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getCurrentViewMedia", "Number format exception in getting the current view media", e);
		}
		
		// The fallback is the default mode from the object's view media settings, or else the
		// bean's view mode. Only the settings default is written back into the keys, so later
		// reads of these keys take the request path.
		if(viewMedia == -1){
			ReportBean rb = null;
			WebObjectInfo objectInfo = null;
			try {
				rb = this.getReportBean();
				objectInfo = rb.getObjectInfo();
			} catch (WebBeanException e1) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getCurrentViewMedia", "Eror getting objectInfo for exporting", e1);
			}
			WebViewMediaSettings vms = null;
			if(objectInfo!=null)
				vms = objectInfo.getViewMediaSettings();
			if(vms == null)
				viewMedia = rb.getViewMode();
			else {
				viewMedia = vms.getDefaultMode();
				keys.add(ARG_NAME_CURRENT_VIEW_MEDIA, String.valueOf(viewMedia));
			}
		}
		
		return viewMedia;
	}
	
	/**
	 * The lookup is by ReportBean class, the same class getReportBean uses, but the result is
	 * cached in a separate field.
	 */
	protected ResultSetBean getResultSetBean() {
    	if(_bean == null)
    		_bean = (ResultSetBean)getChildByClass(ReportBean.class);
    	return _bean;
    }
	
	@Override
	protected WebEvent getRePromptEvent() {
		// Re-prompting uses event 4047 with argument 4136 set to "true"; cancelling uses event
		// 4046 as is.
		WebEvent e = getResultSetBean().getWebEvent(4047);
		e.setArgumentValue(4136, "true");
		return e;
	}
	
	protected WebEvent getCancelRePromptEvent() {	
		return getResultSetBean().getWebEvent(4046);
	}
	
	@Override
	protected String getKeyForRequestSuccessful() {
		// The report's state ID is appended to the parent key; on a bean error the parent key is
		// returned alone.
		String key = super.getKeyForRequestSuccessful();
		
    	if (getResultSetBean() instanceof ReportBean) {
    		try{
    			key += ((ReportBean)getResultSetBean()).getStateID();
    		}
    		catch(WebBeanException e){
    			Log.logger.logp(Level.WARNING, CLASS_NAME, "getKeyForRequestSuccessful", "Error trying to read the message id from bean \"" + getResultSetBean().getName() + "\". ", e);
    		}
    	} 
		return key;
	}
	
	private ReportBean getReportBean(){
		if(_rb == null)
			_rb = (ReportBean)this.getChildByClass(ReportBean.class);
		return _rb;
	}
	
	/**
	 * Returns an empty string unless the report bean's parent is a ReportFrameBean, and also when
	 * reading the bean or building the JSON fails.
	 */
	public String getLastMsgRecoveryInfo() {
		ReportBean rootBean = getReportBean();
		StringBuilder sb = new StringBuilder();
		
		if (rootBean != null && rootBean.getParent() instanceof ReportFrameBean) {
			final String REPORT_VIEW_MODE = "reportViewMode";
			final String VISUALIZATION_VIEW_MODE = "visMode";
			final String MESSAGE_ID = "messageID";
			final String REPORT_DESIGN_MODE = "reportDesignMode";
			try {
				ReportFrameBean ack = (ReportFrameBean)rootBean.getParent();
				boolean runInDesign = false;
				// Design mode 0 puts event 4001 in the URL; any other mode puts 3005.
				if(ack.getDesignMode() == 0)
					runInDesign = true;
				AppContext appContext = getAppContext();             
	            int event = 3005;
				if(runInDesign)
					event = 4001;
				int viewMode = rootBean.getViewMode();
				int designMode = ack.getDesignMode();
				int typeDescId = 1279;
				// For example, event 3005, root name "R", visualization mode 2 and view mode 1
				// give "evt=3005&src=R.3005&visMode=2&reportViewMode=1"; reportDesignMode is added
				// only for design mode 1, and messageID always comes last.
				String urlParms = "evt=" + event + "&src=" + appContext.getRootName() + "." + event + "&" + VISUALIZATION_VIEW_MODE + "=" + rootBean.getVisualizationViewMode() + "&" + REPORT_VIEW_MODE + "=" + viewMode;
				if ( designMode == 1 ) {
					urlParms += "&" + REPORT_DESIGN_MODE + "=" + designMode;
				}      
				urlParms = urlParms + "&" + MESSAGE_ID + "=" + rootBean.getMessageID();
				JSONObject jso = new JSONObject();
				
				try {
					jso.put("url", urlParms);
		            // The object name is HTML-encoded before it goes into the JSON.
		            jso.put("n", HTMLHelper.encode(rootBean.getObjectName()));
		            jso.put("typeDescId", typeDescId);
		            jso.put("ty", rootBean.getObjectType());
					jso.put("viewMode", viewMode);
					jso.put("did", rootBean.getObjectID());
					sb.append(jso.toString());
				} catch (JSONException e) {
				}
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getLastMsgRecoveryInfo", e.getMessage());
			} 
		}
		return sb.toString();	
	}

	/**
	 * The source ID is stored under the session key "rpLSId" before the parent collects data, and
	 * only when settings, bean and a non-empty source ID are all present.
	 */
	public void collectData() throws WebBeanException {
		BrowserSettings settings = getAppContext().getBrowserSettings();
		ReportBean bean = getReportBean();
		
		if (settings != null && bean != null && StringUtils.isNotEmpty(bean.getSourceId())) {
			settings.setHttpSessionValue("rpLSId", bean.getSourceId());
		}
		super.collectData();
	}
}
