/*
 * Writes HTML that opens links and forms carrying web events. An instance reads the app context's
 * "dhtml" and "i-frame" features in its constructor and uses them, with the container services, to
 * build anchor URLs through a parameter builder. The static form helpers need no instance, and
 * every generateOpenFormForEventList overload ends in generateOpenFormForEvent with the list's
 * first event. Each method writes only an opening tag, so the caller must write the content and
 * the closing tag.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.ParameterBuilder;

@Deprecated
public class EventHelper {

	public static final String FORM_METHOD_POST = "POST";
	public static final String FORM_METHOD_GET = "GET";
	public static final String DEFAULT_FORM_NAME = "mstrForm";
	public static final String DEFAULT_FORM_METHOD = FORM_METHOD_POST;

	/**
	 * Set from the "i-frame" feature; when true, anchors target frameManager and their URL carries
	 * iframe=true.
	 */
	public boolean _useIframe = false;
	public boolean _useDhtml = false;

	public AppContext _appContext = null;
	public ContainerServices _cntrSvcs = null;

	
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.EventHelper";
	/**
	 * The features are read only here; the public fields can still be reassigned afterward.
	 */
	public EventHelper(AppContext appContext) {
		_appContext = appContext;
		_useDhtml = _appContext.getFeatures().isFeatureAvailable("dhtml");		
		_useIframe = _appContext.getFeatures().isFeatureAvailable("i-frame");
		_cntrSvcs = appContext.getContainerServices();
	}

	public void generateOpenAnchor(MarkupOutput p_htmlOut, com.ralrerix.web.beans.WebEvent p_event){
		// Raw event ID 0 is not -1, so on this path the key flag is always cleared.
		generateOpenAnchor(p_htmlOut, p_event, 0);
	}
	
	public void generateOpenAnchor(MarkupOutput p_htmlOut, com.ralrerix.web.beans.WebEvent p_event, int p_rawEventID)
	{
		String strAnchorHTML = "";
		// Worked number: 880 is 0x370, which includes bit 0x200, so clearing it leaves 0x170
		// (368); only when the raw ID is -1 and DHTML is off does 880 reach addEventInfo
		// unchanged.
		int flag = 880;
		// The event is only passed as a key when the raw event ID is -1
		// and DHTML is off; otherwise the key flag is cleared.
		if (p_rawEventID != -1 || this._useDhtml) {
			flag &= ~0x200;
		}
		ParameterBuilder pnb = _cntrSvcs.newURIParameterBuilder();
		// In iframe mode the link targets the frameManager frame and the URL also carries
		// iframe=true.
		if (_useIframe) {
			strAnchorHTML = " TARGET=frameManager "; 
			pnb.addParameter("iframe", "true");
		}

		pnb.addEventInfo(p_event, flag, p_rawEventID);
		
		String eventURL = pnb.toString();
		// With DHTML on, an ONCLICK handler is added that passes the anchor element to the page
		// script.
		if (_useDhtml) {
			strAnchorHTML += " ONCLICK=\"sumbitLink(this)\" "; 
		}

		// Only the opening A tag is written, always with class mstrLink; the caller appends the
		// link text and the closing tag.
		p_htmlOut.append("<A HREF=\"");
		p_htmlOut.append(eventURL);
		p_htmlOut.append("\" ");
		p_htmlOut.append(strAnchorHTML);
		p_htmlOut.append(" CLASS=\"");
		p_htmlOut.append("mstrLink");
		p_htmlOut.append("\">");
	}

	/**
	 * Opens a FORM whose ID and NAME both take the form name and whose ACTION comes from the
	 * event's source root.
	 */
	public static void generateOpenFormForEvent(com.ralrerix.web.beans.MarkupOutput out, int nTabDepth, com.ralrerix.web.beans.WebEvent event, String sFormName, String sFormMethod, String sOtherFormAttribs)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateOpenFormForEvent", new Object[] {out, String.valueOf(nTabDepth), event, sFormName, sFormMethod, sOtherFormAttribs});
		}
		HTMLHelper.generateIndent(out, nTabDepth);
		out.append("<FORM METHOD=\"");
		out.appendHtml(sFormMethod);

		// Both ID and NAME are written with the form name.
		out.append("\" ID=\"");
		out.appendHtml(sFormName);
		out.append("\" NAME=\"");
		out.appendHtml(sFormName);
		out.append("\" ACTION=\"");

		// ACTION is left empty when the event, its source or that source's root is null; otherwise
		// the root's name fills it.
		if (event != null && event.getSource() != null 
				&& event.getSource().getRoot() != null) {
			out.append(event.getSource().getRoot().getName());
		}

		out.append("\" ");
		// The extra attributes go through append rather than appendHtml, so they must already be
		// attribute markup.
		out.append(sOtherFormAttribs);
		out.append(" >");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateOpenFormForEvent");
		}
	}

	public static void generateOpenFormForEventList(com.ralrerix.web.beans.MarkupOutput out, int nTabDepth,
			java.util.ArrayList events) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateOpenFormForEventList", new Object[] {out, String.valueOf(nTabDepth), events});
		}
		// Falls back to form name mstrForm and method POST.
		generateOpenFormForEventList(out, nTabDepth, events, DEFAULT_FORM_NAME, DEFAULT_FORM_METHOD);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateOpenFormForEventList");
		}
	}

	public static void generateOpenFormForEventList(com.ralrerix.web.beans.MarkupOutput out, int nTabDepth, java.util.ArrayList events, String sFormName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateOpenFormForEventList", new Object[] {out, String.valueOf(nTabDepth), events, sFormName});
		}
		generateOpenFormForEventList(out, nTabDepth, events, sFormName, DEFAULT_FORM_METHOD);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateOpenFormForEventList");
		}
	}

	public static void generateOpenFormForEventList(com.ralrerix.web.beans.MarkupOutput out, int nTabDepth, java.util.ArrayList events, String sFormName, String sFormMethod, boolean dhtmlMode, boolean isGridGraphMode) {
		String attributes = "";
		// Grid or graph mode adds an ONSUBMIT that calls appendPageState on the form.
		if (isGridGraphMode) {
			attributes = attributes + " ONSUBMIT=\"appendPageState(this);\"";
		}			
		generateOpenFormForEventList(out, nTabDepth, events, sFormName, sFormMethod, attributes);
	}

	public static void generateOpenFormForEventList(com.ralrerix.web.beans.MarkupOutput out, int nTabDepth, java.util.ArrayList events, String sFormName, String sFormMethod) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateOpenFormForEventList", new Object[] {out, String.valueOf(nTabDepth), events, sFormName, sFormMethod});
		}
		// No extra attributes on this path.
		generateOpenFormForEventList(out, nTabDepth, events, sFormName, sFormMethod, "");
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateOpenFormForEventList");
		}
	}
	
	
	public static void generateOpenFormForEventList(com.ralrerix.web.beans.MarkupOutput out, int nTabDepth, java.util.ArrayList events, String sFormName, String sFormMethod, String sOtherAttributes) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateOpenFormForEventList", new Object[] {out, String.valueOf(nTabDepth), events, sFormName, sFormMethod, sOtherAttributes});
		}
		// A null list writes nothing; otherwise only the first element is used, so the list must
		// be non-empty and hold WebEvent objects, or get(0) or the cast throws.
		if (events != null) {
			com.ralrerix.web.beans.WebEvent e = (com.ralrerix.web.beans.WebEvent) events.get(0);
			generateOpenFormForEvent(out, nTabDepth, e, sFormName, sFormMethod, sOtherAttributes);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateOpenFormForEventList");
		}
	}


}
