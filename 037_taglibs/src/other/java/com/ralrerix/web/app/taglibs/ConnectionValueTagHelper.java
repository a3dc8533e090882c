/*
 * Produces one piece of connection, session or environment information as markup for a body-less
 * tag, picked by a property name string. setProperty stores the name, and getContent builds a
 * fresh MarkupOutput and appends only the value for that name. Values come from the page's server
 * session, app context, container services, preferences or JVM system properties. The server
 * version and XML API version are fetched lazily and cached in two fields that both private
 * getters may fill. cleanState resets the property and both cached versions, so the next
 * getContent fetches them again.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.platform.ServletContainerServices;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestPersistable;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.platform.ContainerServices;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * ConnectionValueTagHelper
 * 
 * Accesses the connection context to retreive information about the active connection.
 *
 */
public class ConnectionValueTagHelper extends AbstractNoBodyTagHelper {

	/**
	 * Passed as the source class to every logger entering, exiting and logp call in this class.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ConnectionValueTagHelper";
	// Stores the property that is to get fetched
	private String _property = null;

	// serverVersion attribute of the tag
	private String _serverVersion = null;

	// XML API version
	private String _xmlAPIVersion = null;

	
	public void cleanState() {
		// The FINE check skips building trace records when that level is off; the same guard wraps
		// every trace call here.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "cleanState");
		}
		
		// The parent's state is reset first, then this helper's own fields are cleared.
		super.cleanState();
		
		// Reset all the varables
		_property = null;
		_serverVersion = null;
		_xmlAPIVersion = null;
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "cleanState");
		}
	}

	/**
	 * Names are matched case-sensitively, except systemProperties and projectHeader, which ignore
	 * case, and extraProps:: names, which match by prefix. The two if-chains test distinct names,
	 * so at most one branch appends anything. An unknown name yields empty output.
	 */
	public MarkupOutput getContent() throws IOException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getContent");
		}
		
		// A new output object is made on each call, so nothing carries over between calls except
		// the cached versions.
		MarkupOutput content = WebBeanFactory.getInstance().newMarkupOutput();

		// Without a page there is nothing to read, so the empty output is returned at once.
		if (_mstrPage == null) return content;
			
		// A null or empty property gives empty output rather than an error.
		if (_property == null || _property.length() <= 0) {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "getContent");
			}
			return content;
		}
				
		// decide which property to get and get it
		if (_property.equals("serverVersion")) {
			// This may append the cached version, or null when there is no active session or the
			// fetch failed.
			content.appendHtml(getServerVersion());
		} else if (_property.equals("authenticationMode")) {
			// If the page has no server session, nothing is appended for this property.
			WebIServerSession session = _mstrPage.getWebIServerSession();
			if (session != null) {
				content.appendHtml(String.valueOf(session.getAuthMode()));
			}
		} else if (_property.equals("xmlAPIVersion")) {
			content.appendHtml(getXmlAPIVersion());
		} else if (_property.equals("JVMVendor")) {
            content.appendHtml(System.getProperty("java.vm.vendor"));
		} else if (_property.equals("JVMVersion")) {
		    content.appendHtml(System.getProperty("java.vm.version"));
		} else if (_property.equals("serverName")) {
			// The server name is tried in this order: the active session's name, the "Server"
			// request key, then the page session's name upper-cased with the English locale, which
			// avoids locale-specific casing. If all are empty, descriptor 181 is used. The two
			// branches below repeat the last three fallbacks for when there is no active session.
			AppContext appContext = _mstrPage.getAppContext();
			String serverName = "";
			WebAppSessionManager sesMgr = appContext.getAppSessionManager();
			if (sesMgr != null && sesMgr.getActiveSession() != null) {
				serverName = sesMgr.getActiveSession().getServerName();
				if (serverName.length() > 0) {
					content.appendHtml(serverName);
				} else if (appContext.getRequestKeys() != null && (serverName = HTTPHelper.fixString(appContext.getRequestKeys(), "Server", "")).length() > 0)
					content.appendHtml(serverName);
				else if (_mstrPage.getWebIServerSession() != null && _mstrPage.getWebIServerSession().getServerName() != null && _mstrPage.getWebIServerSession().getServerName().length() > 0)
					content.appendHtml(_mstrPage.getWebIServerSession().getServerName().toUpperCase(Locale.ENGLISH));
				else
					content.append(_mstrPage.getDescriptor(181));
			} else if (appContext.getRequestKeys() != null && (serverName = HTTPHelper.fixString(appContext.getRequestKeys(), "Server", "")).length() > 0)
				content.appendHtml(serverName);
			else if (_mstrPage.getWebIServerSession() != null && _mstrPage.getWebIServerSession().getServerName() != null && _mstrPage.getWebIServerSession().getServerName().length() > 0)
				content.appendHtml(_mstrPage.getWebIServerSession().getServerName().toUpperCase(Locale.ENGLISH));
			else
				content.append(_mstrPage.getDescriptor(181));
		} else if (_property.equals("projectName")) {
			content.appendHtml(_mstrPage.getWebIServerSession().getProjectName());
		} else if (_property.equals("projectAlias")) {
			content.appendHtml(HTTPHelper.getProjectAlias(_mstrPage.getWebIServerSession()));
		} else if (_property.equals("userName")) {
			String userName = _mstrPage.getAppContext().getAppSessionManager().getUserName();
			if (userName != null)
				content.appendHtml(userName);
		} else if (_property.equals("usherRegistrationOption")) {
			WebIServerSession session = _mstrPage.getAppContext().getAppSessionManager().getActiveSession();
			// If reading server setting 154 throws WebObjectsException, the default "0" is
			// appended instead.
			String currentUsherRegistrationOption = "0";
			try {
				currentUsherRegistrationOption = (String) session.getFactory().getObjectSource().getServerSettings().get(154);
			} catch (WebObjectsException e) {
			}
			content.appendHtml(currentUsherRegistrationOption);
		} else if (_property.equals("usherRegistrationDomain")) {
			WebIServerSession session = _mstrPage.getAppContext().getAppSessionManager().getActiveSession();
			// If reading setting 155 fails, the empty default is appended.
			String currentUsherRegistrationDomain = "";
			try {
				currentUsherRegistrationDomain = (String) session.getFactory().getObjectSource().getServerSettings().get(155);
			} catch (WebObjectsException e) {
			}
			content.appendHtml(currentUsherRegistrationDomain);
		}
			

		if (_property.equals("clientID")) {
			WebIServerSession session = _mstrPage.getWebIServerSession();
			if (session != null) {
				content.appendHtml(String.valueOf(session.getClientID()));
			}
		} else if (_property.equals("loginFirstUser")) {
			AppContext appCon = _mstrPage.getAppContext();
			if(appCon != null) {
				content.appendHtml(appCon.getAppSessionManager().getUserName());
			}
		} else if (_property.equals("locale")) {
			try {
				// Any failure is logged as a warning and nothing is appended for this property.
				content.append(String.valueOf(_mstrPage.getWebIServerSession().getLocaleID()));
			} catch (Exception e) {
				// exception
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getContent", "Error obtaining the locale: "+e.getMessage(),e);
			}
		} else if (_property.equals("helpLocale")) {
			try {
				// The browser locale ID, turned into a string, selects the message info whose help
				// locale ID is appended.
				content.append(_mstrPage.getAppContext().getMessages().getMessagesManager()
						.getMessageInfo(String.valueOf(_mstrPage.getAppContext().getBrowserLocaleId()))
						.getHelpLocaleId(true)); 
			} catch (Exception e) {
				// exception
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getContent", "Error obtaining the locale: "+e.getMessage(),e);
			}
		} else if (_property.equals("displayLocale")) {
			// For this and the following locale properties, any exception is swallowed and the
			// output stays empty.
			try {
				content.append(_mstrPage.getWebIServerSession().getDisplayWebLocale());
			}
			catch (Exception e) {}
		}
		else if (_property.equals("displayLocaleID")) {
			try {
				content.append(_mstrPage.getAppContext().getBrowserLocaleId());
			}
			catch (Exception e) {}
		}
		else if (_property.equals("serverLocale")) {
			try {
				content.append(_mstrPage.getWebIServerSession().getNumberWebLocale());
			}
			catch (Exception e) {}
		}
		else if (_property.equals("metadataLocale")) {
			try {
				content.append(_mstrPage.getWebIServerSession().getMetadataWebLocale());
			}
			catch (Exception e) {}
		}
		else if (_property.equals("warehouseLocale")) {
			try {
				content.append(_mstrPage.getWebIServerSession().getWarehouseDataWebLocale());
			}
			catch (Exception e) {}
		}
		else if (_property.equals("messagesLocale")) {
			try {
				content.append(_mstrPage.getWebIServerSession().getMessagesWebLocale());
			}
			catch (Exception e) {}
		} else if (_property.equals("serverPort")) {
			content.appendHtml(String.valueOf(_mstrPage.getWebIServerSession().getServerPort()));
		} else if (_property.equals("projectID")) {
			try {
				// Both WebObjectsException and IllegalArgumentException are ignored, leaving the
				// output empty.
				content.appendHtml(String.valueOf(_mstrPage.getWebIServerSession().getProjectID()));
			} catch (WebObjectsException e) {
			} catch (IllegalArgumentException e) {
				// Do Nothing
			}
		} else if (_property.equals("containerSessionId")) {
			content.append(_mstrPage.getAppContext().getContainerServices().getSessionID());
		} else if (_property.equals("servletState")) {
			// State is saved as JavaScript only when the root component implements
			// RequestPersistable; otherwise nothing is appended.
			WebComponent root = _mstrPage.getRoot();
			if (root instanceof RequestPersistable)
				content.appendJS(((RequestPersistable) root).saveState(0));
		} else if (_property.equals("applicationPath")) {
			// Without an AppContext, a plain explanatory message is appended instead of a path.
			if (_mstrPage.getAppContext() != null)
				content.appendHtml(_mstrPage.getAppContext().getContainerServices().getApplicationPath());
			else
				content.append("Cannot determine the application path. AppContext not defined");
			
		} else if (_property.equals("webServerName")) {
			// Takes the host part of "scheme://host[:port]/webapp/...",
			// dropping the scheme and any port number
			if(_mstrPage.getAppContext() != null) {
				String strAppPath = _mstrPage.getAppContext().getContainerServices().getApplicationPath();
				if(StringUtils.isNotEmpty(strAppPath)) {
					int offset = strAppPath.indexOf("//");
					if(offset >= 0 ) offset += 2;
					else  offset = 0;
					String strHost = strAppPath.substring(offset,strAppPath.indexOf('/',offset));
					offset = strHost.indexOf(':');
					// Only a colon after the first character trims a port.
					if(offset > 0) strHost = strHost.substring(0,offset);
					content.appendHtml(strHost);
				}
			} else
				content.append("Cannot determine web server name. AppContext not defined");
		} else if (_property.equals("userID")) {
			try {
				// Errors thrown while reading the user info are reported as text in the output
				// rather than passed on.
				if(_mstrPage != null && _mstrPage.getWebIServerSession() != null
						&& _mstrPage.getWebIServerSession().getUserInfo() != null) {
					
					content.appendHtml(_mstrPage.getWebIServerSession().getUserInfo().getID());
				}
				else
					content.append("Cannot determine user ID.");
			} catch (IllegalArgumentException e) {
				content.append("Cannot determine user ID. Error:" + e.getMessage());
			} catch (IllegalStateException ise) {
				content.append("Cannot determine user ID. Error:" + ise.getMessage());
			} catch (WebObjectsException woe) {
				content.append("Cannot determine user ID. Error:" + woe.getMessage());
			}
		} else if (_property.equals("sessionState")) {
			// Session state is appended as JavaScript only when a server session exists.
			if(_mstrPage != null && _mstrPage.getWebIServerSession() != null)
				content.appendJS(_mstrPage.getWebIServerSession().saveState(0));
		} else if (_property.equals("privsXML")) {
			if(_mstrPage != null && _mstrPage.getWebIServerSession() != null) {
				try {
					// Each of the three exception types is turned into a "Cannot determine user
					// privileges" message that carries the exception text.
					content.append(_mstrPage.getWebIServerSession().getFactory().getUserPrivilegeXml());
				} catch (IllegalArgumentException e) {
					content.append("Cannot determine user privileges. Error:" + e.getMessage());
				} catch (IllegalStateException ise) {
					content.append("Cannot determine user privileges. Error:" + ise.getMessage());
				} catch (WebObjectsException woe) {
					content.append("Cannot determine user privileges. Error:" + woe.getMessage());
				}
			}
		} else if (_property.equalsIgnoreCase("systemProperties")) {
		    try {
    			// Retrieve the system properties
    		    Set sortedSet = System.getProperties().entrySet();
    		    
    		    // Entries are written in the order the properties' entry set iterates them, one
    		    // key=value per line.
    		    Iterator iter = sortedSet.iterator();
    		    while (iter.hasNext()) {		    
    		    	Map.Entry entry = (Map.Entry)iter.next();
    		        content.appendHtml(String.valueOf(entry.getKey()));
    		        content.append("=");
    		        content.appendHtml(String.valueOf(entry.getValue()));
    		        content.append(StringUtils.NEWLINE);
    		    }
    		    // Any exception during the loop is swallowed, and whatever was already appended
    		    // stays in the output.
    		    content.append("</table>");    		    
		    } catch (Exception ex) {		        
		    }
		} else if (_property.equalsIgnoreCase("projectHeader")) {
			// Nothing is appended when there are no preferences.
			if(_mstrPage.getAppContext().getPreferences() != null) {
				String projectHDR = _mstrPage.getAppContext().getPreferences().getValue("projectHeader");
				// appendHtml is used only for a non-empty header when
				// isDefaultPreferenceValue("allowHTMLOnProjectDesc", "1") is false; otherwise
				// plain append is used.
				if(StringUtils.isNotEmpty(projectHDR) && !HTMLHelper.isDefaultPreferenceValue("allowHTMLOnProjectDesc", "1"))
					content.appendHtml(projectHDR);
				else
					content.append(projectHDR);
			}
		} else if (_property.startsWith("extraProps::")) {
			// This is to retrieve some specific extra properties about the web server session
			
			// Strip out the actual property, and handle the request
			String value = _property.substring(_property.indexOf("::")+2);
			
			// For "extraProps::abc", indexOf("::") is 10, so the name read is "abc". A missing
			// session appends nothing.
			WebIServerSession session = _mstrPage.getWebIServerSession();
			if (session != null)
				content.appendHtml(String.valueOf(session.getExtraProperty(value)));
		} else if (_property.equals("addJSessionIdToURL")) {
			// With no features manager, useCookie stays true and the answer is "false". "true" is
			// written only when useCookies is unavailable and the container services are
			// ServletContainerServices.
			boolean useCookie = true;
			ContainerServices cs = _mstrPage.getAppContext().getContainerServices();
			WebFeatures fm = _mstrPage.getFeaturesManager();
			if (fm != null ) {
				useCookie = fm.isFeatureAvailable("useCookies");
			}
			if (!useCookie && cs instanceof ServletContainerServices) {
				content.append("true");
			} else {
				content.append("false");
			}
		} else if (_property.equals("browserLang")) {
		    // The raw Accept-Language request header value is appended.
		    content.appendHtml(_mstrPage.getAppContext().getContainerServices().getHeaderValue("accept-language"));
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getContent");
		}
		
		return content;
	}

	/**
	 * Sets the current property that the tag is trying to fetch
	 * 
	 * @param item
	 */
	public void setProperty(String item) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setProperty", "Property value", item);
		}
		
		// The name is stored as given; getContent decides later whether it matches anything.
		_property = item;
	}
	
	/**
	 * Returns the server version if requested
	 * @return
	 */
	private String getServerVersion() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getServerVersion");
		}
		
		// If the server version has not been fetched yet, read it from the active
		// session, falling back to a new server session for the API version.
		if ( _serverVersion == null && _mstrPage != null) {
			// When there is no active session, _serverVersion stays null and only the API version
			// comes from a new factory session, so a later call tries again.
			WebIServerSession ses = null;
			
			try {
				ses = _mstrPage.getAppContext().getAppSessionManager().getActiveSession();
				if ( ses != null ) {
					_serverVersion = ses.getServerVersion();
				} else {
					ses = WebObjectsFactory.getInstance().getIServerSession();
				}
				
				// Caching the API version here means getXmlAPIVersion will not fetch it again.
				_xmlAPIVersion = ses.getWebVersion();
			} catch (Exception ex) {
				// exception
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getServerVersion", "Error trying to access the server session: "+ex.getMessage(),ex);

			}
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getServerVersion", _serverVersion);
		}

		return _serverVersion;
	}
	
	/**
	 * Returns the XML api version
	 * @return
	 */
	private String getXmlAPIVersion() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getXmlAPIVersion");
		}

		// If the XML API version has not been fetched yet, read it from the active
		// session, falling back to a new server session.
		if ( _xmlAPIVersion == null && _mstrPage != null) {
			WebIServerSession ses = null;
			
			try {
				AppContext appCon = _mstrPage.getAppContext();
				try {
					ses = appCon.getAppSessionManager().getActiveSession();
					if ( ses != null ) {
						// This also fills the cached server version, so a later getServerVersion
						// call finds it set.
						_serverVersion = ses.getServerVersion();
					} else {
						ses = WebObjectsFactory.getInstance().getIServerSession();
					}
					_xmlAPIVersion = ses.getWebVersion();
				} catch(Exception ex) {
					// If the active-session path throws, a second attempt reads the version from a
					// new factory session; a failure there reaches the outer catch.
					_xmlAPIVersion = WebObjectsFactory.getInstance().getIServerSession().getWebVersion();
				}
			} catch (Exception ex) {
				// exception
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getXmlAPIVersion", "Error trying to access the server/API version: "+ex.getMessage(),ex);
			} 
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getXmlAPIVersion", _xmlAPIVersion);
		}

		// This returns null when neither attempt succeeded or no page was set.
		return _xmlAPIVersion;
	}
}
