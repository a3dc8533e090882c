package com.ralrerix.web.app;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.platform.DefaultURIBuilderImpl;
import com.ralrerix.web.platform.ParameterBuilder;

import org.w3c.dom.Node;

/**
 * One <shortcut> of a shortcut list (toolbar button, menu item, link, context menu item): its
 * text, image and target, the web events it raises (its <event> children), the features that
 * decide whether it is shown, enabled, checked and active, its HTML <attributes>, its sub-items
 * (a nested <shortcut-list>) and its extended <properties>.
 */
public class Shortcut extends AbstractConfigurationElement {

    public static final String NODE_NAME = "shortcut";

    /**
     * A plain link, rendered by the configured class or the default one. The other types are the
     * renderers' (1 button, 2 combo box, 3 pull-down, 4-6 inputs, 7 bean, 8 caption, 9 color
     * picker, 10 sub-menu, 11 text combo, 12 picker option, 13 button label, 14 label).
     */
    public static final int TYPE_DEFAULT = 0;

    /** A select list (combo box) of the items of the sub-item list. */
    public static final int TYPE_COMBO = 2;

    /** A pull-down menu of the items of the sub-item list. */
    public static final int TYPE_PULLDOWN = 3;

    protected static final String ATT_NAME = "name";
    protected static final String ATT_DESC = "desc";
    protected static final String ATT_DESC_ID = "desc-id";
    protected static final String ATT_TYPE = "type";
    protected static final String ATT_URL = "url";
    protected static final String ATT_TARGET = "target";
    protected static final String ATT_FEATURE_TARGET = "feature-target";
    protected static final String ATT_ONCLICK = "onclick";
    protected static final String ATT_IMG_SRC = "img-src";
    protected static final String ATT_IMG_WIDTH = "img-width";
    protected static final String ATT_IMG_HEIGHT = "img-height";
    protected static final String ATT_FEATURE_ID = "feature-id";
    protected static final String ATT_ENABLE_FEATURE_ID = "enable-feature-id";
    protected static final String ATT_CHECK_FEATURE_ID = "check-feature-id";
    protected static final String ATT_ACTIVE_FEATURE_ID = "active-feature-id";
    protected static final String ATT_IFRAME = "iframe";
    protected static final String ATT_WINDOW_OPEN = "window-open";
    protected static final String ATT_APPEND_STATE = "append-state";
    protected static final String ATT_SELECTED = "selected";
    protected static final String ATT_BASE_BEAN = "base-bean";
    protected static final String ATT_BASE_BONE = "base-bone";
    protected static final String ATT_DHTML_SHOW = "dhtml-show";
    protected static final String ATT_DHTML_ENABLED = "dhtml-enabled";
    protected static final String ATT_DHTML_CHECKED = "dhtml-checked";
    protected static final String ATT_DYNAMIC_SUBMENU = "dynamic-submenu";
    protected static final String ATT_DYNAMIC_ALL_SUBMENU = "dynamic-all-submenu";
    protected static final String ATT_SCOPE = "scope";
    protected static final String ATT_LOCATION = "location";
    protected static final String ATT_CLASS_NAME = "class-name";
    protected static final String ATT_BUILDER = "builder";
    protected static final String ATT_KEY_SHORTCUT = "key-shortcut";
    protected static final String ATT_KEY_SHORTCUT_DESC_ID = "key-shortcut-desc-id";
    protected static final String ATT_TOOLTIP_DESC_ID = "tooltip-desc-id";

    /** Flags of the ParameterBuilder for the events of a target URL: event, source, arguments. */
    private static final int URL_PARAMETER_FLAGS = 32 | 64 | 256;

    /** The same with the target base taken from the root component. */
    private static final int URL_FLAGS = URL_PARAMETER_FLAGS | 16;

    /** The builder object of the items of a context menu, created once from the builder class. */
    private transient Object builder;

    public Shortcut() {
        setNodeName(NODE_NAME);
        registerElement(WebAttributeList.NODE_NAME, WebAttributeList.class, true);
        registerElement(WebBeanPropertyList.NODE_NAME, WebBeanPropertyList.class);
        registerElement(ShortcutList.NODE_NAME, ShortcutList.class);
        registerElementList(ShortcutEvent.NODE_NAME, ShortcutEvent.class);
    }

    public Shortcut(Node node) {
        this();
        initFromXML(node);
    }

    /**
     * Creates a shortcut.
     *
     * @param name The name of the shortcut.
     * @param url The target URL, null when the events make it.
     * @param descriptor The text of the shortcut.
     */
    public Shortcut(String name, String url, String descriptor) {
        this();
        setName(name);
        if (url != null) {
            setStrAttribute(ATT_URL, url);
        }
        setDescriptor(descriptor);
    }

    @Override
    protected String getKeyAttribute() {
        return ATT_NAME;
    }

    public String getName() {
        return getStrAttribute(ATT_NAME);
    }

    public void setName(String name) {
        setStrAttribute(ATT_NAME, name);
    }

    /**
     * Returns the text of the shortcut as configured (not translated).
     */
    public String getDescriptor() {
        return getStrAttribute(ATT_DESC);
    }

    public void setDescriptor(String descriptor) {
        setStrAttribute(ATT_DESC, descriptor);
    }

    /**
     * Returns the message id of the text of the shortcut.
     */
    public String getDescriptorID() {
        return getStrAttribute(ATT_DESC_ID);
    }

    /**
     * Returns the descriptor of the tooltip of the shortcut, null when it has none.
     */
    public String getTooltipDescriptorID() {
        return getStrAttribute(ATT_TOOLTIP_DESC_ID);
    }

    /**
     * Returns the text of the shortcut in the given messages: the message of its descriptor id
     * when it has one, its configured text otherwise.
     */
    public String getString(Messages messages) {
        return resolveDescriptor(messages, getDescriptorID(), getDescriptor());
    }

    /**
     * Returns the text of the keyboard shortcut of the item (as "Ctrl+C"), an empty string when
     * it has none.
     */
    public String getKeyShortcutString(Messages messages) {
        String text = resolveDescriptor(messages, getStrAttribute(ATT_KEY_SHORTCUT_DESC_ID), getStrAttribute(ATT_KEY_SHORTCUT));
        return text == null ? "" : text;
    }

    /**
     * Returns the message of a descriptor id, a number meaning "mstrWeb.&lt;number&gt;"; the default
     * text when there is no id or no messages.
     */
    static String resolveDescriptor(Messages messages, String descriptorId, String defaultText) {
        if (messages == null || descriptorId == null || descriptorId.length() == 0) {
            return defaultText;
        }
        String key = HTTPHelper.fixInt(descriptorId, Integer.MIN_VALUE) != Integer.MIN_VALUE ? "mstrWeb." + descriptorId.trim()
                : descriptorId;
        return messages.getString(key);
    }

    public int getType() {
        return getIntAttribute(ATT_TYPE, TYPE_DEFAULT);
    }

    public void setType(int type) {
        setIntAttribute(ATT_TYPE, type);
    }

    public String getOnclick() {
        return getStrAttribute(ATT_ONCLICK);
    }

    public String getImgSrc() {
        return getStrAttribute(ATT_IMG_SRC);
    }

    public String getImgWidth() {
        return getStrAttribute(ATT_IMG_WIDTH);
    }

    public String getImgHeight() {
        return getStrAttribute(ATT_IMG_HEIGHT);
    }

    public String getFeatureId() {
        return getStrAttribute(ATT_FEATURE_ID);
    }

    public String getEnableFeatureId() {
        return getStrAttribute(ATT_ENABLE_FEATURE_ID);
    }

    public void setEnableFeatureId(String featureId) {
        setStrAttribute(ATT_ENABLE_FEATURE_ID, featureId);
    }

    public String getCheckFeatureId() {
        return getStrAttribute(ATT_CHECK_FEATURE_ID);
    }

    /**
     * Returns the feature that decides whether the configured target is used.
     */
    public String getFeatureTarget() {
        return getStrAttribute(ATT_FEATURE_TARGET);
    }

    /**
     * Returns true when the shortcut opens in the application's iframe.
     */
    public boolean isIframe() {
        return "true".equalsIgnoreCase(getStrAttribute(ATT_IFRAME));
    }

    /**
     * Returns true when the shortcut opens its target with window.open.
     */
    public boolean useWindowOpen() {
        return "true".equalsIgnoreCase(getStrAttribute(ATT_WINDOW_OPEN));
    }

    /**
     * Returns true when the page state is appended to the target URL.
     */
    public boolean appendState() {
        return "true".equalsIgnoreCase(getStrAttribute(ATT_APPEND_STATE));
    }

    /**
     * Returns true when the shortcut is configured as selected.
     */
    public boolean isSelected() {
        return "true".equalsIgnoreCase(getStrAttribute(ATT_SELECTED));
    }

    /**
     * Returns the name of the bean the shortcut acts on.
     */
    public String getBaseBean() {
        return getStrAttribute(ATT_BASE_BEAN);
    }

    /**
     * Returns the name of the client-side component (bone) the shortcut acts on.
     */
    public String getBaseBone() {
        return getStrAttribute(ATT_BASE_BONE);
    }

    /** Returns the script deciding on the client whether the item is shown. */
    public String getDhtmlShow() {
        return getStrAttribute(ATT_DHTML_SHOW);
    }

    /** Returns the script deciding on the client whether the item is enabled. */
    public String getDhtmlEnabled() {
        return getStrAttribute(ATT_DHTML_ENABLED);
    }

    /** Returns the script deciding on the client whether the item is checked. */
    public String getDhtmlChecked() {
        return getStrAttribute(ATT_DHTML_CHECKED);
    }

    /** Returns the name of the sub-menu built on the client. */
    public String getDynamicSubMenu() {
        return getStrAttribute(ATT_DYNAMIC_SUBMENU);
    }

    /** Returns the name of the sub-menu with all items built on the client. */
    public String getDynamicAllSubMenu() {
        return getStrAttribute(ATT_DYNAMIC_ALL_SUBMENU);
    }

    public String getScope() {
        return getStrAttribute(ATT_SCOPE);
    }

    /**
     * Returns where a picker places the shortcut.
     */
    public int getLocation() {
        return getIntAttribute(ATT_LOCATION, 0);
    }

    /**
     * Returns the class rendering the shortcut, null for the default one.
     */
    public String getShortCutClassName() {
        return getStrAttribute(ATT_CLASS_NAME);
    }

    /**
     * Returns the object building the items of a context menu, an instance of the configured
     * builder class created on first use; null when none is configured.
     */
    public synchronized Object getBuilder() {
        String className = getStrAttribute(ATT_BUILDER);
        if (builder == null && className != null && className.length() > 0) {
            try {
                builder = ReflectionHelper.newInstance(className);
            } catch (Exception e) {
                throw new WebAppConfigurationRuntimeException("Cannot create the builder " + className + " of shortcut " + getName(), e);
            }
        }
        return builder;
    }

    /**
     * Returns the HTML attributes of the shortcut, empty when it has none.
     */
    public WebAttributeList getAttributeList() {
        return (WebAttributeList) getElement(WebAttributeList.NODE_NAME);
    }

    /**
     * Returns the extended properties of the shortcut, null when it has none.
     */
    public WebBeanPropertyList getExtendedPropertiesList() {
        return (WebBeanPropertyList) getElement(WebBeanPropertyList.NODE_NAME);
    }

    /**
     * Returns the sub-items of the shortcut, null when it has none.
     */
    public ShortcutList getSubitemList() {
        return (ShortcutList) getElement(ShortcutList.NODE_NAME);
    }

    /**
     * @see #getSubitemList()
     */
    public ShortcutList getSubtemList() {
        return getSubitemList();
    }

    public boolean hasSubItems() {
        ShortcutList subItems = getSubitemList();
        return subItems != null && subItems.size() > 0;
    }

    /**
     * Returns all the events of the shortcut.
     */
    public FilteredList getShortcutEvents() {
        return getList(ShortcutEvent.NODE_NAME);
    }

    /**
     * Returns the events raised when the shortcut is selected (<code>selected</code> true) or not;
     * when no event is marked for the selected state, all the events.
     */
    public java.util.List getEvents(boolean selected) {
        FilteredList all = getShortcutEvents();
        java.util.List events = new java.util.ArrayList();
        for (int i = 0; i < all.size(); i++) {
            ShortcutEvent event = (ShortcutEvent) all.get(i);
            if (event.isSelected() == selected) {
                events.add(event);
            }
        }
        if (events.isEmpty() && selected) {
            return getEvents(false);
        }
        return events;
    }

    /**
     * Returns true when the feature of the shortcut is available (or it has none).
     */
    public boolean isShortcutAvailable(WebFeatures features, WebComponent component) {
        return isFeatureAvailable(getFeatureId(), features, component);
    }

    /**
     * Returns true when the enabling feature of the shortcut is available (or it has none).
     */
    public boolean isShortcutEnabled(WebFeatures features, WebComponent component) {
        return isFeatureAvailable(getEnableFeatureId(), features, component);
    }

    /**
     * Returns true when the shortcut has a check feature and it is available.
     */
    public boolean isShortcutChecked(WebFeatures features, WebComponent component) {
        String featureId = getCheckFeatureId();
        return featureId != null && featureId.length() > 0 && isFeatureAvailable(featureId, features, component);
    }

    /**
     * Returns true when the activating feature of the shortcut is available (or it has none).
     */
    public boolean isShortcutActive(WebFeatures features, WebComponent component) {
        return isFeatureAvailable(getStrAttribute(ATT_ACTIVE_FEATURE_ID), features, component);
    }

    /**
     * Returns true when the shortcut has a target and the feature of the target is available (or
     * it has none).
     */
    public boolean isShortcutTargetAvailable(WebFeatures features, WebComponent component) {
        String target = getStrAttribute(ATT_TARGET);
        return target != null && target.length() > 0 && isFeatureAvailable(getFeatureTarget(), features, component);
    }

    /**
     * Returns the window the shortcut opens its target in, null for the current one.
     */
    public String resolveTarget(WebComponent component) {
        return getStrAttribute(ATT_TARGET);
    }

    /**
     * A feature is available through the component when there is one, else through the features.
     */
    static boolean isFeatureAvailable(String featureId, WebFeatures features, WebComponent component) {
        if (featureId == null || featureId.length() == 0) {
            return true;
        }
        if (component != null) {
            return component.isFeatureAvailable(featureId);
        }
        return features == null || features.isFeatureAvailable(featureId);
    }

    /**
     * Returns the URL of the shortcut: its configured URL, or the URL of its events on the given
     * root component.
     */
    public String getTargetUrl(WebComponent root, boolean selected, WebFeatures features) {
        return getTargetUrl(root, selected, false, features);
    }

    /**
     * Returns the URL of the shortcut: its configured URL, or the URL of its events (those of the
     * selected state when <code>selected</code>) on the given root component, the target the
     * root's page.
     *
     * @param root The root component raising the events.
     * @param selected True for the events of the selected state.
     * @param nonHTML True when the page is not HTML output.
     * @param features The features of the application, unused when the root decides.
     */
    public String getTargetUrl(WebComponent root, boolean selected, boolean nonHTML, WebFeatures features) {
        String url = getStrAttribute(ATT_URL);
        if (url != null && url.length() > 0) {
            return url;
        }
        return buildEventUrl(root, selected, URL_FLAGS);
    }

    /**
     * Returns the query parameters of the events of the shortcut, without the target.
     */
    public String getTargetUrlParameters(WebComponent root, boolean selected, boolean nonHTML, WebFeatures features) {
        String url = getStrAttribute(ATT_URL);
        if (url != null && url.length() > 0) {
            int question = url.indexOf('?');
            return question < 0 ? "" : url.substring(question + 1);
        }
        return buildEventUrl(root, selected, URL_PARAMETER_FLAGS);
    }

    private String buildEventUrl(WebComponent root, boolean selected, int flags) {
        if (root == null) {
            return null;
        }
        ParameterBuilder builder = new DefaultURIBuilderImpl();
        java.util.List events = getEvents(selected);
        for (int i = 0; i < events.size(); i++) {
            ShortcutEvent event = (ShortcutEvent) events.get(i);
            WebEvent webEvent = root.getWebEvent(HTTPHelper.fixInt(HTTPHelper.getEnumerationValue(event.getEventId()), 0), true);
            if (webEvent == null) {
                continue;
            }
            FilteredList arguments = event.getEventArgumentList();
            for (int j = 0; j < arguments.size(); j++) {
                ShortcutArgument argument = (ShortcutArgument) arguments.get(j);
                webEvent.setArgumentValue(HTTPHelper.fixInt(HTTPHelper.getEnumerationValue(argument.getName()), 0),
                        argument.resolveValue());
            }
            builder.addEventInfo(webEvent, flags, 0);
        }
        return builder.toString();
    }
}
