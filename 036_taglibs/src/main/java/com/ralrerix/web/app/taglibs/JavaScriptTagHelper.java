/*
 * Builds the JavaScript markup for a page in one of two modes. When a type is set, only the
 * "domain" type writes anything: a script block that assigns document.domain from the configured
 * jsDocumentDomain parameter. When no type is set, it writes the code of each page script entry
 * whose event equals the event name and whose feature, if it has one, is available. cleanState
 * resets all stored attributes so the helper can be reused.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.config.ConfigurationFilesCache;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.JavaScriptInfo;
import com.ralrerix.web.app.JavaScriptInfoList;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.platform.ApplicationParameters;

import java.io.IOException;

/**This class is used to help to get the javascripts specified on the page. 
 */
public class JavaScriptTagHelper extends AbstractNoBodyTagHelper{
	private static final String TYPE_DOMAIN = "domain";
	private static final String JS_DOCUMENT_DOMAIN = "jsDocumentDomain";
	private static final String CLASS_NAME="com.ralrerix.web.app.taglibs.JavaScriptTagHelper";
	private boolean _jsEncode=false;
	private String _eventName=null;
	private boolean _forIframeUpdate=false;
	private String _type=null;
	
	@Override
	public void cleanState() {
		final String METHOD_NAME="cleanState";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME);
		}
		super.cleanState();
		_eventName=null;
	    _forIframeUpdate=false;
	    _jsEncode=false;
	    _type=null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

	@Override
	public MarkupOutput getContent() throws IOException {
		final String METHOD_NAME="getContent";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME);
		}
		// The output is created before anything else using the encoding flag, so even the no-page
		// case returns an empty, usable object.
		MarkupOutput output=WebBeanFactory.getInstance().newMarkupOutput(_jsEncode);
		if (_mstrPage==null) {
			return output;
		}
		// A set type takes precedence: the page's script list is not read at all, and any type
		// other than "domain" produces empty output.
		if (_type != null) {
			// Emits a document.domain assignment taken from the page's configuration
			if (TYPE_DOMAIN.equalsIgnoreCase(_type)) {
				String domain = "";
				String pageName = _mstrPage == null ? null : _mstrPage.getName();
				try {
					// The parameter is looked up in the ralrerix.xml configuration by name and
					// page name, so each page can have its own domain.
					domain = ((ApplicationParameters) ConfigurationFilesCache.getConfiguration("/WEB-INF/ralrerix.xml",
							ApplicationParameters.class)).getParameter(JS_DOCUMENT_DOMAIN, pageName);
				} catch (CacheException e) {
					// When the cache lookup fails, the error is logged and domain stays empty, so
					// no script block is written.
					if (Log.logger.isLoggable(Level.SEVERE)) {
						Log.logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, e.getMessage(), e);
					}
				}
				if (StringUtils.isNotEmpty(domain)) {
					output.append("<script language=\"JavaScript\">");
					output.append("try { document.domain = '");
					// The domain is written with appendJS inside a single-quoted literal. The
					// assignment is wrapped in try/catch so that an error in the browser is
					// swallowed.
					output.appendJS(domain);
					output.append("';} catch (error) {}");
					output.append("</script>");
				}
			}
		}
		else {
			JavaScriptInfoList javaScripts = _mstrPage.getPageInfo()
					.getJavaScripts();
			if (javaScripts != null) {
				for (int i = 0; i < javaScripts.size(); i++) {
					JavaScriptInfo info = (JavaScriptInfo) javaScripts.get(i);
					// Entries with no event are skipped, and so is every entry when no event name
					// was set; the comparison is case-sensitive.
					if ((info.getEvent() != null) && (_eventName != null)
							&& info.getEvent().equals(_eventName)) {
						boolean include = true;
						if (StringUtils.isNotEmpty(info.getFeature())) {
							WebComponent component = _mstrPage;
							// A named base bean is searched for from the page's root; if it is not
							// found, the entry is dropped.
							if (StringUtils.isNotEmpty(info.getBaseBean())) {
								component = _mstrPage.getRoot().searchChild(
										info.getBaseBean());
							}
							if ((component == null)
									|| (!component.isFeatureAvailable(info
											.getFeature()))) {
								include = false;
							}
						}
						if (include) {
							// For an iframe update each piece of code is prefixed so it runs in
							// the parent window: "init();" becomes "window.parent.init();".
							// Entries are written in list order with no separator between them.
							if (_forIframeUpdate == true) {
								output.append("window.parent."
										+ info.getJavaScriptCode());
							} else {
								output.append(info.getJavaScriptCode());
							}
						}
					}
				}
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}
		return output;
	}
	public void setEventName(String eventName) {
		final String METHOD_NAME="setEventName";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Property value", eventName);
		}
		_eventName=eventName;
	}
	public void setForIframeUpdate(boolean forIframeUpdate) {
		final String METHOD_NAME="setForIframeUpdate";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Property value", String.valueOf(forIframeUpdate));
		}
		_forIframeUpdate=forIframeUpdate;
	}
	public void setType(String type) {
		final String METHOD_NAME="setType";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Property value", type);
		}
		_type = type;
	}
	public void setJsEncode(boolean jsEncode) {
		final String METHOD_NAME="setJsEncode";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Property value", String.valueOf(jsEncode));
		}
		_jsEncode=jsEncode;
	}
}
