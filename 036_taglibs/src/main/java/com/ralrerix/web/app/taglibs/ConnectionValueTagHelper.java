/*
 * Renders one named connection, session, locale or JVM value as markup for a tag that has no body.
 * The name passed to setProperty picks a branch in getContent, and that branch reads from the
 * current page (_mstrPage), its server session, its app context or the JVM, then appends text to a
 * new MarkupOutput. Server, metadata and XML API versions are fetched together by
 * setSessionVersions on first use and cached in fields. cleanState clears the cached versions and
 * the property name.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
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
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.localization.WebLocale;
import com.ralrerix.web.platform.ContainerServices;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class ConnectionValueTagHelper extends AbstractNoBodyTagHelper {

	private static final String CLASS_NAME = ConnectionValueTagHelper.class.getName();
	/**
	 * Compared case-insensitively with the container's controllerClass init parameter; when they
	 * match, the projectHeader branch appends nothing.
	 */
	private static final String ADMIN_CONTROLLER_CLASS = "com.ralrerix.web.admin.AdminController";

	/**
	 * Selects the getContent branch; stays null until setProperty is called and is cleared again
	 * by cleanState, so a null or empty value yields empty output.
	 */
	private String xmlProperty = null;

	@Override
	public void cleanState() {
		final String METH_NAME = "cleanState";
		logFunctionEntrance(METH_NAME);
		super.cleanState();

		xmlProperty = null;

		// Setting these back to null makes the next version request refetch from the session
		// through setSessionVersions.
		serverVersion = null;
		mdVersion = null;
		xmlAPIVersion = null;

		logFunctionExit(METH_NAME);
	}

    @Override
	public MarkupOutput getContent() throws IOException {
        final String METH_NAME = "getContent";
		logFunctionEntrance(METH_NAME);
		WebBeanFactory fact = WebBeanFactory.getInstance();
        MarkupOutput output = fact.newMarkupOutput();
        // With no page there is nothing to read from, so an empty output is returned before any
        // branch runs.
        if (_mstrPage == null) {
        	return output;
        }
        if (xmlProperty != null && xmlProperty.length() > 0) {
            // Exact, case-sensitive names choose the branch; only systemProperties and
            // projectHeader are matched ignoring case, and extraProps is matched as a prefix.
            if (xmlProperty.equals("serverVersion")) {
            	output.appendHtml(getServerVersion());
            } else if (xmlProperty.equals("mdVersion")) {
            	output.appendHtml(getMdVersion());
            } else if (xmlProperty.equals("authenticationMode")) {
                WebIServerSession session = _mstrPage.getWebIServerSession();
                if (session != null) {
                	output.appendHtml(String.valueOf(session.getAuthMode()));
                }
            } else if (xmlProperty.equals("xmlAPIVersion")) {
            	output.appendHtml(getXmlAPIVersion());
            } else if (xmlProperty.equals("JVMVendor")) {
            	output.appendHtml(System.getProperty("java.vm.vendor"));
            } else if (xmlProperty.equals("JVMVersion")) {
            	output.appendHtml(System.getProperty("java.vm.version"));
            } else if (xmlProperty.equals("serverName")) {
                // try the active session, then the request, then the server session
                String serverName = ""; 
                AppContext ac = _mstrPage.getAppContext();
                boolean found = false;
                WebAppSessionManager sessionManager = ac.getAppSessionManager();
                if (sessionManager != null && (sessionManager
						.getActiveSession() != null)) {
					serverName = sessionManager
							.getActiveSession().getServerName();
                    if (serverName.length() > 0) {
                    	output.appendHtml(serverName);
                        found = true;
                    }
                }
                if (!found) {
                    if (ac.getRequestKeys() != null) {
                        // Reads the "Server" request key, passing an empty-string default, and
                        // only a non-empty result is used.
                        serverName = HTTPHelper.fixString(ac
								.getRequestKeys(), "Server", "");
                        if (serverName.length() > 0) {
                        	output.appendHtml(serverName);
                            found = true;
                        }
                    }
                }
                if (!found) {
                    if (_mstrPage.getWebIServerSession() != null) {
                        if (_mstrPage.getWebIServerSession().getServerName() != null && _mstrPage
								.getWebIServerSession().getServerName()
								.length() > 0) {
                        	// Only this third source is upper-cased, and Locale.ENGLISH keeps the
                        	// result independent of the default locale (a Turkish default would
                        	// turn "i" into a dotted capital I).
                        	output.appendHtml(_mstrPage.getWebIServerSession()
									.getServerName().toUpperCase(Locale.ENGLISH));
                            found = true;
                        }
                    }
                }
                if (!found) {
                	// No source gave a name, so a page descriptor looked up by numeric id is
                	// appended instead, through append rather than appendHtml.
                	output.append(_mstrPage.getDescriptor(181));
                }
            } else if (xmlProperty.equals("projectName")) {
            	output.appendHtml(_mstrPage.getWebIServerSession()
						.getProjectName());
            } else if (xmlProperty.equals("projectAlias")) {
            	output.appendHtml(HTTPHelper.getProjectAlias(_mstrPage
						.getWebIServerSession()));
            } else if (xmlProperty.equals("userName")) {
            	String userName = _mstrPage.getAppContext()
						.getAppSessionManager().getUserName();
            	if (userName != null) {
            		output.appendHtml(userName);
            	}
            } else if (xmlProperty.equals("usherRegistrationOption")) {
            	String sValue;
            	WebIServerSession iss = 
            			_mstrPage.getAppContext().getAppSessionManager().getActiveSession();
				try {
					// Reads a server setting by numeric id and casts it to String; a
					// WebObjectsException leaves the default "0".
					sValue = (String) iss.getFactory().getObjectSource()
							.getServerSettings().get(154);
				} catch (WebObjectsException e) {
					sValue = "0";
				}
            	output.appendHtml(sValue);
            } else if (xmlProperty.equals("usherRegistrationDomain")) {
            	String sValue;
            	WebIServerSession iss = 
            			_mstrPage.getAppContext().getAppSessionManager().getActiveSession();
				try {
					// Same lookup with a different setting id; on a WebObjectsException the
					// default is an empty string.
					sValue = (String) iss.getFactory().getObjectSource()
							.getServerSettings().get(155);
				} catch (WebObjectsException e) {
					sValue = "";
				}
            	output.appendHtml(sValue);
            } 
            // A second if-chain starts here, so every name is tested again below; no name matches
            // in both chains, so at most one branch appends.
            if (xmlProperty.equals("clientID")) {
                WebIServerSession session = _mstrPage.getWebIServerSession();
                if (session != null) {
                	output.appendHtml(String.valueOf(session.getClientID()));
                }
            } else if (xmlProperty.equals("loginFirstUser")) {
				AppContext context = _mstrPage.getAppContext();
				if (context != null) {
					output.appendHtml(context.getAppSessionManager()
							.getUserName());
				}
            } else if (xmlProperty.equals("locale")) {
                // A failure reading the locale id is logged as a warning and leaves the output
                // empty.
                try {
                	output.append(String.valueOf(_mstrPage
							.getWebIServerSession().getLocaleID()));
                } catch (Exception e) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, METH_NAME,
							"Error obtaining the locale: " + e.getMessage(), e);
                }
            } else if (xmlProperty.equals("helpLocale")) {
                try {
                	// Looks up message info keyed by the browser locale id as a string and appends
                	// its help locale id; any failure along the chain is logged as a warning.
                	output.append(_mstrPage.getAppContext().getMessages()
							.getMessagesManager()
							.getMessageInfo(String.valueOf(_mstrPage
									.getAppContext().getBrowserLocaleId()))
							.getHelpLocaleId(true));
                }
                catch (Exception e) {
                	Log.logger.logp(Level.WARNING, CLASS_NAME, METH_NAME,
							"Error obtaining the locale: " + e.getMessage(), e);
                }
            } else if (xmlProperty.equals("displayLocale")) {
                // The locale branches from here to warehouseLocaleId catch every exception
                // silently, so a missing session or locale just leaves the output empty.
                try {
                	output.append(_mstrPage.getWebIServerSession()
							.getDisplayWebLocale());
                } catch (Exception e) {
                }
            } else if (xmlProperty.equals("displayLocaleID")) {
                try {
                	output.append(_mstrPage.getAppContext()
							.getBrowserLocaleId());
                } catch (Exception e) {
                }
            } else if (xmlProperty.equals("displayLanguage")) {
                try {
                    WebLocale loc = _mstrPage.getWebIServerSession()
							.getDisplayWebLocale();
                    if (loc != null) {
                        Locale javaLoc = loc.getLocale();
                        if (javaLoc != null) {
                        	// Joins language and country with a hyphen, e.g. a locale with
                        	// language "en" and country "US" gives "en-US"; a locale with no
                        	// country gives "en-", because getCountry returns an empty string.
                        	output.append(javaLoc.getLanguage() + "-" + javaLoc
									.getCountry());
                        }
                    }
                }
                catch (Exception e) {
                }
            } else if (xmlProperty.equals("serverLocale")) {
                try {
                	output.append(_mstrPage.getWebIServerSession()
							.getNumberWebLocale());
                } catch (Exception e) {
                }
            } else if (xmlProperty.equals("metadataLocale")) {
                try {
                	output.append(_mstrPage.getWebIServerSession()
							.getMetadataWebLocale());
                } catch (Exception e) {
                }
            } else if (xmlProperty.equals("metadataLocaleId")) {
                try {
                	// Converts the metadata Java locale to a numeric LCID through ErrorMsgLib; a
                	// null anywhere in the chain is caught and nothing is appended.
                	output.append(ErrorMsgLib
							.convertJavaLocaleToLCID(_mstrPage
									.getWebIServerSession()
									.getMetadataWebLocale().getLocale()));
                } catch (Exception e) {
                }
            } else if (xmlProperty.equals("warehouseLocale")) {
                try {
                	output.append(_mstrPage.getWebIServerSession()
							.getWarehouseDataWebLocale());
                } catch (Exception e) {
                }
            } else if (xmlProperty.equals("warehouseLocaleId")) {
                try {
                	output.append(ErrorMsgLib
							.convertJavaLocaleToLCID(_mstrPage
									.getWebIServerSession()
									.getWarehouseDataWebLocale().getLocale()));
                } catch (Exception e) {
                }
            } else if (xmlProperty.equals("messagesLocale")) {
                try {
                	output.append(_mstrPage.getWebIServerSession()
							.getMessagesWebLocale());
                } catch (Exception e) {
                }
            } else if (xmlProperty.equals("serverPort")) {
            	// Unlike the locale branches, this call has no try block, so any exception it
            	// throws propagates out of getContent.
            	output.appendHtml(String.valueOf(_mstrPage
						.getWebIServerSession().getServerPort()));
            } else if (xmlProperty.equals("projectID")) {
                try {
                	// Either exception leaves the output empty without logging.
                	output.appendHtml(String.valueOf(_mstrPage
							.getWebIServerSession().getProjectID()));
                } catch (WebObjectsException e) {
                } catch (IllegalArgumentException e) {
                }
            } else if (xmlProperty.equals("containerSessionId")) {
            	output.append(_mstrPage.getAppContext().getContainerServices()
						.getSessionID());

			} else if (xmlProperty.equals("servletState")) {
				// appends servlet state
				WebComponent root = _mstrPage.getRoot();

				if (root instanceof RequestPersistable) {
					// Only a root component that implements RequestPersistable is saved; its state
					// goes in as JavaScript, and any other root adds nothing.
					output.appendJS(((RequestPersistable) root).saveState(0));

				}
			} else if (xmlProperty.equals("applicationPath")) {
				if (_mstrPage.getAppContext() != null) {
					output.appendHtml(_mstrPage.getAppContext().getContainerServices().getApplicationPath());
				} else {
					output.append("Cannot determine the application path. AppContext not defined");
				}
			} else if (xmlProperty.equals("servletPath")) {
				if (_mstrPage.getAppContext() != null) {
					output.appendHtml(_mstrPage.getAppContext().getServletPath());
				} else {
					output.append("Cannot determine the servlet path. AppContext not defined");
				}
			} else if (xmlProperty.equals("webServerName")) {
				if (_mstrPage.getAppContext() != null) {
					
					String applicationPath = _mstrPage.getAppContext().getContainerServices().getApplicationPath();
					if (StringUtils.isNotEmpty(applicationPath)) {
						int subApplicationPathStartIndex = applicationPath
								.indexOf("//");

						if (subApplicationPathStartIndex >= 0) {
							subApplicationPathStartIndex += 2;
						} else {
							subApplicationPathStartIndex = 0;
						}

						int endSlash = applicationPath.indexOf('/',
								subApplicationPathStartIndex);

						String subApplicationPathEnd = applicationPath
								.substring(subApplicationPathStartIndex,
										endSlash);

						int colon = subApplicationPathEnd.indexOf(':');
						// The test is colon > 0, not >= 0, so a colon at index 0 is not stripped.
						if (colon > 0) {
							subApplicationPathEnd = subApplicationPathEnd
									.substring(0, colon);
						}
						output.appendHtml(subApplicationPathEnd);
					}
				} else {
					output.append("Cannot determine web server name. AppContext not defined");
				}
			} else if (xmlProperty.equals("userID")) {
				try {
					// Each failure path appends the same fixed message; the three exception types
					// are also logged as warnings.
					if (_mstrPage != null
							&& _mstrPage.getWebIServerSession() != null
							&& _mstrPage.getWebIServerSession().getUserInfo() != null) {

						output.appendHtml(_mstrPage.getWebIServerSession()
								.getUserInfo().getID());
					} else {
						output.append("Cannot determine user ID.");
					}
				} catch (IllegalArgumentException e) {
					output.append("Cannot determine user ID.");
					Log.logger.logp(Level.WARNING, CLASS_NAME, METH_NAME,
							"EXCEPTION", e);
				} catch (IllegalStateException e) {
					output.append("Cannot determine user ID.");
					Log.logger.logp(Level.WARNING, CLASS_NAME, METH_NAME,
							"EXCEPTION", e);
				} catch (WebObjectsException e) {
					output.append("Cannot determine user ID.");
					Log.logger.logp(Level.WARNING, CLASS_NAME, METH_NAME,
							"EXCEPTION", e);
				}
			} else if (xmlProperty.equals("sessionState")) {
				// appends session state
				if (_mstrPage != null
						&& _mstrPage.getWebIServerSession() != null) {
					
					// Session state is written as JavaScript, just like the servletState branch.
					output.appendJS(_mstrPage.getWebIServerSession().saveState(0));
				}
			} else if (xmlProperty.equals("privsXML")) {
				// appends privilege state
				if (_mstrPage != null
						&& _mstrPage.getWebIServerSession() != null) {
					try {
						// The privilege XML is appended through append, not appendHtml; the three
						// listed exceptions each append a fixed message and log a warning.
						output.append(_mstrPage.getWebIServerSession()
								.getFactory().getUserPrivilegeXml());
					} catch (IllegalArgumentException e) {
						output.append("Cannot determine user privileges.");
						Log.logger.logp(Level.WARNING, CLASS_NAME, METH_NAME,
								"EXCEPTION", e);
					} catch (IllegalStateException e) {
						output.append("Cannot determine user privileges.");
						Log.logger.logp(Level.WARNING, CLASS_NAME, METH_NAME,
								"EXCEPTION", e);
					} catch (WebObjectsException e) {
						output.append("Cannot determine user privileges.");
						Log.logger.logp(Level.WARNING, CLASS_NAME, METH_NAME,
								"EXCEPTION", e);
					}
				}
			} else if (xmlProperty.equalsIgnoreCase("systemProperties")) {
				try {
					// Writes one key=value line per JVM system property: keys and values pass
					// through appendHtml, while "=" and the newline pass through append. Any
					// exception is swallowed.
					Properties p = System.getProperties();

					for (Map.Entry<Object, Object> entry : p.entrySet()) {
						output.appendHtml(String.valueOf(entry.getKey()));
						output.append("=");
						output.appendHtml(String.valueOf(entry.getValue()));
						output.append(StringUtils.NEWLINE);
					}

					output.append("</table>");
				} catch (Exception e) {

				}

			} else if (xmlProperty.equalsIgnoreCase("projectHeader")) {
				// The header shows only when preferences exist, the page name is neither welcome
				// nor login (any case), and the controllerClass init parameter is not the admin
				// controller.
				if (_mstrPage.getAppContext().getPreferences() != null
						&& !_mstrPage.getName().equalsIgnoreCase("welcome")
						&& !_mstrPage.getName().equalsIgnoreCase("login")
						&& !_mstrPage
								.getAppContext()
								.getContainerServices()
								.getInitParameter("controllerClass")
								.equalsIgnoreCase(ADMIN_CONTROLLER_CLASS)) {
					String value = _mstrPage.getAppContext().getPreferences()
							.getValue("projectHeader");
					// appendHtml is used for a non-empty value when
					// isDefaultPreferenceValue("allowHTMLOnProjectDesc", "1") returns false;
					// otherwise the value goes through append.
					if (StringUtils.isNotEmpty(value)
							&& !HTMLHelper.isDefaultPreferenceValue(
									"allowHTMLOnProjectDesc", "1")) {
						output.appendHtml(value);
					} else {
						output.append(value);

					}
				}
			} else if (xmlProperty.startsWith("extraProps::")) {
				// Takes the text after the first "::", e.g. "extraProps::foo" has "::" at 10, so
				// substring(12) gives "foo".
				String subProperty = xmlProperty.substring(xmlProperty
						.indexOf("::") + 2);
				WebIServerSession session = _mstrPage.getWebIServerSession();
				if (session != null) {
					output.appendHtml(String.valueOf(session
							.getExtraProperty(subProperty)));
				}
            } else if (xmlProperty.equals("addJSessionIdToURL")) {
                // indicates if we need to add JSessionId to a string which is meant to be returned to browser
                boolean  useCookies = true;
                // useCookies stays true when the page has no features manager, so the result is
                // "true" only if the feature is reported unavailable and the container services
                // are ServletContainerServices.
                ContainerServices svcs = _mstrPage.getAppContext().getContainerServices();
                WebFeatures feat = _mstrPage.getFeaturesManager();
                if(feat != null) {
                    useCookies = feat.isFeatureAvailable("useCookies");
                }
                
                if((useCookies==false)&&(svcs instanceof ServletContainerServices)) {
                	output.append("true");
                } else {
                	output.append("false");
                }
            } else if (xmlProperty.equals("browserLang")) {
				// Appends the raw accept-language request header.
				output.appendHtml(_mstrPage.getAppContext()
						.getContainerServices().getHeaderValue("accept-language"));

			}
            
        }
        logFunctionExit(METH_NAME);
        return output;
    }

    /**
     * @param xmlProperty The property to set.
     */
    public void setProperty(String xmlProperty) {
		// The property is traced only at FINE level; nothing is validated, and an unknown name
		// later produces empty output.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setProperty",
					"Property value", xmlProperty);
		}
        this.xmlProperty = xmlProperty;
    }
    
    // ---------- Trace Methods ------------------
    
	private void logFunctionEntrance(String methodName) {
		// Entry and exit tracing are both skipped unless FINE is loggable, so they cost little in
		// normal runs.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName);
		}
	}

	private void logFunctionExit(String methodName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}
	}
    
    // ------------------------------------------
	// Server and Metadata versions extraction
	// --------------------------
	private String serverVersion = null;
	private String mdVersion = null;
	private String xmlAPIVersion = null;

	/**
	 * Fills all three version fields in one pass. The active session is preferred; without one, a
	 * new session from WebObjectsFactory supplies the XML API and metadata versions but
	 * serverVersion stays null. Because each getter calls this method while its own field is null,
	 * a value that cannot be found is re-fetched on every call.
	 */
	private void setSessionVersions() {
        final String METH_NAME = "setSessionVersions";

        logFunctionEntrance(METH_NAME);

        if (_mstrPage == null) {  
        	logFunctionExit(METH_NAME);
        	return;
        }
        try {
			// The outer try also catches a failure of the fallback in the inner catch block and
			// logs it as a separate warning.
			AppContext appContext = _mstrPage.getAppContext();
			
			try {
				
				// Relies on an established web session connection...
				WebIServerSession runningSession = appContext
						.getAppSessionManager()
						.getActiveSession();

				if (runningSession != null) {
					// version of the running server
					serverVersion = runningSession.getServerVersion();
				} else {
					// no active session: fall back to a new server session
					runningSession = WebObjectsFactory.getInstance()
							.getIServerSession();
				}
				// xml API version
				xmlAPIVersion = runningSession.getWebVersion();

				// The metadata version is the "Version" item of the "System Objects Version"
				// project properties; if either lookup returns null, mdVersion stays null.
				WebPropertySet properties = runningSession
						.getFactory()
						.getProjectSource()
						.getProjectProperties("System Objects Version");

				if (properties != null) {
					WebProperty version = properties.findItemByName("Version");
					if (version != null) {
						mdVersion = version.getValue();
					}
				}
			} catch (Exception exc) {
				// alternative way to get the XmlAPI version
				xmlAPIVersion = WebObjectsFactory.getInstance()
						.getIServerSession().getWebVersion();
					Log.logger.logp(
							Level.WARNING,
							CLASS_NAME,
							METH_NAME,
							"Error trying to access the server session: "
									+ exc.getMessage(), exc);
				
			}
		} catch (Exception exc) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, METH_NAME,
					"Error trying to access the server/API version: "
							+ exc.getMessage(), exc);
		}
        logFunctionExit(METH_NAME);
    }

	private String getServerVersion() {
		final String METH_NAME = "getServerVersion";
		logFunctionEntrance(METH_NAME);

		// Lazy fetch; the call also refreshes the other two cached versions as a side effect.
		if (serverVersion == null) {
			this.setSessionVersions();
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METH_NAME, serverVersion);
		}
		return serverVersion;
	}

	private String getMdVersion() {
		final String METH_NAME = "getMdVersion";
		logFunctionEntrance(METH_NAME);

		if (mdVersion == null) {
			this.setSessionVersions();
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METH_NAME, mdVersion);
		}
		return mdVersion;
	}

	private String getXmlAPIVersion() {
		final String METH_NAME = "getXmlAPIVersion";
		logFunctionEntrance(METH_NAME);

		if (xmlAPIVersion == null) {
			this.setSessionVersions();
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METH_NAME, xmlAPIVersion);
		}
		return xmlAPIVersion;
	}

}
