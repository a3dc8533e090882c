package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.ContentEncoder;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.Logger;
import com.ralrerix.web.app.ShortcutListSet;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.EventManager;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuManager;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HelpHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.ComponentBlock;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.PromptsBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.NamespaceEncoder;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.LayoutContext;
import com.ralrerix.web.tags.LayoutTag;
import com.ralrerix.web.tags.MalformedMethodException;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.AbstractTransform;
import com.ralrerix.web.transform.DefaultStyleRequestContext;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.FormalParameterImpl;
import com.ralrerix.web.transform.StyleCatalog;
import com.ralrerix.web.transform.StyleRequestContext;
import com.ralrerix.web.transform.Transform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base class of the application transforms. It declares the formal parameters shared by every
 * transform, keeps the bean being rendered, and dispatches the rendering on the bean's status:
 * <ul>
 * <li>1 not initialized: <code>transformForRequestNotInited</code></li>
 * <li>2 collecting data: <code>transformForRequestProcessing</code></li>
 * <li>3 data ready: <code>transformForRequestSuccessful</code></li>
 * <li>4 error: <code>transformForRequestInError</code></li>
 * <li>5 canceled: <code>transformForRequestCanceled</code></li>
 * <li>6 waiting for the user (prompts): <code>transformForRequestWaitingForUserInput</code></li>
 * </ul>
 * Transforms that implement <code>LayoutTransform</code> receive their layout through
 * {@link #setLayoutDefinition(LayoutTag)} and render it with {@link #renderLayout(MarkupOutput)}.
 */
public abstract class AbstractAppTransform extends AbstractTransform {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractAppTransform";

    /**
     * Logger of the transforms package, for subclasses that log through an inherited name.
     */
    protected static final Logger logger = Log.logger;

    /**
     * Encodes the closing script tags of a string written inside a script block, so that the string
     * cannot end the block.
     */
    protected static final ContentEncoder scriptEndTagEncoder = new ContentEncoder() {
        public CharSequence encode(String strToEncode) {
            return strToEncode == null ? null : strToEncode.replace("</", "<\\/");
        }

        public CharSequence encode(StringBuilder strToEncode) {
            return strToEncode == null ? null : encode(strToEncode.toString());
        }
    };

    /** Parameter types of <code>addFormalParameter</code>. */
    private static final int TYPE_STRING = 1;
    private static final int TYPE_INTEGER = 2;
    private static final int TYPE_BOOLEAN = 4;

    /** Output format of the DHTML mode. */
    private static final int OUTPUT_FORMAT_DHTML = 2;

    /** Names of the bean the transform applies to. */
    protected FormalParameter appliesTo;
    /** Name of the css file linked by the transform. */
    protected FormalParameter cssFile;
    /** Prefix of the css classes the transform generates. */
    protected FormalParameter cssPrefix;
    /** Name of the context menus definition used by the transform. */
    protected FormalParameter contextMenus;
    /** Debug flags, bit 256 adds the transform's parameters to the debug output. */
    protected FormalParameter debugFlags;
    /** Debug flags added to the debug flags when the bean is in error. */
    protected FormalParameter debugErrorFlags;
    /** Drag mode of the rendered component, 0 for none. */
    protected FormalParameter dragMode;
    /** Extra input fields added to the forms generated by the transform. */
    protected FormalParameter extraInput;
    /** Extra url parameters added to the links generated by the transform. */
    protected FormalParameter extraUrl;
    /** Height of the rendered component. */
    protected FormalParameter height;
    /** Whether the links generated by the transform may target the iframe. */
    protected FormalParameter iframeEnabled;
    /** Image shown while the bean is processing. */
    protected FormalParameter imgWait;
    /** Indentation of the generated markup. */
    protected FormalParameter initialIndent;
    /** Orientation of the rendered component. */
    protected FormalParameter orientation;
    /** Orientations the user may choose. */
    protected FormalParameter orientationsAllowed;
    /** Resize level of the rendered component. */
    protected FormalParameter resizeLevel;
    /** Client side class of the rendered component. */
    protected FormalParameter scriptClass;
    /** Type of the rendered component. */
    protected FormalParameter type;
    /** Width of the rendered component. */
    protected FormalParameter width;
    /** Parts of the processing information shown while the bean is processing. */
    protected FormalParameter processingInfoFlags;
    /** Buttons shown while the bean is processing. */
    protected FormalParameter processingButtonsFlags;

    /** The bean being rendered, set by <code>initializeWebComponent</code>. */
    protected WebComponent _bean;
    /** Value of the cssPrefix parameter. */
    protected String _cssPrefix = "";
    /** Path of the transparent image. */
    protected String _imgBlank = "";
    /** Path of the wait image. */
    protected String _imgWait = "";
    /** Whether the output is DHTML. */
    protected boolean isDHTML = false;
    /** Value of the initialIndent parameter. */
    protected int indent = 0;
    /** Component block of the output, set when the output is rendered in block mode. */
    protected ComponentBlock _componentBlock;

    private LayoutTag _layoutDefinition;
    private TransformContext _context;
    private EventManager _eventManager;
    private ClientSideHelper _clientSideHelper;
    private ContextMenuManager _contextMenuManager;
    private String _displayMode;
    private boolean _renderSubBlock = true;
    private boolean _iframeDisplayMode = false;

    public AbstractAppTransform() {
        appliesTo = addFormalParameter("appliesTo", TYPE_STRING, "", "Names of the beans the transform applies to.");
        cssFile = addFormalParameter("cssFile", TYPE_STRING, "", "Name of the css file linked by the transform.");
        cssPrefix = addFormalParameter("cssPrefix", TYPE_STRING, "", "Prefix of the css classes generated by the transform.");
        contextMenus = addFormalParameter("contextMenus", TYPE_STRING, "", "Name of the context menus definition used by the transform.");
        debugFlags = addFormalParameter("debugFlags", TYPE_INTEGER, 0, "Debug flags of the transform.");
        debugErrorFlags = addFormalParameter("debugErrorFlags", TYPE_INTEGER, 0, "Debug flags added when the bean is in error.");
        dragMode = addFormalParameter("dragMode", TYPE_INTEGER, 0, "Drag mode of the rendered component.");
        extraInput = addFormalParameter("extraInput", TYPE_STRING, "", "Extra input fields added to the generated forms.");
        extraUrl = addFormalParameter("extraUrl", TYPE_STRING, "", "Extra url parameters added to the generated links.");
        height = addFormalParameter("height", TYPE_STRING, "", "Height of the rendered component.");
        iframeEnabled = addFormalParameter("iframeEnabled", TYPE_BOOLEAN, true, "Indicates whether the generated links may target the iframe.");
        imgWait = addFormalParameter("imgWait", TYPE_STRING, "ajax-loader.gif", "Image shown while the bean is processing.");
        initialIndent = addFormalParameter("initialIndent", TYPE_INTEGER, 0, "Indentation of the generated markup.");
        orientation = addFormalParameter("orientation", TYPE_INTEGER, 0, "Orientation of the rendered component.");
        orientationsAllowed = addFormalParameter("orientationsAllowed", TYPE_INTEGER, 0, "Orientations the user may choose.");
        resizeLevel = addFormalParameter("resizeLevel", TYPE_INTEGER, 0, "Resize level of the rendered component.");
        scriptClass = addFormalParameter("scriptClass", TYPE_STRING, "", "Client side class of the rendered component.");
        type = addFormalParameter("type", TYPE_STRING, "", "Type of the rendered component.");
        width = addFormalParameter("width", TYPE_STRING, "", "Width of the rendered component.");
        processingInfoFlags = addFormalParameter("processingInfoFlags", TYPE_INTEGER, -1, "Parts of the processing information shown while the bean is processing.");
        processingButtonsFlags = addFormalParameter("processingButtonsFlags", TYPE_INTEGER, -1, "Buttons shown while the bean is processing.");
    }

    /**
     * Declares a formal parameter of this transform.
     * @param name the name of the parameter
     * @param paramType 0 object, 1 string, 2 integer, 3 float, 4 boolean
     * @param defaultValue the value used while none is set
     * @param description the description of the parameter
     * @return the parameter
     */
    protected FormalParameterImpl addFormalParameter(String name, int paramType, Object defaultValue, String description) {
        FormalParameterImpl parameter = new FormalParameterImpl(name, paramType, FormalParameterAnnotation.USABLE);
        parameter.setDefaultValue(defaultValue);
        parameter.setDescription(description);
        if (getFormalParams() != null && getFormalParams().containsFormalParameter(name)) {
            removeFormalParam(name);
        }
        addFormalParam(parameter);
        return parameter;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Values of the formal parameters
    ///////////////////////////////////////////////////////////////////////////

    /**
     * @return the value of the parameter as a string, "" for no parameter or no value.
     */
    public static String getStringValue(FormalParameter parameter) {
        Object value = parameter == null ? null : parameter.getValue();
        return value == null ? "" : value.toString();
    }

    /**
     * @return the value of the parameter as an int, 0 for no parameter or a value that is not a number.
     */
    public static int getIntValue(FormalParameter parameter) {
        Object value = parameter == null ? null : parameter.getValue();
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getIntValue", "Parameter " + parameter.getName() + " is not a number: " + value);
            }
        }
        return 0;
    }

    /**
     * @return the value of the parameter as a Float, 0 for no parameter or a value that is not a number.
     */
    public static Float getFloatValue(FormalParameter parameter) {
        Object value = parameter == null ? null : parameter.getValue();
        if (value instanceof Number) {
            return Float.valueOf(((Number) value).floatValue());
        }
        if (value != null) {
            try {
                return Float.valueOf(value.toString().trim());
            } catch (NumberFormatException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getFloatValue", "Parameter " + parameter.getName() + " is not a number: " + value);
            }
        }
        return Float.valueOf(0);
    }

    /**
     * @return true when the value of the parameter is Boolean.TRUE or the text "true" in any case.
     */
    public static boolean isTrue(FormalParameter parameter) {
        Object value = parameter == null ? null : parameter.getValue();
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        return value != null && "true".equalsIgnoreCase(value.toString().trim());
    }

    /**
     * @return true when one of the bits of level is set in the value of the parameter.
     */
    protected boolean checkLevel(int level, FormalParameter parameter) {
        return (getIntValue(parameter) & level) != 0;
    }

    protected boolean checkProcessingInfoFlag(int flag) {
        return checkLevel(flag, processingInfoFlags);
    }

    protected boolean checkProcessingButtonsFlag(int flag) {
        return checkLevel(flag, processingButtonsFlags);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Transforming
    ///////////////////////////////////////////////////////////////////////////

    public String getDescription() {
        return getClass().getName();
    }

    public Class getSupportedBeanType() {
        return WebComponent.class;
    }

    /**
     * Initializes the transform with the bean, then renders the bean unless
     * {@link #shouldDisplay()} says otherwise.
     */
    public void transform(Transformable bean, MarkupOutput markupOutput) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "transform");
        }

        _componentBlock = markupOutput.hasComponentBlock() ? markupOutput.getComponentBlock() : null;
        initializeTransform(bean);
        if (shouldDisplay()) {
            renderShell(markupOutput);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "transform");
        }
    }

    /**
     * Keeps the bean, sizes the component from the user's settings and initializes the values read
     * from the formal parameters, the css classes and the images.
     */
    public void initializeTransform(Transformable bean) {
        initializeWebComponent(bean);
        initHeightAndWidthFromPreferences();
        _cssPrefix = getStringValue(cssPrefix);
        isDHTML = isDhtml();
        indent = getIntValue(initialIndent);
        _context = null;
        _eventManager = null;
        _clientSideHelper = null;
        _contextMenuManager = null;
        initializeCss();
        initializeImages();
    }

    public void initializeWebComponent(Transformable bean) {
        _bean = (WebComponent) bean;
    }

    /**
     * Sets the width and height parameters from the user's settings; subclasses that size
     * themselves from the browser settings override it.
     */
    protected void initHeightAndWidthFromPreferences() {
    }

    public void initializeCss() {
    }

    public void initializeImages() {
        String folder = getResourcesFolder("Image");
        _imgBlank = folder + "1ptrans.gif";
        _imgWait = folder + getStringValue(imgWait);
    }

    /**
     * Renders the bean inside a div carrying {@link #getStyleShellDiv()} and
     * {@link #getAttributesShellDiv()}, or directly when there are neither.
     */
    public void renderShell(MarkupOutput output) {
        String style = getStyleShellDiv();
        Map attributes = getAttributesShellDiv();
        if (StringUtils.isEmpty(style) && (attributes == null || attributes.isEmpty())) {
            checkStatus(output);
            return;
        }
        Tag div = getTagsFactory().newDivTag();
        if (StringUtils.isNotEmpty(style)) {
            div.setStyle(style);
        }
        if (attributes != null) {
            div.setAttributes(attributes);
        }
        checkStatus(div.getContent());
        div.render(output);
    }

    /**
     * Calls the method rendering the current status of the bean.
     */
    protected void checkStatus(MarkupOutput output) {
        int status = _bean == null ? 3 : _bean.getXMLStatus();
        switch (status) {
            case 1:
                transformForRequestNotInited(output);
                break;
            case 2:
                transformForRequestProcessing(output);
                break;
            case 4:
                transformForRequestInError(output);
                break;
            case 5:
                transformForRequestCanceled(output);
                break;
            case 6:
                transformForRequestWaitingForUserInput(output);
                break;
            default:
                transformForRequestSuccessful(output);
                break;
        }
    }

    public void transformForRequestNotInited(MarkupOutput output) {
    }

    /**
     * Renders the processing information and buttons.
     */
    public void transformForRequestProcessing(MarkupOutput output) {
        renderProcessingInfo(output);
        renderProcessingButtons(output);
    }

    public void transformForRequestSuccessful(MarkupOutput output) {
    }

    /**
     * Renders the error of the bean.
     */
    public void transformForRequestInError(MarkupOutput output) {
        WebBeanError error = getWebBeanErrorInfo();
        if (error == null) {
            displayError(output, CLASS_NAME, "transformForRequestInError", null, getErrorTitle(null), getErrorMessage(null), true);
        } else {
            displayError(output, CLASS_NAME, "transformForRequestInError", null, getErrorTitle(error.getErrorCode()),
                    getErrorMessage(error.getErrorCode(), error.getErrorMessage()), true);
        }
        debugFlags.setValue(Integer.valueOf(getIntValue(debugFlags) | getIntValue(debugErrorFlags)));
    }

    public void transformForRequestCanceled(MarkupOutput output) {
    }

    public void transformForRequestWaitingForUserInput(MarkupOutput output) {
    }

    /**
     * @return false when the bean is not to be rendered.
     */
    protected boolean shouldDisplay() {
        return _bean != null;
    }

    protected boolean isOpen() {
        return true;
    }

    protected boolean isDialog() {
        return "dialog".equals(getStringValue(type));
    }

    public boolean isDormant() {
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Layout
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Sets the layout definition given by the style catalog.
     */
    public void setLayoutDefinition(LayoutTag layout) {
        _layoutDefinition = layout;
    }

    /**
     * Renders the bean through the layout definition, whose tags call back into this transform.
     * @return false when there is no layout definition or it cannot be rendered; the caller then renders the bean itself.
     */
    protected boolean renderLayout(MarkupOutput output) {
        if (_layoutDefinition == null) {
            return false;
        }
        try {
            _layoutDefinition.render(output, new LayoutContext(this, (Transformable) _bean));
        } catch (MalformedMethodException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderLayout", "The layout names a method this transform lacks", e);
            displayError(output, CLASS_NAME, "renderLayout", e);
        }
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Context
    ///////////////////////////////////////////////////////////////////////////

    /**
     * The rendering context handed to GUI elements and context menus.
     */
    public class Context implements TransformContext {

        public Context() {
        }

        public AppContext getAppContext() {
            return AbstractAppTransform.this.getAppContext();
        }

        public Transform getTransform() {
            return AbstractAppTransform.this;
        }

        public WebComponent getWebComponent() {
            return _bean;
        }

        public ContextMenuManager getContextMenuManager() {
            return AbstractAppTransform.this.getContextMenuManager();
        }
    }

    protected TransformContext newContext() {
        return new Context();
    }

    protected TransformContext getContext() {
        if (_context == null) {
            _context = newContext();
        }
        return _context;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Application context
    ///////////////////////////////////////////////////////////////////////////

    /**
     * @return the application context of the bean, null when the bean has none.
     */
    public AppContext getAppContext() {
        BeanContext context = _bean == null ? null : _bean.getBeanContext();
        return context instanceof AppContext ? (AppContext) context : null;
    }

    public ContainerServices getContainerServices() {
        AppContext appContext = getAppContext();
        return appContext == null ? null : appContext.getContainerServices();
    }

    public RequestKeys getRequestKeys() {
        AppContext appContext = getAppContext();
        return appContext == null ? null : appContext.getRequestKeys();
    }

    public boolean isFeatureAvailable(String feature) {
        return _bean != null && _bean.isFeatureAvailable(feature);
    }

    /**
     * @return the value of the preference, null without preferences.
     */
    public String getPreferenceValue(String name) {
        AppContext appContext = getAppContext();
        Preferences preferences = appContext == null ? null : appContext.getPreferences();
        return preferences == null ? null : preferences.getValue(name);
    }

    /**
     * @return the folder of the resources of the given type, "" without an application context.
     */
    public String getResourcesFolder(String folderType) {
        AppContext appContext = getAppContext();
        String folder = appContext == null ? null : appContext.getResourcesFolder(folderType);
        return folder == null ? "" : folder;
    }

    /**
     * @return the message with the key "mstrWeb." followed by the number, null without messages.
     */
    public String getDescriptor(int descriptorID) {
        return getDescriptor("mstrWeb." + descriptorID);
    }

    public String getDescriptor(int descriptorID, String defaultValue) {
        String descriptor = getDescriptor(descriptorID);
        return StringUtils.isEmpty(descriptor) ? defaultValue : descriptor;
    }

    /**
     * @return the message with the given key, null without messages.
     */
    public String getDescriptor(String descriptorID) {
        Messages messages = _bean == null || _bean.getBeanContext() == null ? null : _bean.getBeanContext().getMessages();
        return messages == null || descriptorID == null ? null : messages.getString(descriptorID);
    }

    public String getDescriptor(String descriptorID, String defaultValue) {
        String descriptor = getDescriptor(descriptorID);
        return StringUtils.isEmpty(descriptor) ? defaultValue : descriptor;
    }

    public void renderDescriptor(MarkupOutput output, int descriptorID) {
        output.appendHtml(getDescriptor(descriptorID));
    }

    /**
     * @return the label of the measurement units 1 to 6, "" for other units.
     */
    protected String getUnitsLabel(String units) {
        int descriptorID;
        if ("1".equals(units)) {
            descriptorID = 3707;
        } else if ("2".equals(units)) {
            descriptorID = 3710;
        } else if ("3".equals(units)) {
            descriptorID = 3703;
        } else if ("4".equals(units)) {
            descriptorID = 3704;
        } else if ("5".equals(units)) {
            descriptorID = 3705;
        } else if ("6".equals(units)) {
            descriptorID = 3706;
        } else {
            return "";
        }
        return getDescriptor(descriptorID);
    }

    protected String getUnitsLabel(int units) {
        return getUnitsLabel(String.valueOf(units));
    }

    /**
     * @return the locale of the browser, the default locale when there is none.
     */
    public Locale getLocale() {
        return getLocale(getAppContext(), false, Locale.getDefault());
    }

    public Locale getLocale(boolean isLocale, Locale defaultLocale) {
        return getLocale(getAppContext(), isLocale, defaultLocale);
    }

    /**
     * Resolves the locale from the browser server or browser header locale ID.
     * @param isLocale whether to use the browser server locale ID
     * @param defaultLocale the fallback locale
     * @return the resolved locale, or the fallback locale
     */
    public static Locale getLocale(AppContext appContext, boolean isLocale, Locale defaultLocale) {
        Locale locale = null;
        if (appContext != null) {
            String id = isLocale ? appContext.getBrowserServerLocaleId() : appContext.getBrowserHeaderLocaleId(defaultLocale);
            if (id != null && id.length() > 0) {
                try {
                    locale = ErrorMsgLib.convertLCIDToJavaLocale(Integer.parseInt(id));
                } catch (NumberFormatException nfe) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "getLocale", "Locale id is not a number: " + id);
                }
            }
        }
        return locale == null ? defaultLocale : locale;
    }

    /**
     * @return the short date format of the locale.
     */
    public String getDateFormat() {
        return LocaleInfo.getInstance(getLocale()).getShortDateFormatString();
    }

    public String getHelpPath() {
        return HelpHelper.getHelpLink(HelpHelper.HELP_TYPE_USER, getAppContext(), "");
    }

    /**
     * @return the ID of the project of the active session, null when there is none.
     */
    protected String getProjectID() {
        AppContext appContext = getAppContext();
        if (appContext == null || appContext.getAppSessionManager() == null) {
            return null;
        }
        WebIServerSession session = appContext.getAppSessionManager().getActiveSession();
        try {
            return session == null ? null : session.getProjectID();
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getProjectID", e.getMessage(), e);
            return null;
        }
    }

    protected StyleRequestContext getStyleRequestContext(PromptsBean bean) {
        DefaultStyleRequestContext context = new DefaultStyleRequestContext();
        context.setWebComponent(bean);
        if (bean instanceof WebBean && ((WebBean) bean).getSessionInfo() instanceof WebIServerSession) {
            context.setWebIServerSession((WebIServerSession) ((WebBean) bean).getSessionInfo());
        }
        return context;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Output modes
    ///////////////////////////////////////////////////////////////////////////

    /**
     * @return true when the bean renders DHTML (output format 2).
     */
    public boolean isDhtml() {
        return _bean != null && _bean.getOutputFormat() == OUTPUT_FORMAT_DHTML;
    }

    public boolean is508() {
        return isFeatureAvailable("508");
    }

    /**
     * @return true when the "i-frame" feature is available and the iframeEnabled parameter allows it.
     */
    protected boolean isIFrameEnabled() {
        return isTrue(iframeEnabled) && isFeatureAvailable("i-frame");
    }

    /**
     * @return true when the request key "iframe" is "true".
     */
    protected boolean isIFrameRequest() {
        RequestKeys keys = getRequestKeys();
        return keys != null && "true".equalsIgnoreCase(keys.getValue("iframe"));
    }

    public void setIFrameDisplayMode(boolean iframeDisplayMode) {
        _iframeDisplayMode = iframeDisplayMode;
    }

    public boolean getIFrameDisplayMode() {
        return _iframeDisplayMode;
    }

    /**
     * @return whether the IFRAME display mode is used, as set by setIFrameDisplayMode.
     */
    public boolean isIFrameDisplayMode() {
        return getIFrameDisplayMode();
    }

    /**
     * Adds to the shell attributes the attributes the client needs once this component is closed.
     * The base transform adds none.
     */
    public void setShellAttributeOnClosedComponent(HashMap shellAttributes) {
    }

    public String getDisplayMode() {
        return _displayMode;
    }

    public void setDisplayMode(String displayMode) {
        _displayMode = displayMode;
    }

    /**
     * @return true when the output is split in component blocks.
     */
    public boolean isBlockMode() {
        return _componentBlock != null;
    }

    public boolean renderSubBlock() {
        return _renderSubBlock;
    }

    public void setRenderSubBlock(boolean renderSubBlock) {
        _renderSubBlock = renderSubBlock;
    }

    public void setWidth(String value) {
        width.setValue(value == null ? "" : value);
    }

    public void setHeight(String value) {
        height.setValue(value == null ? "" : value);
    }

    /**
     * @return the css style of the shell div, built from the width and height parameters; null when both are empty.
     */
    public String getStyleShellDiv() {
        StringBuilder style = new StringBuilder();
        if (StringUtils.isNotEmpty(getStringValue(width))) {
            style.append("width:").append(getStringValue(width)).append(';');
        }
        if (StringUtils.isNotEmpty(getStringValue(height))) {
            style.append("height:").append(getStringValue(height)).append(';');
        }
        return style.length() == 0 ? null : style.toString();
    }

    /**
     * @return the attributes of the shell div, a new map each call that the subclasses add to: in
     * DHTML, when the transform has a script class, the bone's id and its script class; the type
     * parameter as "ty" when it is set.
     */
    public Map getAttributesShellDiv() {
        Map attributes = new HashMap();
        if (isDhtml() && StringUtils.isNotEmpty(getScriptClass())) {
            attributes.put("id", getBoneId());
            attributes.put("scriptClass", getScriptClass());
        }
        if (StringUtils.isNotEmpty(getStringValue(type))) {
            attributes.put("ty", getStringValue(type));
        }
        return attributes;
    }

    protected String getCssPrefix() {
        return _cssPrefix;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Markup helpers
    ///////////////////////////////////////////////////////////////////////////

    public TagsFactory getTagsFactory() {
        return TagsFactory.getInstance();
    }

    /**
     * @return the event manager of the bean, created on first use with the extraUrl and extraInput parameters.
     */
    public EventManager getEventManager() {
        if (_eventManager == null) {
            _eventManager = new EventManager(_bean);
            _eventManager.setExtraUrl(getStringValue(extraUrl));
            _eventManager.setExtraInput(getStringValue(extraInput));
            _eventManager.setUseIframe(isIFrameEnabled());
        }
        return _eventManager;
    }

    protected NamespaceEncoder newNamespaceEncoder() {
        ContainerServices services = getContainerServices();
        return services == null ? null : services.newNamespaceEncoder();
    }

    protected ParameterBuilder newURIBuilder() {
        ContainerServices services = getContainerServices();
        return services == null ? null : services.newURIParameterBuilder();
    }

    protected ParameterBuilder newHiddenInputBuilder() {
        ContainerServices services = getContainerServices();
        return services == null ? null : services.newHiddenInputParameterBuilder();
    }

    /**
     * @return the namespace of the container for client side names, "" outside a namespaced container.
     */
    public String getJSNameSpace() {
        NamespaceEncoder encoder = newNamespaceEncoder();
        String namespace = encoder == null ? null : encoder.encodeName("");
        return namespace == null ? "" : namespace;
    }

    protected AnchorTag generateAnchor(WebEvent event) {
        return getEventManager().generateAnchor(event);
    }

    /**
     * @return an anchor for an export, which never targets the iframe.
     */
    protected Tag generateAnchorForExport(WebEvent event) {
        return getEventManager().generateAnchor(event, false);
    }

    /**
     * Writes the hidden inputs of the event of the bean with the given ID.
     */
    protected void generateHiddenInputsForEvent(MarkupOutput output, int eventID) {
        WebEvent event = _bean == null ? null : _bean.getWebEvent(eventID, true);
        if (event != null) {
            HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), indent, event);
        }
    }

    /**
     * @return the name of the argument of the event, null without an event.
     */
    protected String getArgumentName(WebEvent event, int argumentID) {
        return event == null ? null : event.getArgumentName(argumentID);
    }

    /**
     * @return an iframe tag with the given name and ID.
     */
    protected Tag generateIFrameTag(String name) {
        Tag iframe = getTagsFactory().newTag("iframe");
        iframe.setId(name);
        iframe.setAttribute("name", name);
        iframe.setAttribute("src", _imgBlank);
        iframe.setAttribute("frameborder", "0");
        return iframe;
    }

    /**
     * @return an empty table cell.
     */
    protected String emptyCell() {
        return "<td>&nbsp;</td>";
    }

    public void renderImage(MarkupOutput output, String image) {
        output.append("<img src=\"");
        output.appendHtml(image);
        output.append("\" alt=\"\" />");
    }

    public void renderCssLink(MarkupOutput output) {
        String file = getStringValue(cssFile);
        if (StringUtils.isNotEmpty(file)) {
            output.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"");
            output.appendHtml(getResourcesFolder("Style") + file);
            output.append("\" />");
        }
    }

    /**
     * Renders a child bean: the one found under the name from the root of the bean.
     */
    public void renderBean(MarkupOutput output, String beanName) {
        renderBean(output, beanName, null);
    }

    public void renderBean(MarkupOutput output, String beanName, String styleName) {
        WebComponent bean = _bean == null ? null : _bean.getRoot().searchChild(beanName);
        renderBean(output, bean, styleName);
    }

    public void renderBean(MarkupOutput output, WebComponent bean, String styleName) {
        renderBean(output, bean, styleName, false);
    }

    /**
     * Renders a bean with the transform of the style, or its default transform when no style is given.
     * @param inSubBlock whether the bean goes into a component block of its own in block mode
     */
    public void renderBean(MarkupOutput output, WebComponent bean, String styleName, boolean inSubBlock) {
        if (bean == null) {
            return;
        }
        MarkupOutput target = output;
        if (inSubBlock && isBlockMode() && renderSubBlock()) {
            target = WebBeanFactory.getInstance().newMarkupOutput();
            output.append(new ComponentBlock(bean.getName(), target));
        }
        try {
            if (StringUtils.isEmpty(styleName)) {
                target.append(bean.transform());
            } else {
                StyleCatalog catalog = bean.getBeanContext() == null ? null : bean.getBeanContext().getStyleCatalog();
                if (catalog == null) {
                    target.append(bean.transform());
                } else {
                    catalog.getTransformByStyle(styleName).transform(bean, target);
                }
            }
        } catch (Exception e) {
            displayError(target, CLASS_NAME, "renderBean", e);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Client side
    ///////////////////////////////////////////////////////////////////////////

    protected ClientSideHelper getClientSideHelper() {
        if (_clientSideHelper == null) {
            _clientSideHelper = new ClientSideHelper(getAppContext());
        }
        return _clientSideHelper;
    }

    protected String getScriptClass() {
        return getStringValue(scriptClass);
    }

    /**
     * @return the ID of the client side object of the bean: the name of the bean.
     */
    protected String getBoneId() {
        return _bean == null ? "" : _bean.getName();
    }

    protected String getBeanPath() {
        return _bean == null ? "" : _bean.getPath();
    }

    protected void addDynamicScriptFile(String scriptFile, String className) {
        getClientSideHelper().addScriptDependency(scriptFile, className);
    }

    protected void addDynamicScriptClass(String className) {
        getClientSideHelper().addScriptDependency(className);
    }

    /**
     * Sets the properties of the client side object of the bean.
     */
    protected void setBoneProperties(JsonGenerator generator) {
        if (StringUtils.isNotEmpty(getScriptClass())) {
            generator.setProperty("scriptClass", getScriptClass());
        }
    }

    /**
     * Writes the script registering the client side object of the bean, in DHTML only.
     */
    protected void renderRegisterBone(MarkupOutput output) {
        if (!isDhtml() || StringUtils.isEmpty(getScriptClass())) {
            return;
        }
        setBoneProperties(getClientSideHelper().getBonePropertiesGenerator());
        getClientSideHelper().generateRegisterBoneJS(output, getBoneId());
    }

    ///////////////////////////////////////////////////////////////////////////
    // Context menus
    ///////////////////////////////////////////////////////////////////////////

    /**
     * @return true in DHTML when the contextMenus parameter names a menus definition.
     */
    public boolean isContextMenusEnabled() {
        return isDhtml() && StringUtils.isNotEmpty(getStringValue(contextMenus));
    }

    protected String getContextMenuManagerName() {
        return getJSNameSpace() + getBoneId() + "_cmm";
    }

    /**
     * @return the manager of the menus named by the contextMenus parameter, created on first use.
     */
    protected ContextMenuManager getContextMenuManager() {
        if (_contextMenuManager == null) {
            String menusName = getStringValue(contextMenus);
            AppContext appContext = getAppContext();
            ShortcutListSet menus = null;
            if (StringUtils.isNotEmpty(menusName) && appContext != null && appContext.getPageManager() != null
                    && appContext.getPageManager().getDynamicMenus() != null) {
                menus = appContext.getPageManager().getDynamicMenus().getMenuSet(menusName);
            }
            _contextMenuManager = menus == null
                    ? new ContextMenuManager(getContextMenuManagerName(), appContext)
                    : new ContextMenuManager(getContextMenuManagerName(), menus, getContext());
        }
        return _contextMenuManager;
    }

    protected ContextMenu getContextMenu(String menuName) {
        return getContextMenuManager().getMenu(menuName, getContext());
    }

    protected void renderContextMenus(MarkupOutput output) {
        if (isContextMenusEnabled()) {
            output.append(getContextMenuManager().getScriptOutput());
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Processing
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Renders the wait image (flag 1), the title (flag 2) and the subtitle (flag 4).
     */
    public void renderProcessingInfo(MarkupOutput output) {
        if (checkProcessingInfoFlag(1)) {
            renderProcessingInfoImage(output);
        }
        if (checkProcessingInfoFlag(2)) {
            renderProcessingInfoTitle(output);
        }
        if (checkProcessingInfoFlag(4)) {
            renderProcessingInfoSubtitle(output);
        }
    }

    /**
     * Renders the refresh (flag 1) and cancel (flag 2) buttons.
     */
    public void renderProcessingButtons(MarkupOutput output) {
        if (checkProcessingButtonsFlag(1)) {
            renderRefreshButton(output);
        }
        if (checkProcessingButtonsFlag(2)) {
            renderCancelButton(output);
        }
    }

    protected void renderProcessingInfoImage(MarkupOutput output) {
        renderImage(output, _imgWait);
    }

    protected void renderProcessingInfoTitle(MarkupOutput output) {
        output.append("<div class=\"" + _cssPrefix + "processingTitle\">");
        output.appendHtml(_bean == null ? "" : _bean.getName());
        output.append("</div>");
    }

    protected void renderProcessingInfoSubtitle(MarkupOutput output) {
    }

    /**
     * Renders one name and value line of the processing information.
     */
    protected void renderProcessingInfoData(MarkupOutput output, String name, String value) {
        output.append("<div class=\"" + _cssPrefix + "processingData\"><span class=\"" + _cssPrefix + "processingDataName\">");
        output.appendHtml(name);
        output.append("</span> <span class=\"" + _cssPrefix + "processingDataValue\">");
        output.appendHtml(value);
        output.append("</span></div>");
    }

    protected void renderRefreshButton(MarkupOutput output) {
        WebEvent event = getRefreshEvent();
        if (event != null) {
            renderProcessingButton(output, event, getDescriptor(3838), "waitLink");
        }
    }

    protected void renderCancelButton(MarkupOutput output) {
        WebEvent event = getCancelEvent();
        if (event != null) {
            renderProcessingButton(output, event, getDescriptor(221), "waitLink");
        }
    }

    /**
     * Renders a link for the event with the label.
     */
    protected void renderProcessingButton(MarkupOutput output, WebEvent event, String label, String cssClass) {
        AnchorTag anchor = generateAnchor(event);
        anchor.setCssClass(cssClass);
        anchor.addTextChild(label);
        anchor.render(output);
    }

    protected WebEvent getRefreshEvent() {
        return null;
    }

    protected WebEvent getCancelEvent() {
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Errors
    ///////////////////////////////////////////////////////////////////////////

    /**
     * @return the error of the bean, null when it has none or is not a WebBean.
     */
    public WebBeanError getWebBeanErrorInfo() {
        return _bean instanceof WebBean ? ((WebBean) _bean).getErrorInfo() : null;
    }

    /** Error code of an inbox message that expired on the server. */
    private static final int INBOX_MESSAGE_EXPIRED = -2147468986;

    /**
     * @return true when the error code tells that the job of the bean expired on the server.
     */
    public boolean isJobExpired(int errorCode) {
        return errorCode == INBOX_MESSAGE_EXPIRED;
    }

    public String getErrorTitle(int errorCode) {
        return getDescriptor(416);
    }

    public String getErrorTitle(Exception e) {
        return getDescriptor(416);
    }

    public String getErrorMessage(int errorCode, String errorMessage) {
        return errorMessage;
    }

    public String getErrorMessage(Exception e) {
        return e == null ? "" : e.getLocalizedMessage();
    }

    public WebEvent getReexecuteEventFromBean() {
        return null;
    }

    protected void displayError(MarkupOutput output, String className, String methodName, Exception e) {
        displayError(output, className, methodName, e, getErrorTitle(e), getErrorMessage(e));
    }

    protected void displayError(MarkupOutput output, String className, String methodName, Exception e, String title, String message) {
        displayError(output, className, methodName, e, title, message, false);
    }

    /**
     * Renders an error box.
     * @param logError whether the error is also logged
     */
    protected void displayError(MarkupOutput output, String className, String methodName, Exception e, String title, String message, boolean logError) {
        if (logError) {
            Log.logger.logp(Level.WARNING, className, methodName, message, e);
        }
        HTMLHelper.displayError(output, className, methodName, e, title, message, null, null, null);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Debug
    ///////////////////////////////////////////////////////////////////////////

    /**
     * @return the formal parameters of this transform and their values when bit 256 of the flags is set, else an empty output.
     */
    public MarkupOutput getDebugOut(int flags) {
        MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
        if ((flags & 256) == 0 || getFormalParams() == null) {
            return output;
        }
        output.append("<transform class=\"");
        output.appendHtml(getClass().getName());
        output.append("\">");
        for (int i = 0; i < getFormalParams().getCount(); i++) {
            FormalParameter parameter = getFormalParams().getFormalParameter(i);
            output.append("<param name=\"");
            output.appendHtml(parameter.getName());
            output.append("\" value=\"");
            output.appendHtml(getStringValue(parameter));
            output.append("\"/>");
        }
        output.append("</transform>");
        return output;
    }
}
