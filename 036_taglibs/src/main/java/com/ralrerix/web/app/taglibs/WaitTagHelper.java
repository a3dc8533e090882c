/*
 * Renders the body of a wait page in one of two ways. When the type is "buttons" and the page
 * holds a bean of child type 2, 1024 or 8, getContent builds a span of button forms: refresh, save
 * to history list and cancel, each chosen by a bit of the flags field. Otherwise it builds a
 * redirect URL carrying a refresh event plus any pending events, and emits a timed script,
 * JSON-style fields or a META refresh pointing at that URL. The found bean is cached in _webBean,
 * and cleanState resets it along with the type, flags and display mode. The setters are meant to
 * run before getContent.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ServletEvent;
import com.ralrerix.web.app.beans.ServletWebComponent;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.DocumentBean;
import com.ralrerix.web.beans.GenericEventHandler;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebInboxSource;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.tags.Tag;

import java.io.IOException;
import java.util.Date;

/**
 * The wait template.
 * 
 * The wait template uses a META tag or a redirectURL to forward the user to a newly generated URL. If a report is 
 * currently being executed, the wait template displays buttons that allow the user to cancel the transaction, 
 * save the report in the Inbox, or refresh the report.
 * 
 */
public class WaitTagHelper extends AbstractNoBodyTagHelper {
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.WaitTagHelper";

	// Additional flags that indicate what buttons to display
	private int _flags;

	/**
	 * Only the value "json" is tested. It changes both rendering paths; any other value, including
	 * the default "html", gives HTML output.
	 */
	private String _displayMode;
	/**
	 * Cached result of getWebBean; null until a bean has been found on the page.
	 */
	private ResultSetBean _webBean;

	/**
	 * Only "buttons" can select the button bar; any other value, including null, selects the
	 * redirect.
	 */
	private String _type;

	// The constructor
	public WaitTagHelper() {
		super();
		_type = null;
		// -1 has every bit set, so by default bits 1, 2 and 4 all pass their tests.
		_flags = -1;
		_displayMode = "html";
	}
	
   @Override
   public void cleanState() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, "cleanState");
      }
      
      // Restores the constructor's defaults and drops the cached bean, so the next getWebBean
      // searches the page again.
      super.cleanState();
      
      _webBean = null;
      _type = null;
      _flags = -1;
      _displayMode = "html";
      
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, "cleanState");
      }
   }

	// Get the bean on the page.
	// If the bean is found on the page, then save it as _webBean
	protected ResultSetBean getWebBean() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getWebBean");
		}
		
		// Without a page there is nothing to search, and the cache is left untouched.
		if (_mstrPage == null) {
			return null;
		}
		// Searches only while nothing is cached: child type 2 first, then 1024, then 8. The first
		// non-null child wins and stays cached until cleanState. If none exists, the search runs
		// again on every call.
		if (_webBean == null) {
			// First check if the bean is a Report
			ReportBean repBean = (ReportBean) _mstrPage
					.getChildByType(2);
			if (repBean != null) {
				_webBean = (ResultSetBean) repBean;
			} else {
				// Next check if the bean is a Document
				RWBean docBean = (RWBean) _mstrPage
						.getChildByType(1024);
				if (docBean != null) {
					_webBean = (ResultSetBean) docBean;
				} else {
					// Next check if the bean is a Document
					DocumentBean docViewBean = (DocumentBean) _mstrPage
							.getChildByType(8);
					if (docViewBean != null) {
						_webBean = (ResultSetBean) docViewBean;
					}
				}
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getWebBean", _webBean);
		}
		
		return _webBean;
	}

	// Return the event associated with the Save to History List button.
	// The event returned depends on the type of WebBean contained in the WaitPage being generated
	protected WebEvent getInboxEvent() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getInboxEvent");
		}
		
		WebEvent webEvent = null;
		boolean bIsFeatureAvailable = false;

		ResultSetBean resulsetBean = getWebBean();

		if (resulsetBean != null) {
			// Each bean kind supplies its own event, but only when it reports the
			// add-to-history-list feature.
			if (resulsetBean instanceof ReportBean) {
				ReportBean reportBean = (ReportBean) resulsetBean;
				bIsFeatureAvailable = reportBean
						.isFeatureAvailable("add-to-history-list");

				if (bIsFeatureAvailable) {
					webEvent = reportBean.getWebEvent(4030);
				}
			} else if (resulsetBean instanceof DocumentBean) {
				DocumentBean docBean = (DocumentBean) resulsetBean;
				bIsFeatureAvailable = docBean
						.isFeatureAvailable("add-to-history-list");

				if (bIsFeatureAvailable) {
					webEvent = docBean.getWebEvent(32002);
				}
			} else if (resulsetBean instanceof RWBean) {
				RWBean rwbean = (RWBean) resulsetBean;
				bIsFeatureAvailable = rwbean
						.isFeatureAvailable("add-to-history-list");

				if (bIsFeatureAvailable) {
					webEvent = rwbean.getWebEvent(2048038);
				}
			}
			// Falls back to page event 3018 when the page has the history-list feature. If the
			// bean had the feature but gave no event, 3018 is used only when the message is
			// already saved in the inbox; if the bean lacked the feature, it is used without that
			// check.
			if (webEvent == null
					&& (_mstrPage != null && _mstrPage
							.isFeatureAvailable("history-list"))) {
				WebInboxSource inboxSource = getInboxSource();
				// Any exception while reading the message ID or querying the inbox leaves the
				// event null.
				try {
					if (bIsFeatureAvailable) {
						if (inboxSource != null
								&& inboxSource.isSavedInInbox(getWebBeanMssgId())) {
							webEvent = _mstrPage.getWebEvent(
									3018, true);
						}
					} else {
						webEvent = _mstrPage.getWebEvent(3018,
								true);
					}
				} catch (Exception e) {
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getInboxEvent", webEvent);
		}
		
		return webEvent;
	}

	// return the event associated with the Cancel button.
	// The event returned depends on the type of WebBean contained in the
	// WaitPage being generated
	protected WebEvent getCancelEvent() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getCancelEvent");
		}
		WebEvent webEvent = null;
		ResultSetBean webBeanObj = getWebBean();
		if(webBeanObj != null && _mstrPage != null)
		{
			// Only ReportBean and RWBean map to a page event. For any other bean the result stays
			// null, and handleCancelEvent then draws no button.
			if (webBeanObj instanceof ReportBean) {
				webEvent = _mstrPage.getWebEvent(4042,
				true);
			}
			else if (webBeanObj instanceof RWBean) {
				webEvent = _mstrPage.getWebEvent(2048027,
				true);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getCancelEvent", webEvent);
		}
		
		return webEvent;
	}

	// return the InBoxSource of the session.
	// This is used to check whether a report was already saved in the Inbox.
	protected WebInboxSource getInboxSource() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getInboxSource");
		}
		
		WebInboxSource inboxSource = null;
		ResultSetBean webBeanObj = getWebBean();
		// Reaches the inbox through the bean's session factory; beans that are neither ReportBean
		// nor RWBean yield null.
		if (webBeanObj != null) {
			if (webBeanObj instanceof ReportBean) {
				ReportBean repBean = (ReportBean) webBeanObj;
				inboxSource = repBean.getSessionInfo().getFactory()
						.getInboxSource();
			} else if (webBeanObj instanceof RWBean) {
				RWBean hbRespBean = (RWBean) webBeanObj;
				inboxSource = hbRespBean.getSessionInfo().getFactory()
						.getInboxSource();
			}
		}
        
        if (Log.logger.isLoggable(Level.FINE)) {
           Log.logger.exiting(CLASS_NAME, "getInboxSource", inboxSource);
        }
        
		return inboxSource;
	}

	/**
	 * Message ID of the cached bean for ReportBean or RWBean, otherwise null. getInboxEvent uses
	 * it to ask the inbox whether the result was already saved.
	 */
	protected String getWebBeanMssgId() throws Exception {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getWebBeanMssgId");
		}
		
		String messageID = null;
		ResultSetBean webBeanObj = getWebBean();
		if (webBeanObj != null) {
			if (webBeanObj instanceof ReportBean) {
				ReportBean repBean = (ReportBean) webBeanObj;
				messageID = repBean.getMessageID();
			} else if (webBeanObj instanceof RWBean) {
				RWBean hbRespBean = (RWBean) webBeanObj;
				messageID = hbRespBean.getMessageID();
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getWebBeanMssgId", messageID);
		}
		
		return messageID;
	}
	private void handleRefreshEvent(MarkupOutput mop, WebEvent refreshEvent)
	{
		// Flag bit 1 adds an iframe form holding the hidden inputs generated for the refresh event
		// and one submit button named by the event ID.
		if( ((_flags & 1) != 0) && refreshEvent != null)
		{
			_mstrPage.getEventManager().generateIframeOpenFormForEvent(mop,
					0, refreshEvent);
			HTMLHelper.generateHiddenInputsForEvent(mop,
					newHiddenInputBuilder(), 0, refreshEvent);

			Tag tag = HTMLHelper.newInputSubmit(String.valueOf(refreshEvent.getID()), _mstrPage
					.getDescriptor(3838),
					_mstrPage.getAppContext().getContainerServices()
							.newNamespaceEncoder());
			tag.setCssClass("mstrButton");
			tag.render(mop);
			mop.append("</form>");
		}
	}
	private void handleHistoryListEvent(MarkupOutput mop, WebEvent inboxEvent, WebEvent refreshEvent)
	{
		// Flag bit 4 adds the save button, labelled by descriptor 508 unless replaced below.
		if( ((_flags & 4) != 0) && inboxEvent != null)
		{
						
			Object descKey = null;
			String desc = _mstrPage.getDescriptor(508);
			// For a bean save event the form opens in iframe mode. When a refresh event exists,
			// the form also carries the refresh event's inputs, a hidden input for it set to "1"
			// and an event-order value of the inbox ID, a comma, then the refresh ID. The label
			// then switches to descriptor 25.
			if (isSaveMessageEvent(inboxEvent)){
				_mstrPage.getEventManager().generateIframeOpenFormForEvent(mop,
						0, inboxEvent);

				if (refreshEvent != null) {
					HTMLHelper.generateHiddenInputsForEvent(mop,
							newHiddenInputBuilder(), 0, refreshEvent, true);
					Tag refreshInput = (Tag) HTMLHelper.newInputHidden(String.valueOf(refreshEvent.getID()),
							"1", _mstrPage.getAppContext().getContainerServices()
							.newNamespaceEncoder());
					refreshInput.render(mop);
					Tag urlEventOrder = (Tag) HTMLHelper.newInputHidden(
							String.valueOf(ServletEvent.URL_EVENT_ORDER_NAME),
							inboxEvent.getID() + "," + refreshEvent.getID(), _mstrPage
							.getAppContext().getContainerServices()
							.newNamespaceEncoder());
					urlEventOrder.render(mop);
					desc = _mstrPage.getDescriptor(25);
				}
			} else {
				_mstrPage.getEventManager().generateOpenFormForEvent(mop,
						0, inboxEvent);
			}

			// Inbox event inputs are added in both branches, after any refresh inputs.
			HTMLHelper.generateHiddenInputsForEvent(mop,
					newHiddenInputBuilder(), 0, inboxEvent);

			Tag tag = HTMLHelper.newInputSubmit(String.valueOf(inboxEvent.getID()), desc,
					_mstrPage.getAppContext().getContainerServices()
							.newNamespaceEncoder());
			tag.setCssClass("mstrButton");
			tag.render(mop);
			mop.append("</form>");
		}
	}
	private void handleCancelEvent(MarkupOutput mop)
	{
		// The button appears only when flag bit 2 is set, the template allows cancelling and
		// getCancelEvent finds an event for the bean type.
		if( ((_flags & 2) != 0) && 
				_mstrPage.getTemplateInfo().getAllowCancel())
		{

			WebEvent cancelEvent = getCancelEvent();
			if (cancelEvent != null)
			{

				_mstrPage.getEventManager().generateOpenFormForEvent(mop,
						0, cancelEvent);

				HTMLHelper.generateHiddenInputsForEvent(mop,newHiddenInputBuilder(), 0,
						cancelEvent);

				Tag tag = HTMLHelper.newInputSubmit(String.valueOf(cancelEvent.getID()), _mstrPage
						.getDescriptor(221), _mstrPage
						.getAppContext().getContainerServices()
						.newNamespaceEncoder());
				tag.setCssClass("mstrButton");
				tag.render(mop);
				mop.append("</form>");
			}
		}
	}
	private MarkupOutput getContentWithBean(MarkupOutput mop) {
		// In json mode the caller's buffer is replaced by a fresh one from newMarkupOutput(true),
		// and that new buffer is what gets returned.
		if(StringUtils.isEqual("json", _displayMode))
			mop = WebBeanFactory.getInstance().newMarkupOutput(true);
		
		// Event 5005 is given argument 5030 = "fromWait". It drives the refresh button and also
		// rides along with the save button as its follow-up.
		WebEvent refreshEvent = _mstrPage.getWebEvent(5005, true); 
		refreshEvent.setArgumentValue(5030, "fromWait");
		
		WebEvent inboxEvent = getInboxEvent();
		Tag tag = this.getTagsFactory().newSpanTag();
		tag.setCssClass("mstrDialogButtonBar");
		MarkupOutput tagBody = tag.getContent();
		
		// Buttons go into the span body in the order refresh, save, cancel; the span is rendered
		// into the output only after all three.
		handleRefreshEvent(tagBody,refreshEvent);
		handleHistoryListEvent(tagBody,inboxEvent,refreshEvent);
		handleCancelEvent(tagBody);
		tag.render(mop);
		return mop;
	}

	private void generateContentByParams(MarkupOutput mop,ParameterBuilder paramBldr,String waitInterval)
	{
		String url = paramBldr.toString();
		// Checks if html page is enabled to generate a redirectURL.
		if (_mstrPage.getOutputFormat() == 2) {
			if(StringUtils.isEqual("json", _displayMode)){
				mop.append("redirectURL:\"" + escapeScriptString(url) + "\",");
				mop.append("waitSeconds:\"");
				mop.appendHtml(waitInterval);
				mop.append("\"");
			} else {
				// Adds "&_xts" query parameter for browser type 256
				int browserType = _mstrPage.getAppContext().getBrowserSettings().getBrowserType();
				// For browser type 256 a current-time parameter makes each redirect URL differ
				// from the last.
				if (browserType == 256) {
					url += "&_xts=" + new Date().getTime();
				}
				
				String httpMethod = "post";
				String scriptUrl = escapeScriptString(url);
	
				mop.append("<script language=\"JavaScript\">\n");
				mop.append("var bExecute = false;\n");
				mop.append("var sTimeOutID;\n");
				mop.append("var closeWindowTimeOutID;\n");
	
				// A JavaScript method doRedirect to generate the URL if the html
				// page is enabled.
				mop.append("function doRedirect() {\n");
	
				// The interval is in seconds; for example "3" schedules timedRedirect after 3*1000
				// ms. doRedirect only arms the timer, and bExecute keeps timedRedirect from
				// submitting unless the timer fired.
				mop.append("    sTimeOutID = window.setTimeout(\"bExecute = true; timedRedirect()\", "
						+ waitInterval + "*1000 );\n");
				// if the URL targets the PDF display, use GET and close the window afterwards
				if (url.contains("&src=mstrWeb.pdfDisplay")
						|| url.contains("&src=Main.aspx.pdfDisplay")) {
	
					httpMethod = "get";
					mop.append("    closeWindowTimeOutID = window.setTimeout(\"window.close();\", "
							+ waitInterval + "*1000 + " + 3 * 1000 + ");\n");
				}
				mop.append("}\n");
	
				mop.append("function timedRedirect() {\n");
				mop.append("    window.clearTimeout(sTimeOutID);\n");
				// Uses submitLinkAsForm from this window if it is defined, otherwise the parent
				// window's, aimed at the frameManager frame.
				mop.append("    var hasSubmitLink = (typeof(submitLinkAsForm) != \"undefined\");\n");
				mop.append("    if (bExecute) {\n");
				mop.append("        if (hasSubmitLink) {\n");
				mop.append("            submitLinkAsForm({href:'" + scriptUrl
						+ "', method: '" + httpMethod + "' });\n");
				mop.append("        } else {\n");
				mop.append("            window.parent.submitLinkAsForm({href:'"
						+ scriptUrl + "', target:'frameManager', method: '" + httpMethod + "'});\n");
				mop.append("        }\n");
				mop.append("    }\n");
				mop.append("}\n");
				mop.append("</script>\n");
			} 
		} else {
			// The interval and URL are written with appendHtml, unlike the literal markup around
			// them.
			mop.append("<META HTTP-EQUIV=\"REFRESH\" CONTENT=\"");
			mop.appendHtml(waitInterval);
			mop.append(";URL=");
			mop.appendHtml(url);
			mop.append("\"></META>");
		}
	}

	// Encodes a value for use inside a quoted JavaScript string literal
	private static String escapeScriptString(String value) {
		// Null becomes an empty string.
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
					|| c < 0x20 || (int) c == 0x2028 || (int) c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	// Build the redirect URL which contains the parameters to generate the page
	private MarkupOutput getContentWithoutBean(MarkupOutput mop) {

		// The maxWaitTime preference becomes the redirect delay in seconds; it defaults to "3"
		// when missing or empty.
		String maxWaitTime = _mstrPage.getAppContext().getPreferences()
				.getValue("maxWaitTime");
		
		if (maxWaitTime == null || maxWaitTime.length() == 0) {
			maxWaitTime = "3";
		}
		
		// The root component's pending events are first extended from the request keys, then
		// written into the URL, then cleared.
		SimpleList events = ((ServletWebComponent) _mstrPage.getRoot()).getPendingEvents();
		addPendingEvent(events);

		ParameterBuilder paramBldr = newURIBuilder();

		// Add a refresh event by default
		int mask = 880;
		int popupid = 0;
		// The refresh event always comes first in the URL, with argument 5030 = "fromWait" and its
		// ID added as a parameter set to "1".
		WebEvent refreshEvent = _mstrPage.getWebEvent(5005); 
		refreshEvent.setArgumentValue(5030, "fromWait");
		paramBldr.addEventInfo(refreshEvent, mask, popupid);
		paramBldr.addParameter(String.valueOf(refreshEvent.getID()),"1");

		// Pending events use the same mask with bits 0x210 cleared: 0x370 & ~0x210 = 0x160, which
		// is 352.
		mask =mask & ~0x210;	
		popupid = 0;
		for (int i = 0 ; i < events.size(); i ++)
		{
			WebEvent event = (WebEvent) events.item(i);
			paramBldr.addEventInfo(event, mask, popupid);
			paramBldr.addParameter(String.valueOf(event.getID()), "1");
		}
		// The pending list is consumed here and is empty once the URL is built.
		events.clear(); // empty out pending events
		
		_mstrPage.getEventManager().fixUrl(paramBldr);
		
		// The iframe and evtwait markers come from request and component state. share is copied
		// only when it is "1", and resolveOnly only when it is "true", ignoring case;
		// addParameterUnique is used for each.
		if (isIFrameRequest()) {
			paramBldr.addParameterUnique("iframe", "true", true);
		}
		if (((ServletWebComponent) _mstrPage.getRoot()).isEventWait()) {
			paramBldr.addParameterUnique("evtwait", "true", true);
		}

		RequestKeys requestKeys = _mstrPage.getAppContext().getRequestKeys();
		String share = requestKeys.getValue("share");
		if("1".equalsIgnoreCase(share)) {
			paramBldr.addParameterUnique("share", "1", true);
		}
		
		String resolveOnly = requestKeys.getValue("resolveOnly");
		if("true".equalsIgnoreCase(resolveOnly)) {
			paramBldr.addParameterUnique("resolveOnly", "true", true);
		}
		
        generateContentByParams(mop,paramBldr,maxWaitTime);
		return mop;
	}
	@Override
	public MarkupOutput getContent() throws IOException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getContent");
		}
		
		MarkupOutput mop = WebBeanFactory.getInstance().newMarkupOutput();
		// Without a page an empty buffer is returned.
		if (_mstrPage == null)
			return mop;
		// Type "buttons" without a bean on the page still falls through to the redirect.
		if ("buttons".equals(_type) && getWebBean() != null)
		{
			mop = getContentWithBean(mop);
		}
		else
		{
			mop = getContentWithoutBean(mop);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getContent");
		}
		
		return mop;
	}
	/**
	 * True only for the three IDs the beans return from getInboxEvent (4030, 32002, 2048038); the
	 * page fallback 3018 gives false.
	 */
	private boolean isSaveMessageEvent(WebEvent event) {
		
		boolean isSaveMessageEvent = false;
		switch (event.getID()) {
			case 4030:
			case 32002:
			case 2048038:
				isSaveMessageEvent = true;
				break;
			default:
				break;
		}
	
		return isSaveMessageEvent;
	}
	private void addPendingEvent(SimpleList events)
	{
		// Passes the request keys, the cached bean and a filter list holding 3132 to
		// GenericEventHandler, together with the pending list as an ArrayList.
		RequestKeys requestKeys = _mstrPage.getAppContext().getRequestKeys();
		
		SimpleList eventFilter = new SimpleListObj();
		eventFilter.add(3132);

		GenericEventHandler.addEventsFromRequestKeys(events.toArrayList(), requestKeys, getWebBean(), eventFilter);
		
	}
		
		
	// Sets the wait type
	public void setType(String type) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setType", "Property value", type);
		}
		_type = type;
	}

	// Sets the additional flags of the wait page
	public void setFlags(int flags) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setFlags", "Property value", String.valueOf(flags));
		}
		_flags = flags;
	}

	// Indicates whether the request asks for iframe output.
	private boolean isIFrameRequest() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "isIFrameRequest");
		}
		
		// True only when request key iframe equals "true", ignoring case. A missing page, context
		// or key set gives false.
		boolean isIframeRequest = false;
		if (_mstrPage != null && _mstrPage.getAppContext() != null
				&& _mstrPage.getAppContext().getRequestKeys() != null) {
			String iframe = _mstrPage.getAppContext().getRequestKeys()
					.getValue("iframe");

			if (iframe != null && iframe.equalsIgnoreCase("true")) {
				isIframeRequest = true;
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "isIFrameRequest", String.valueOf(isIframeRequest));
		}
		
		return isIframeRequest;
	}

	public void setDisplayMode(String displayMode) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "setDisplayMode", "Property value", displayMode);
		// Stored as given; only "json" changes the output.
		this._displayMode = displayMode;
	}
}
