package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.transforms.AppTransform;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.AbstractWebComponent;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.NamespaceEncoder;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.transform.StyleRequestContext;
import com.ralrerix.web.transform.Transform;
import com.ralrerix.web.transform.TransformDoesNotExistException;

import java.util.Iterator;

/**
 * This is the abstract base class for AppSDK components. AppComponent is used to encompass a new set of features added
 * by the RalreRix Application SDK. Some examples of added features are:
 * 
 * <ul>
 * <li>Access to AppContext for shared services
 * <li>Children collection for convenient tree management
 * <li>Limited error recovery and display
 * </ul>
 * 
 * When developing your own Pagelets, it is recommended that you derive from the abstract classes provided to take full
 * advantage of what the RalreRix Application SDK has to offer.
 * 
 * @see AppBean
 * @see AppContext
 */
public abstract class AbstractAppComponent extends AbstractWebComponent implements AppComponent {

	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.AbstractAppComponent";

	/**
	 * Null until isIFrameRequest resolves it from the request keys.
	 */
	private Boolean _isIframeRequest;

	private String _extraUrl = ""; //$NON-NLS-1$

	private String _extraInput = ""; //$NON-NLS-1$

	/**
	 * Flag indicating whether the child pages have been collected. This field has default access to allow subclasses to
	 * override collectData() and behave correctly.
     */
	boolean _hasCollectedData = false;

	private boolean _isModal = false;

	private boolean _isDialog = false;

	/**
	 * Null means not resolved yet. isOpen fills it, setIsOpen sets it, and setIsDialog resets it.
	 */
	private Boolean _isOpen = null;

	private EventManager _eventManager;

	private boolean _forcedChildrenState = false;

	/**
	 * -1 is the starting value. setLeft and setTop store any negative input as -1.
	 */
	private int _left = -1;

	private int _top = -1;

	private AppContext _appContext = null;

	/**
	 * Instantiates a new instance of AbstractAppComponent.
	 */
	public AbstractAppComponent() {
		this(true);
	}

	/**
	 * Instantiates a new instance of AbstractAppComponent, customizing the behavior of the context construction.
	 * 
	 * @param createContext
	 *            <code>true</code> if the application context should be automatically created; otherwise,
	 *            <code>false</code>
     */
	AbstractAppComponent(boolean createContext) {
		super(createContext);
	}

	/**
	 * AppSDK-specific API to retrieve the application context. The AppSDK Context provides access to Appcontexts such
	 * as:
	 * <ul>
	 * <li>Current Preferences
	 * <li>Request commands
	 * <li>Application session manager
	 * <li>Configuration object and other useful Appcontexts
	 * </ul>
	 * <p/>
	 * Equivalent to (AppContext)getBeanContext()
	 * 
	 * @return the application context that this component belongs to
	 * @see AppContext
     */
	public AppContext getAppContext() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getAppContext"); //$NON-NLS-1$
		}

		// The context is cached only when it is an AppContext. Otherwise null is returned and the
		// check repeats on the next call. Once cached, this class never clears it, so a later
		// context change is not seen here.
		if (_appContext == null) {
			BeanContext context = getBeanContext();
			if (context instanceof AppContext) {
				_appContext = (AppContext) context;
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getAppContext", _appContext); //$NON-NLS-1$
		}

		return _appContext;
	}

	/**
	 * Creates a new derived AppContext.
	 * 
	 * @return a new application context
	 * @see AppContext
     */
	protected BeanContext newDefaultBeanContext() {
		// Returning an AppContext lets getAppContext's instanceof check succeed for a default
		// context.
		AppContext context = new AppContextImpl();
		return context;
	}

	/**
	 * Determine the status of the component. This refers to the state of the XML that must be either consumed by the
	 * transform, or a potential output of DHTML.
	 * 
	 * @return component state: XML_NOTSTARTED, XML_PARTIAL, XML_COMPLETE, XML_EMPTY_NORESULTS, XML_EMPTY_NOTAUTHORIZED,
	 *         XML_EMPTY.
	 */
	public int getXMLStatus() {
		int status = 3;

		Iterator iterator = childValues().iterator();

		// Combine the children's states: 4 ends the scan, 5 outranks 2, 2 outranks 1, and 1 outranks 6.
		if (isOpen()) {
			while (iterator.hasNext() && status != 4) {
				WebComponent tmpChild = (WebComponent) iterator.next();

				switch (tmpChild.getXMLStatus()) {
				case 1:
					if (status != 5 && status != 2) {
						status = 1;
					}
					break;
				case 2:
					if (status != 5) {
						status = 2;
					}
					break;
				case 4:
					status = 4;
					break;
				case 5:
					status = 5;
					break;
				case 6:
					if (status != 5 && status != 2 && status != 1) {
						status = 6;
					}
					break;
				default:
					break;
				}
			}
		}

		return status;
	}

	protected void internalCollectData() throws WebBeanException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "internalCollectData"); //$NON-NLS-1$
		}

		try {
			// collectData sets the flag after the component's own collection, even when that
			// collection failed silently. This class never clears it, so later calls here do
			// nothing.
			if (!_hasCollectedData) {
				collectData();
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "internalCollectData"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * @see com.ralrerix.web.beans.AbstractWebComponent#generateOutput()
     */

	public MarkupOutput generateOutput() {
		MarkupOutput output = null;

		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(CLASS_NAME, "generateOutput"); //$NON-NLS-1$
		}

		try {
			if (hasTransform()) {
				output = transform();
			} else {
				output = WebBeanFactory.getInstance().newMarkupOutput();

				// Without a transform, the output is each child's output appended in index order.
				// With a transform, children appear only if the transform renders them.
				for (int i = 0; i < getChildCount(); i++) {
					WebComponent child = getChild(i);
					output.append(child.generateOutput());
				}
			}
		} catch (TransformDoesNotExistException ex) {
			// A missing transform yields a null result rather than an exception, so callers must
			// accept null.
			output = null;
		} finally {
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.exiting(CLASS_NAME, "generateOutput", output); //$NON-NLS-1$
			}
		}

		return output;
	}

	/**
	 * Collects data for this component, swallowing any WebBeanException. It allows hook points in this framework's
	 * methods where we want to catch WebBeanException.
     */

	public void doCollectData() {
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(CLASS_NAME, "doCollectData"); //$NON-NLS-1$
		}

		try {

			// Calls the inherited collectData directly. Calling this class's collectData here
			// would loop back into doCollectData without end. Exceptions are dropped, so
			// collectData still marks the data as collected after a failure.
			super.collectData();

		} catch (WebBeanException e) {
		} finally {

			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.exiting(CLASS_NAME, "doCollectData"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Collects minimal data for this component, e.g. to retrieve the request keys value for the default bean in the
	 * page. It allows hook points in this framework's methods where we want to catch WebBeanException.
     */
	public void doCollectMinimalData() {

		try {

			// This has the same bypass as doCollectData: super.collectMinimalData avoids
			// re-entering this class's override, which would recurse.
			super.collectMinimalData();

		} catch (WebBeanException e) {
		}
	}

	/**
	 * collect data for the Bean and the pagelets on the current page.
     */

	public void collectData() throws WebBeanException {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "collectData"); //$NON-NLS-1$
		}

		if (isOpen()) {
			doCollectData();
			// The flag is set before the children are visited. collectMinimalData never sets it,
			// and a closed component leaves it false.
			_hasCollectedData = true;

			for (int i = 0; i < getChildCount(); i++) {
				// If the root page is an instance of ServletWebComponent with a page, only collect data for the
				// child if it is required by the add-ons.
				if (getRoot() instanceof ServletWebComponent
						&& ((ServletWebComponent) getRoot()).getPage() != null) {
					if (((ServletWebComponent) getRoot()).getPage()
							.executeCollectDataRequiredAddons(getChild(i))) {
						getChild(i).collectData();
					}
				} else {
					getChild(i).collectData();
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "collectData"); //$NON-NLS-1$
		}
	}

	/**
	 * Collect minimal data for the Bean and the pagelets on the current page.
     */

	public void collectMinimalData() throws WebBeanException {

		if (isOpen()) {
			doCollectMinimalData();

			for (int i = 0; i < getChildCount(); i++) {
				// If the root page is an instance of ServletWebComponent with a page, only collect minimal data
				// for the child if it is required by the add-ons.
				if (getRoot() instanceof ServletWebComponent
						&& ((ServletWebComponent) getRoot()).getPage() != null) {
					if (((ServletWebComponent) getRoot()).getPage()
							.executeCollectDataRequiredAddons(getChild(i))) {
						getChild(i).collectMinimalData();
					}
				} else {
					getChild(i).collectMinimalData();
				}
			}
		}

	}
	
	/**
	 * Renders an error HTML fragment as an error associated with the current component.
	 * 
	 * @param output
	 *            Output for markup.
	 * @param title
	 *            Short title for the error.
	 * @param description
	 *            User-visible description of the error.
	 * @param exp
	 *            Any exception that may have caused this error.
	 * @param errorCode
	 *            Optional error code.
	 * @param extraInfo
	 *            Extra information rendered in the tooltip display.
     */

	void renderError(MarkupOutput output, String title, String description, Exception exp, String errorCode, String extraInfo) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderError", new Object[] { output, title, description, exp, errorCode, extraInfo }); //$NON-NLS-1$
		}

		renderError(output, title, description, exp, errorCode, extraInfo, false);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderError"); //$NON-NLS-1$
		}
	}

	/**
	 * Renders an error HTML fragment as an error associated with the current component.
	 * 
	 * @param output
	 *            Output for markup.
	 * @param title
	 *            Short title for the error.
	 * @param description
	 *            User-visible description of the error.
	 * @param exp
	 *            Any exception that may have caused this error.
	 * @param errorCode
	 *            Optional error code.
	 * @param extraInfo
	 *            Extra information rendered in the tooltip display.
	 * @param appendAdminInfo
	 *            Set to <code>true</code> to append the admin info stored in the preferences object.
     */

	void renderError(MarkupOutput output, String title, String description, Exception exp, String errorCode, String extraInfo,
			boolean appendAdminInfo) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderError", new Object[] { output, title, description, exp, errorCode, extraInfo }); //$NON-NLS-1$
		}

		String adminInfo = ""; //$NON-NLS-1$
		if (getAppContext() != null) {
			Preferences prefs = getAppContext().getPreferences();
			if (prefs != null) {
				adminInfo = prefs.getValue("adminInfo", ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		// Admin info is added only when requested and non-empty. The result replaces extraInfo:
		// e.g. "x<BR /><BR />\n", then the highlighted label from descriptor 99, then the encoded
		// admin info and "<BR />".
		if (appendAdminInfo && adminInfo.length() > 0) {
			StringBuffer sb = new StringBuffer();
			if (extraInfo != null && extraInfo.length() > 0) {
				sb.append(extraInfo).append("<BR /><BR />\n"); //$NON-NLS-1$
			}
			sb.append("<SPAN CLASS=\"highlighted\">").append(getDescriptor(99)).append("</SPAN><BR />\n"); //$NON-NLS-1$ //$NON-NLS-2$ 
			// The preference value is HTML-encoded before it is placed in the markup.
			sb.append(HTMLHelper.encode(adminInfo));
			sb.append("<BR />"); //$NON-NLS-1$
			extraInfo = sb.toString();
		}

		HTMLHelper.displayError(output, title, description, exp, errorCode, extraInfo);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderError"); //$NON-NLS-1$
		}
	}

	/**
	 * <p>
	 * Extracts the current admin contact information as stored in the preferences object.
	 * </p>
	 * <p>
	 * <b>Note:</b> Although the method remains public and will generate output like in previous releases, we discourage
	 * its usage from within client code. There are specific guidelines in place, and the contact information is better
	 * extracted in markup using "AdminInfo" as the key name instead. This conforms to the new resource reference
	 * system. Hard-coding the key name in Java code prevents agile extensibility to custom messages. Furthermore,
	 * re-export of resources is done statically using the key names therefore code extracted like this will not be
	 * automatically included into messages.properties.
	 * </p>
	 * <p>
	 * A reference to this API is <b>strongly</b> discouraged.
	 * </p>
	 * 
	 * @return The contact information as stored in the preference object.
     */

	@Deprecated
	public String getContactInfo() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getContactInfo"); //$NON-NLS-1$
		}

		String contactInfo = ""; //$NON-NLS-1$
		if (getAppContext() != null) {
			Preferences prefs = getAppContext().getPreferences();
			if (prefs != null) {
				contactInfo = prefs.getValue("adminInfo", contactInfo); //$NON-NLS-1$
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getContactInfo", contactInfo); //$NON-NLS-1$
		}

		return contactInfo;
	}

	/**
	 * Accesses locale-specific resources. Each component has its own descriptor table to reduce the necessary number of
	 * resources in the component. Each component derived from <code>AppBean</code> will lookup its own
	 * <code>PropertyResourceBundle</code> for the given resource key.
	 * 
	 * @param code
	 *            Resource Identifier for the given resource descriptor.
	 * @return Descriptor of a given resource indentifier.
     */
	public String getDescriptor(int code) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDescriptor", String.valueOf(code)); //$NON-NLS-1$
		}

		// Integer codes become keys with the "mstrWeb." prefix, e.g. 99 becomes "mstrWeb.99".
		String temp = getDescriptor("mstrWeb." + code); //$NON-NLS-1$

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDescriptor", temp); //$NON-NLS-1$
		}

		return temp;
	}

	/**
	 * Accesses locale-specific resources. Each component has its own descriptor table to reduce the necessary number of
	 * resources in the component. Each component derived from <code>AppBean</code> will lookup its own
	 * <code>PropertyResourceBundle</code> for the given resource key.
	 * 
	 * @param name
	 *            Name of the resource.
	 * @return Descriptor of a given resource indentifier.
     */
	public String getDescriptor(String name) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDescriptor", name); //$NON-NLS-1$
		}

		// This value is returned as-is when there is no bean context or no message set.
		String temp = "[na]"; //$NON-NLS-1$

		if (getBeanContext() != null && getBeanContext().getMessages() != null) {
			temp = getBeanContext().getMessages().getString(name);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDescriptor", temp); //$NON-NLS-1$
		}

		return temp;
	}

	/**
	 * Returns the high-level type of the Web component. All Web components of the same type will have the same value
	 * for this parameter.
	 * 
	 * @return The type.
     */
	public int getType() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getType", "Property value", String.valueOf(-10)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return -10;
	}

	/**
	 * The EventManager provides an easy way to manage events for the application.
	 * 
	 * @return The event manager for the application.
     */
	public EventManager getEventManager() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getEventManager"); //$NON-NLS-1$
		}

		if (_eventManager == null) {
			// The manager is built on first use with the extra URL and input current at that
			// moment. This class never rebuilds it.
			_eventManager = new EventManager(this, _extraUrl, _extraInput);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getEventManager", _eventManager); //$NON-NLS-1$
		}

		return _eventManager;
	}

	/**
	 * Helper method returning a WebObjetsFactory for the specified WebBean.
	 * 
	 * @param bean
	 *            Web component requested.
	 * @return A WebObjetsFactory to connect to the the specified Web component's project source.
     */
	protected static WebObjectsFactory getWebObjectsFactory(WebBean bean) {
		WebSessionInfo session = bean.getSessionInfo();
		if (session != null) {
			return session.getFactory();
		}

		// Missing session info is an error here rather than a null result.
		throw new IllegalStateException("Null IServer session info."); //$NON-NLS-1$
	}

	/**
	 * @return true if the request is invoked by an iframe(used by Ajax).
     */
	protected boolean isIFrameRequest() {
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(CLASS_NAME, "isIFrameRequest"); //$NON-NLS-1$
		}

		boolean isIFrame = false;
		// The flag is resolved once, and only when request keys are reachable. Before that, false
		// is returned without caching, so a later call can still pick up the key. Any value other
		// than "true", ignoring case, counts as false.
		if (_isIframeRequest == null && getAppContext() != null && getAppContext().getRequestKeys() != null) {
			String iframeRequest = getAppContext().getRequestKeys().getValue("iframe"); //$NON-NLS-1$

			if (iframeRequest != null && iframeRequest.equalsIgnoreCase("true")) { //$NON-NLS-1$
				_isIframeRequest = Boolean.TRUE;
			} else {
				_isIframeRequest = Boolean.FALSE;
			}
		}

		if (_isIframeRequest != null) {
			isIFrame = _isIframeRequest.booleanValue();
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "isIFrameRequest", String.valueOf(isIFrame)); //$NON-NLS-1$
		}
		return isIFrame;
	}

	/**
	 * Allows a mechanism to invoke custom application logic based on a URL event.
	 * <p>
	 * In order to use this feature, the HREF property of a link control must be fitted with an <code>ExternalEvent</code>
	 * object, properly set with the information pertaining to the event. In order for a component to properly absorb
	 * the extra URL string, and trigger the custom event created, the component's <code>setExtraUrl</code> API must be
	 * deployed.
	 * 
	 * @param extraUrl
	 *            String passed to create an <code>ExternalEvent</code> object.
	 * @see EventManager
	 * @see ExternalEvent
     */
	public void setExtraUrl(String extraUrl) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setExtraUrl", "Property value", extraUrl); //$NON-NLS-1$ //$NON-NLS-2$
		}

		_extraUrl = extraUrl;
	}

	/**
	 * Returns the string passed as the extra URL for this component.
	 * 
	 * @return The extra URL application state information.
     */

	public String getExtraUrl() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getExtraUrl", "Property value", _extraUrl); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return _extraUrl;
	}

	/**
	 * Stores application state information used the next time an event is invoked.
	 * 
	 * @param extraInput
	 *            Any text to be posted into an HTML form during submission.
     */
	public void setExtraInput(String extraInput) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setExtraInput", "Property value", extraInput); //$NON-NLS-1$ //$NON-NLS-2$
		}

		_extraInput = extraInput;
	}

	/**
	 * Returns the string explicitly set or passed by the extra URL string, as application state information.
	 * 
	 * @return The extra input application state string.
     */
	public String getExtraInput() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getExtraInput", "Property value", _extraInput); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return _extraInput;
	}

	/**
	 * Specify whether the Pagelet has just been opened. This flag notifies the component that the Web component has
	 * been toggled to the open state.
	 * 
	 * @param hasJustOpened
	 *            If <code>true</code>, the Web component has been toggled to the open state.
	 * @see #hasJustOpened()
     */
	public void setHasJustOpened(boolean hasJustOpened) {
		_hasJustOpened = hasJustOpened;
	}

	/**
	 * Sets whether the Pagelet is open.
	 * 
	 * @see #isOpen()
     */
	public void setIsOpen(boolean isOpen) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setIsOpen", String.valueOf(isOpen)); //$NON-NLS-1$
		}

		_isOpen = (isOpen ? Boolean.TRUE : Boolean.FALSE);

		if (!isDialog()) {
			if (getAppContext() != null && getAppContext().getBrowserSettings() != null) {
				BrowserSettings bks = getAppContext().getBrowserSettings();

				if (bks != null) {
					String key = getName();
					if (isOpen) {
						// Non-dialog state is kept under the component name as "1" or "0", which
						// isOpen reads back while _isOpen is unresolved. A dialog's state lives
						// only in _isOpen.
						bks.setValue(key, "1"); //$NON-NLS-1$
					} else {
						bks.setValue(key, "0"); //$NON-NLS-1$
					}
				}
			}
		}

		// Children are invalidated on every call, even when the open state did not change.
		invalidateChildrenState();

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setIsOpen"); //$NON-NLS-1$
		}
	}

	/**
	 * Determines whether this bean is currently open (visible) on the page.
	 * <p>
	 * Beans are 'open' by default. Their open state can be toggled by an accompanying HREF action (e.g. the help
	 * toggle).
	 * 
	 * @return <code>true</code> if the bean is currently open; otherwise, <code>false</code>.
	 * @see #isDialog()
     */
	public boolean isOpen() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "isOpen"); //$NON-NLS-1$
		}

		boolean isOpen = false;

		// Non-dialog beans start open, dialogs start closed
		isOpen = !isDialog();

		// Null means unresolved. setIsDialog clears it so the default is worked out again under
		// the new dialog flag.
		if (_isOpen == null) { // Not initialized yet

			if (!isDialog()) { // Not a dialog

				if (getAppContext() != null && getAppContext().getBrowserSettings() != null) {

					// Retrieve the state from the cookie generated by BrowserSettings

					BrowserSettings browserSettings = getAppContext().getBrowserSettings();
					String key = getName();

					// A missing value counts as open. Only a stored "0" closes the bean.
					isOpen &= !"0".equalsIgnoreCase(browserSettings.getValue(key)); //$NON-NLS-1$
				}
			}

			// Only the stored or browser-derived state is cached. The parent and target checks
			// below run on every call and are never stored.
			_isOpen = (isOpen ? Boolean.TRUE : Boolean.FALSE);
		} else {
			isOpen = _isOpen.booleanValue();
		}

		// if it is open, check to see if the parent is open. if not, the state should be false.
		if (isOpen && getParent() instanceof AppComponent && getParent() != this) {
			// The getParent() != this test keeps a component that is its own parent from recursing
			// forever.
			isOpen = ((AppComponent) getParent()).isOpen();
		}

		// if it is open and this page has a target bean, and it is dialog, and the target bean is not an app component
		// then it should depend on the xml status of the target bean
		if (isOpen && getTargetBeanPath() != null && getTargetBeanPath().length() > 0 && isDialog()) {

			// get the target bean and check to see its XML status
			String targetBeanPath = getTargetBeanPath();
			WebComponent targetBean = getRoot().searchChild(targetBeanPath);
			if (targetBean != null && !(targetBean instanceof AbstractAppComponent)) {
				int xmlStatus = targetBean.getXMLStatus();
				// This applies only to a dialog whose target is found and is not an
				// AbstractAppComponent. A target status of 4 closes the dialog.
				isOpen = (xmlStatus != 4);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "isOpen", String.valueOf(isOpen)); //$NON-NLS-1$
		}

		return isOpen;
	}

	/**
	 * Returns whether the Pagelet is a dialog.
	 * 
	 * @return Whether the component is a dialog
	 * @see #setIsDialog(boolean)
     */
	public boolean isDialog() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "isDialog", "Property value", String.valueOf(_isDialog)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return _isDialog;
	}

	/**
	 * Defines the Pagelet as a dialog. This allows the page to become a client for targeting actions.
	 * 
	 * @param isDialog
	 *            The new value of the isDialog property.
	 * @see #isDialog()
     */

	public void setIsDialog(boolean isDialog) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setIsDialog", String.valueOf(isDialog)); //$NON-NLS-1$
		}

		_isDialog = isDialog;
		// Dropping the cached state makes the next isOpen call re-derive it, so a bean turned into
		// a dialog starts closed.
		_isOpen = null;

		invalidateChildrenState();

		// We dont need an attribute for modal, it will only work if the component is a dialog
		// Setting a component as modal is setting it implicitly a dialog as well
		// If you set as isModal(false), and this component is a dialog, it SHOULD still be a dialog

		if (!isDialog) {
			// Keeps the rule that a modal component is always a dialog; setIsModal(true) enforces
			// the other direction.
			_isModal = false;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setIsDialog"); //$NON-NLS-1$
		}
	}

	/**
	 * Sets a flag to the appropiate value indicating whether the pagelet has a modal behavior.
	 * 
	 * @param isModal
	 *            Indicates a modal behavior.
	 * @see #isModal()
     */
	public void setIsModal(boolean isModal) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setIsModal", String.valueOf(isModal)); //$NON-NLS-1$
		}

		_isModal = isModal;

		if (isModal) {
			// Turning modal on implies dialog. Turning it off leaves the dialog flag as it was.
			_isDialog = true;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setIsModal"); //$NON-NLS-1$
		}
	}

	/**
	 * Indicates whether a pagelet behaves in a modal way. In a modal pagelet, as long as there is no explicit event to
	 * change the state of isOpen() the pagelet will not be taking into account to change the state of the target pagelet.
	 * @return Returns <code>true</code> if the pagelet is modal; otherwise - <code>false</code>
	 * @see #setIsModal(boolean)
     */
	public boolean isModal() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "isModal", "Property value", String.valueOf(_isModal)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return _isModal;
	}

	/**
	 * Here is the explanation for the auto pagelet assignment: There are two different possible behavior depending on the
	 * type of the Pagelet: 1) If it is a Simple Pagelet (not aware of targetBean_) it should use the closest component that fits the
	 * requirements to have a target component assigned from the parent chain. (this is the current default behavior) 2) If it is a
	 * BCF Pagelet (with target pagelet assigned) it should assume that there is always have a component to target, otherwise it will
	 * not work properly.
	 * 
	 * @see com.ralrerix.web.beans.AbstractWebComponent#getTargetBean()
     */

	public WebComponent getTargetBean() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getTargetBean"); //$NON-NLS-1$
		}

		WebComponent target = super.getTargetBean();

		// See explanation of auto pagelet assignment above..
		if (target == null && getParent() != null) {
			// Only a direct frame parent is consulted. Deeper ancestors are covered only by the
			// root search below.
			if (getParent() instanceof ReportFrameBean) {
				target = ((ReportFrameBean) getParent()).getReportBean();
			} else if (getParent() instanceof DocumentFrameBean) {
				target = ((DocumentFrameBean) getParent()).getDocumentBean();
			} else if (getParent() instanceof RWFrameBean) {
				target = ((RWFrameBean) getParent()).getRWBean();
			}
		}

		// Fall back to the first report, document or RW bean on the page
		if (target == null) {
			// The first match wins: type 2 is tried before 8, and 8 before 1024.
			target = getRoot().getChildByType(2);
		}

		if (target == null) {
			target = getRoot().getChildByType(8);
		}

		if (target == null) {
			target = getRoot().getChildByType(1024);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getTargetBean", target); //$NON-NLS-1$
		}

		return target;
	}

	/**
	 * This method sets the left coordinate value of the Pagelet in pixels.
	 * 
	 * @param value
	 *            The left coordinate value of the Pagelet.
	 * @see #getLeft()
     */
	public void setLeft(int value) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setLeft", String.valueOf(value)); //$NON-NLS-1$
		}

		// Any negative value is stored as -1, the value the field starts with; e.g. -5 becomes -1.
		if (value != -1 && value < 0) {
			value = -1;
		}

		_left = value;
		invalidateChildrenState();

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setLeft"); //$NON-NLS-1$
		}
	}

	/**
	 * This method sets the top coordinate value of the Pagelet in pixels.
	 * 
	 * @param value
	 *            The top coordinate value of the Pagelet.
	 * @see #getTop()
     */
	public void setTop(int value) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setTop", String.valueOf(value)); //$NON-NLS-1$
		}

		// The same rule as setLeft applies: -5 is stored as -1.
		if (value != -1 && value < 0) {
			value = -1;
		}

		_top = value;
		invalidateChildrenState();

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setTop"); //$NON-NLS-1$
		}
	}

	/**
	 * This method returns the value of the left coordinate property of the current Pagelet.
	 * 
	 * @return The top left coordinate value of the Pagelet.
	 * @see #setLeft(int)
     */
	public int getLeft() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getLeft", "Property value", String.valueOf(_left)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return _left;
	}

	/**
	 * This method returns the value of the top coordinate property of the current Pagelet.
	 * 
	 * @return The top coordinate value of the Pagelet.
	 * @see #setTop(int)
     */
	public int getTop() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getTop", "Property value", String.valueOf(_top)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return _top;
	}

	public boolean hasChanged() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "hasChanged"); //$NON-NLS-1$
		}

		boolean hasChanged = super.hasChanged();

		if (!hasChanged) {
			// When super finds no change, a closed dialog stays unchanged. Otherwise the answer
			// comes from the target bean.
			if (isDialog() && !isOpen()) {
				hasChanged = false;
			} else {
				hasChanged = hasTargetBeanChanged();
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "hasChanged", String.valueOf(hasChanged)); //$NON-NLS-1$
		}

		return hasChanged;
	}

	/**
	 * If this is a dialog and the dialog is closed, the children should return that they haven't changed
	 * 
	 * @see com.ralrerix.web.beans.AbstractWebComponent#haveChildrenChanged()
     */

	protected boolean haveChildrenChanged() {
		boolean childrenChanged = false;

		// hasChanged should be false only if the current page is a dialog and it is closed
		if (isDialog() && !isOpen()) {
			childrenChanged = false;
		} else {
			childrenChanged = super.haveChildrenChanged();
		}

		return childrenChanged;
	}

	/**
	 * This function determines whether the target bean of the current page has changed.
	 * 
	 * @return whether the target bean of the current page has changed.
     */

	protected boolean hasTargetBeanChanged() {

		// Ensure Target bean has not changed

		boolean hasChanged = false;
		WebComponent target = getTargetBean();

		/*
		 * If any child targets the same bean as this component, this component is not considered changed; the child
		 * is responsible for reacting to changes of that target.
		 */
		if (compareChildsTargetWithCurrent()) {
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				WebComponent child = getChild(i);
				if (target == child.getTargetBean()) {
					// Targets are compared by reference. One matching child is enough to report no
					// change, whatever the target itself says.
					return false;
				}
			}
		}

		// Only consider the target if its rendering filter, when present, includes this component
		if (target != null && target != this && (target.getRenderingFilter() == null || target.getRenderingFilter().contains(getName()))) {
			// The target != this test stops a component that targets itself from recursing through
			// hasChanged. A null rendering filter admits every component.
			hasChanged = target.hasChanged();
		}

		return hasChanged;
	}

	/*
	 * Whether the children's targets should be compared with this bean's target when checking for changes. Subclasses
	 * that require the comparison override this to return true.
	 */
	protected boolean compareChildsTargetWithCurrent() {
		return false;
	}

	/**
	 * Convenience method for accessing the current feature manager.
	 * 
	 * @return <code>WebFeatures</code> object.
     */
	public WebFeatures getFeaturesManager() {
		if (_features == null) {
			// The manager is created on the first call and reused afterwards.
			_features = new AbstractAppWebFeatures(this);
		}

		return _features;
	}

	/**
	 * @see com.ralrerix.web.beans.AbstractWebComponent#setOutputFormat(int)
     */
	public void setOutputFormat(int outputFormat) {
		super.setOutputFormat(outputFormat);

		// Only current children are updated. A child added later gets the format in initComponent.
		for (int i = 0; i < getChildCount(); i++) {
			getChild(i).setOutputFormat(outputFormat);
		}
	}

	/**
	 * Sets a flag forcing the children state to be saved even when this component is closed.
	 * 
	 * @param forcedState
	 *            whether the children state saving is forced
     */
	public void setForcedChildrenStateSaving(boolean forcedState) {
		_forcedChildrenState = forcedState;
	}

	/**
	 * States whether the children state should be put in the query string or not.
	 * 
	 * @return Returns whether the children state should be put in the query string or not.
     */
	public boolean isForcedChildrenStateSaving() {
		return _forcedChildrenState;
	}

	/**
	 * @see com.ralrerix.web.beans.AbstractWebComponent#addChildStateInfo(com.ralrerix.web.platform.ParameterBuilder)
     */
	public void addChildStateInfo(ParameterBuilder builder) {
		// Children state is only saved while this component is open, unless saving is forced for the whole subtree.
		if (isOpen() || isForcedChildrenStateSaving()) {
			super.addChildStateInfo(builder);
		}
	}

	/**
	 * @return true if this page is modal and it is currently open, or if any of its children reports an open modal
	 *         component.
     */
	public boolean isModalOpen() {
		if (isModal() && isOpen()) {
			return true;
		}

		// If this is not an open modal dialog, check the children

		for (int i = 0, count = getChildCount(); i < count; i++) {
			// Only AppComponent children are searched, so a subtree under any other component is
			// never checked. The search stops at the first open modal found.
			WebComponent childComponent = getChild(i);

			// If child is not modal, but it supports modalness, keep on recurring
			if (childComponent instanceof AppComponent) {
				if (((AppComponent) childComponent).isModalOpen()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * @return the ContainerServices of the current session.
     */
	protected ContainerServices getContainerServices() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getContainerServices"); //$NON-NLS-1$
		}

		ContainerServices services = null;
		// A null context gives null services, and the three builder helpers below then return null
		// too.
		AppContext context = getAppContext();
		if (context != null) {
			services = context.getContainerServices();
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getContainerServices", services); //$NON-NLS-1$
		}

		return services;
	}

	/**
	 * A helper method to create a URL parameter builder.
	 * 
	 * @return a URL parameter builder if container services are accessible, otherwise, <code>null</code>.
     */
	protected ParameterBuilder newURIBuilder() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "newURIBuilder"); //$NON-NLS-1$
		}

		ParameterBuilder builder = null;
		ContainerServices services = getContainerServices();
		if (services != null) {
			builder = services.newURIParameterBuilder();
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "newURIBuilder", builder); //$NON-NLS-1$
		}

		return builder;
	}

	/**
	 * A helper method to create a hidden input builder.
	 * 
	 * @return a hidden input parameter builder if container services are accessible, otherwise, <code>null</code>.
     */
	protected ParameterBuilder newHiddenInputBuilder() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "newHiddenInputBuilder"); //$NON-NLS-1$
		}

		ParameterBuilder builder = null;
		ContainerServices services = getContainerServices();
		if (services != null) {
			builder = services.newHiddenInputParameterBuilder();
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "newHiddenInputBuilder", builder); //$NON-NLS-1$
		}

		return builder;
	}

	/**
	 * A helper method to create a namespace encoder.
	 * 
	 * @return a namespace encoder if container services are accessible, otherwise, <code>null</code>.
     */
	protected NamespaceEncoder newNamespaceEncoder() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "newNamespaceEncoder"); //$NON-NLS-1$
		}

		NamespaceEncoder encoder = null;
		ContainerServices services = getContainerServices();
		if (services != null) {
			encoder = services.newNamespaceEncoder();
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "newNamespaceEncoder", encoder); //$NON-NLS-1$
		}

		return encoder;
	}

	public int getResultFilterMode() {
		return 4;
	}

	/**
	 * Do the default attachment, then also setBeanContext and setOutputFormat of the child.
     */

	protected WebComponent initComponent(WebComponent child, String suffix) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initComponent", new Object[] { child, suffix }); //$NON-NLS-1$
		}

		// This is read before addChild, so the new child plays no part in it. When it is 1, the
		// child's collectData below is skipped.
		int childStatus = this.getXMLStatus();

		// The child name is this component's name plus the suffix, e.g. "rb" and "_grid" give
		// "rb_grid". The name is also the browser-settings key read by isOpen.
		child.setName(getName() + suffix);

		child.setBeanContext(getAppContext());
		child.setOutputFormat(getOutputFormat());

		/*
		 * Add the session to the bean
		 */
		if (child instanceof WebBean) {
			if (getAppContext() != null && getAppContext().getAppSessionManager() != null) {

				WebIServerSession session = getAppContext().getAppSessionManager().getActiveSession();

				try {
					// Only a live session is attached. If the liveness check throws, the child
					// gets no session.
					if (!session.isAlive())
						session = null;
				} catch (WebObjectsException e) {
					session = null;
				}

				if (session != null) {
					((WebBean) child).setSessionInfo(session);
				}
			}
		}

		// Name, context, output format and session are set before the child is registered under
		// child.getName() and before its collectData runs.
		addChild(child.getName(), child);

		if (childStatus != 1) // The parent status if ok, we can recursively call collect data for the children.
		{
			try {
				// Failures are logged at SEVERE and not rethrown, so the child is still returned
				// and stays registered.
				child.collectData();
			} catch (WebBeanException e) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "initComponent", e.getMessage(), e); //$NON-NLS-1$
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initComponent", child); //$NON-NLS-1$
		}

		return child;
	}

	protected WebIServerSession getSession() {
		// This assumes an app context with a session manager and an active session. Unlike
		// getContainerServices, there is no null check. The two methods below have the same
		// precondition.
		return getAppContext().getAppSessionManager().getActiveSession();
	}

	protected WebObjectsFactory getWebObjectsFactory() {
		return getAppContext().getAppSessionManager().getActiveSession().getFactory();
	}

	protected WebObjectSource getObjectSource() {
		return getAppContext().getAppSessionManager().getActiveSession().getFactory().getObjectSource();
	}

	/**
	 * Creates the style request context from AbstractWebComponent and sets the current session on it.
	 * 
	 * @return the style request context.
     */
	protected StyleRequestContext newStyleRequestContext() {
		StyleRequestContext context = super.newStyleRequestContext();
		// This goes through getSession, so the same precondition applies.
		context.setWebIServerSession(getSession());
		return context;
	}

	protected TransformInstance createTransformInstance(Transform transform) {
		if (transform instanceof AppTransform) {
			// AppTransform instances get an AppTransformKeyMapper. Any other transform uses the
			// default mapping.
			return super.createTransformInstance(transform, new AppTransformKeyMapper());
		} else {
			return super.createTransformInstance(transform);
		}
	}
}
