package com.ralrerix.web.app.gui;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.EventManager;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.NamespaceEncoder;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.tags.TagsFactory;

/**
 * The AbstractGuiElement class is an abstract class that provides a standard
 * implementation of objects contained in an AppContext. It implements some of
 * the GuiElement interface methods, provides access to GuiElement properties,
 * and provides access to internationalized messages used in a GuiElement.
 */
public abstract class AbstractGuiElement implements GuiElement {

	// ///////////////////////
	// GuiElement Interface
	// ///////////////////////

	/**
	 * Renders the entire contents, HTML and JavaScript code, of this component.
	 * 
	 * @return The rendered markup.
	 */
	public abstract MarkupOutput renderElement();
	
	/**
	 * Renders the entire contents, HTML and JavaScript code, of this component
	 * onto the MarkupOutput.
	 * 
	 * @param mo
	 *            The output the rendered markup is appended to.
	 * @return Always true.
	 */
	public boolean renderElement(MarkupOutput mo)
	{
		// The level check keeps the entering/exiting calls, and the boxing of their arguments, off
		// the path when FINE logging is disabled.
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderElement", mo);
		
		// The abstract renderElement() builds the markup, and this overload only appends it.
		// Subclasses that override just the no-argument form get this behavior for free.
		mo.append(renderElement());
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderElement", Boolean.TRUE);
		
		return true;
	}

	/**
	 * Returns the list of optional features available for the application.
	 * <p>
	 * The values of the features can be used to conditionally render parts of a
	 * GuiElement.
	 * 
	 * @return The list of optional features available for this application, or
	 *         null if no AppContext is set.
	 */
	public WebFeatures getFeatures()
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getFeatures");
		
		WebFeatures features = null;
		if (_appContext != null) {
			features = _appContext.getFeatures();
		}
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getFeatures", features);
		return features;
	}

	/**
	 * Gets the <i>Messages</i> object used to retrieve the internationalized
	 * descriptors for the web application.
	 * 
	 * @return The <i>Messages</i> object used to retrieve the internationalized
	 *         descriptors for the application, or null if no AppContext is set.
	 */
	public Messages getMessages()
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getMessages");
		
		Messages messages = null;
		if (_appContext != null) {
			messages = _appContext.getMessages();
		}
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getMessages", messages);
		return messages;
	}

	/**
	 * Gets the value of the internationalized message described by the
	 * specified numeric message descriptor. The number is looked up under the
	 * key "mstrWeb." followed by the number.
	 * 
	 * @param messageKey
	 *            The number describing the message internationalized message
	 *            key.
	 * 
	 * @return The internationalized message, or null if no messages are
	 *         available.
	 */
	public String getDescriptor(int messageKey)
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getDescriptor", String.valueOf(messageKey));
		
		String descriptor = null;
		Messages messages = null;
		// Example: a messageKey of 1234 is looked up as "mstrWeb.1234". Without messages the
		// result is null, not the key itself.
		if ((messages = getMessages()) != null) {
			descriptor = messages.getString("mstrWeb." + String.valueOf(messageKey));
		}
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getDescriptor", descriptor);
		return descriptor;
	}
	
	/**
	 * Gets the value of the internationalized message described by the
	 * specified numeric message descriptor. The number is looked up under the
	 * key "mstrWeb." followed by the number.
	 * 
	 * @param messageKey
	 *            The number describing the message internationalized message
	 *            key.
	 * @param defaultValue
	 *            The value handed to the message lookup as default.
	 * 
	 * @return The internationalized message, or null if no messages are
	 *         available.
	 */
	public String getDescriptor(int messageKey, String defaultValue)
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getDescriptor", String.valueOf(messageKey));
		
		String descriptor = null;
		Messages messages = null;
		if ((messages = getMessages()) != null) {
			// The default is passed through to the lookup. When there are no messages at all,
			// though, null comes back instead of defaultValue.
			descriptor = messages.getString("mstrWeb." + String.valueOf(messageKey), defaultValue);
		}
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getDescriptor", descriptor);
		return descriptor;
	}

	/**
	 * Gets the value of the internationalized message described by the
	 * specified key.
	 * 
	 * @param messageKey
	 *            The internationalized message key.
	 * 
	 * @return The internationalized message.
	 * 
	 * @see #getDescriptor(int) for a discussion of the message identifiers.
	 */
	public String getDescriptor(String messageKey)
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getDescriptor", messageKey);
		
		String descriptor = null;
		Messages messages = null;
		if ((messages = getMessages()) != null) {
			// The key is used as given, with no "mstrWeb." prefix, unlike the numeric overloads.
			descriptor = messages.getString(messageKey);
		}
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getDescriptor", descriptor);
		return descriptor;
	}

	/**
	 * Sets the name of the GuiElement.
	 * 
	 * @param name
	 *            - The name of the GuiElement
	 */
	public void setName(String name)
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "setName", "Property value", name);
		_name = name;
	}

	/**
	 * Gets the name of the GuiElement
	 * 
	 * @return The name of the GuiElement.
	 */
	public String getName()
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getName", "Property value", _name);
		return _name;
	}

	/**
	 * Sets the AppContext in which the GuiElement exists.
	 * 
	 * @param appContext
	 *            The AppContext being set into the GuiElement.
	 */
	public void setAppContext(AppContext appContext)
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "setAppContext", "Property value", appContext);
		_appContext = appContext;
	}

	/**
	 * Gets the AppContext in which the GuiElement exists.
	 * 
	 * @return The AppContext in which the GuiElement exists.
	 */
	public AppContext getAppContext()
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getAppContext", "Property value", _appContext);
		return _appContext;
	}

	/**
	 * Sets the WebComponent that the GuiElement uses to retrieve data. If no
	 * AppContext is set yet and the component's bean context is an AppContext,
	 * that context is taken over.
	 * 
	 * @param element
	 *            The WebComponent being set in the GuiElement.
	 */
	public void setWebComponent(WebComponent element)
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setWebComponent", element);
		
		_webComponent = element;
		// An AppContext that is already set is never replaced. The component's bean context is
		// taken only when no AppContext exists yet and that context really is an AppContext.
		// Passing null clears the component but keeps the current AppContext.
		if ((_appContext == null && _webComponent != null) &&
			(_webComponent.getBeanContext() instanceof AppContext)) {			
			_appContext = (AppContext) _webComponent.getBeanContext();
		}
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setWebComponent");
	}

	/**
	 * Gets the WebComponent that the GuiElement uses to retrieve data.
	 * 
	 * @return The WebComponent associated with the GuiElement.
	 */
	public WebComponent getWebComponent()
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getWebComponent", "Property value", _webComponent);
		return _webComponent;
	}

	// //////////////////
	// GuiElement Props
	// //////////////////

	/**
	 * Returns whether or not the "i-frame" feature is available for the
	 * WebComponent. The result is cached once a WebComponent is set.
	 * 
	 * @return True if the IFrame feature is available; false otherwise.
	 */
	public boolean isIFrameEnabled()
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "isIFrameEnabled");
		
		boolean value = false;

		// Once a WebComponent exists, the first answer is kept in _isFrameEnabled and later calls
		// never ask the component again, even if setWebComponent later swaps in another component.
		// Without a component nothing is cached, so the check is retried on the next call and
		// returns false until then.
		if (_isFrameEnabled == null && _webComponent != null) {
			_isFrameEnabled = _webComponent.isFeatureAvailable("i-frame")
								? Boolean.TRUE : Boolean.FALSE;
		}
		if (_isFrameEnabled != null) {
			value = ((Boolean) _isFrameEnabled).booleanValue();
		}
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "isIFrameEnabled", String.valueOf(value));
		return value;
	}

	/**
	 * <b>Internal</b>. Returns whether or not there is a request made by the
	 * iframe, i.e. whether the request key "iframe" is "true".
	 * 
	 * @return True if a request is being made by the iframe; false otherwise.
	 */
	boolean isIFrameRequest()
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "isIFrameRequest");
		
		boolean value = false;

		// The request keys are read once and the answer is cached. A missing key or any value
		// other than "true" (matched ignoring case) caches false. With no AppContext or no request
		// keys nothing is cached, so a later call can still see them.
		if (_isIframeRequest == null && getAppContext() != null &&
			 getAppContext().getRequestKeys() != null) {
			String paramValue = getAppContext().getRequestKeys().getValue("iframe");
			_isIframeRequest = (paramValue != null && paramValue.equalsIgnoreCase("true"))
								? Boolean.TRUE : Boolean.FALSE;
		}
		if (_isIframeRequest != null) {
			value = ((Boolean) _isIframeRequest).booleanValue();
		}
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "isIFrameRequest", String.valueOf(value));
		return value;
	}

	/**
	 * Sets whether or not to use the IFrame to retrieve web components from the
	 * application.
	 * <p>
	 * The EventManager uses the IFrame only if this value is true and the
	 * IFrame feature is enabled.
	 * <p>
	 * By default this value is set to false.
	 * 
	 * @param useIFrame
	 *            A Boolean value indicating whether or not to use the IFrame.
	 * 
	 * @see #getUseIFrame()
	 */
	public void setUseIFrame(boolean useIFrame)
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "setUseIFrame", "Property value", String.valueOf(useIFrame));
		_useIFrame = useIFrame;
	}

	/**
	 * @return Whether or not IFrame will be used to retrieve web components
	 *         from the application.
	 * 
	 * @see #setUseIFrame(boolean)
	 */
	public boolean getUseIFrame()
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getUseIFrame", "Property value", String.valueOf(_useIFrame));
		return _useIFrame;
	}

	/**
	 * @return The EventManager, a utility class, associated with the
	 *         GuiElement. It is created on first use.
	 */
	public EventManager getEventManager()
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getEventManager");
		// The EventManager is built only once, from the state at the moment of the first call.
		// Calling setExtraUrl, setExtraInput or setUseIFrame afterwards, or setting another
		// WebComponent, does not reach the existing manager. These setters have to run before the
		// first call to take effect.
		if (_eventManager == null) {			
			_eventManager = new EventManager(getWebComponent());
			_eventManager.setExtraUrl(_extraUrl);
			_eventManager.setExtraInput(_extraInput);
			// The iframe is used only when both the caller's choice and the component's "i-frame"
			// feature allow it. Without a WebComponent, isIFrameEnabled returns false, so the
			// iframe stays off.
			_eventManager.setUseIframe(getUseIFrame() && isIFrameEnabled());
		}
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getEventManager", _eventManager);
		return _eventManager;
	}

	/**
	 * Sets the extra url String to be included in the input to use when the iFrame is
	 * sending events out to the server.
	 * 
	 * @param extraUrl - The extra url String to be set.
	 * 
	 * @see #getExtraUrl()
	 */
	public void setExtraUrl(String extraUrl)
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "setExtraUrl", "Property value", extraUrl);
		_extraUrl = extraUrl;
	}

	/**
	 * Gets the extra url String to be included in the input to use when the iFrame is
	 * sending events out to the server.
	 * 
	 * @return The extra url String.
	 * 
	 * @see #setExtraUrl(java.lang.String)
	 */
	public String getExtraUrl()
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getExtraUrl", "Property value", _extraUrl);
		return _extraUrl;
	}

	/**
	 * Sets the extra input String to be included in the form to use when the iFrame is
	 * sending events out to the server.
	 * 
	 * @param extraInput - The extra input String to be set.
	 * 
	 * @see #getExtraInput()
	 */
	public void setExtraInput(String extraInput)
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "setExtraInput", "Property value", extraInput);
		_extraInput = extraInput;
	}

	/**
	 * Gets the extra input String to be included in the form to use when the iFrame is
	 * sending events out to the server.
	 * 
	 * @return The extra input String.
	 * 
	 * @see #setExtraInput(java.lang.String)
	 */
	public String getExtraInput()
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getExtraInput", "Property value", _extraInput);
		return _extraInput;
	}

	/**
	 * @return True if the GuiElement is rendering the dhtml form; false
	 *         otherwise.
	 */
	public boolean isDhtml()
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "isDhtml");
		
		boolean dhtml = false;
		
		// output format 2 is DHTML
		if (getWebComponent() != null) {
			dhtml = getWebComponent().getOutputFormat() == 2;
		} else if (getAppContext() != null) {
			dhtml = HTTPHelper.getOutputFormatToUse(getAppContext()) == 2;
		}
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "isDhtml", String.valueOf(dhtml));
		return dhtml;
	}

	/**
	 * Returns a new NamespaceEncoder object for the current container.
	 * 
	 * @return A new NamespaceEncoder object for the current container, or null
	 *         if there are no container services.
	 */
	protected NamespaceEncoder newNamespaceEncoder()
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "newNamespaceEncoder");
		
		NamespaceEncoder npe = null;
		// _appContext is dereferenced without a null check, so this requires an AppContext to be
		// set first, either directly or through setWebComponent. Only missing container services
		// give a null result.
		ContainerServices cs = _appContext.getContainerServices();
		if (cs != null) {
			npe = cs.newNamespaceEncoder();
		}
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "newNamespaceEncoder", npe);
		return npe;
	}

	/**
	 * Returns a new URI ParameterBuilder object for the current container.
	 * 
	 * @return A new URI ParameterBuilder object for the current container, or
	 *         null if there are no container services.
	 */
	protected ParameterBuilder newURIBuilder()
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "newURIBuilder");
		
		ParameterBuilder pb = null;
		// This has the same precondition as newNamespaceEncoder: an AppContext must be set, and
		// the result is null only when it has no container services.
		ContainerServices cs = _appContext.getContainerServices();
		if (cs != null) {
			pb = cs.newURIParameterBuilder();
		}
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "newURIBuilder", pb);
		return pb;
	}

	/**
	 * Returns a new hidden input ParameterBuilder object for the current
	 * container.
	 * 
	 * @return A new hidden input ParameterBuilder object for the current
	 *         container, or null if there are no container services.
	 */
	protected ParameterBuilder newHiddenInputBuilder()
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "newHiddenInputBuilder");
		
		ParameterBuilder pb = null;
		// This has the same precondition as newNamespaceEncoder: an AppContext must be set, and
		// the result is null only when it has no container services.
		ContainerServices cs = _appContext.getContainerServices();
		
		if (cs != null) {
			pb = cs.newHiddenInputParameterBuilder();
		}
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "newHiddenInputBuilder", pb);
		return pb;
	}

	protected TagsFactory getTagsFactory()
	{
		// This returns the shared instance from TagsFactory.getInstance(), not one owned by this
		// element. Subclasses may override it to supply a different factory.
		return TagsFactory.getInstance();
	}
	
	protected String _name;
	protected AppContext _appContext;
	protected WebComponent _webComponent;
	private EventManager _eventManager;

	// Cache.
	private Boolean _isFrameEnabled = null;
	private Boolean _isIframeRequest;

	private boolean _useIFrame = false;
	/**
	 * The extra url and input start out empty rather than null, so an EventManager built before
	 * any setter call gets empty strings.
	 */
	private String _extraUrl = "";
	private String _extraInput = "";

	/**
	 * This is the class name used in every log record of this class, so subclasses log under this
	 * name too.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.AbstractGuiElement";
}
