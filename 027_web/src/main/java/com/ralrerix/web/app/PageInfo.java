package com.ralrerix.web.app;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppBeanFactory;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.WebComponent;

import org.w3c.dom.Node;

/**
 * A page of the application, the &lt;page&gt; element of the page configuration (pageConfig.xml):
 *
 * <pre>
 * &lt;page name="folder" login-required="true" page-class="..." track="true" ...&gt;
 *     &lt;web-beans&gt;&lt;web-bean name="fb" sys-bean="FolderBean"&gt;...&lt;/web-bean&gt;&lt;/web-beans&gt;
 *     &lt;templates&gt;&lt;template status="..." file-name="/jsp/page.jsp"/&gt;&lt;/templates&gt;
 *     &lt;javascripts&gt;&lt;javascript name="..." event="onload" javascript-code="..."/&gt;&lt;/javascripts&gt;
 *     &lt;addons&gt;&lt;addon name="..."/&gt;&lt;/addons&gt;
 *     &lt;event-map id="..." map-id="..." target="..."/&gt;
 * &lt;/page&gt;
 * </pre>
 *
 * A page with a <code>prototype</code> attribute takes the attributes it leaves out from the page
 * of that name. {@link #getPageInstance} builds the page component with its beans.
 */
public class PageInfo extends AbstractConfigurationElement {

    private static final String CLASS_NAME = "com.ralrerix.web.app.PageInfo";

    public static final String NODE_PAGE = "page";

    public static final String ATT_NAME = "name";
    public static final String ATT_DESC = "desc";
    public static final String ATT_DESCRIPTOR_ID = "descriptor-id";
    public static final String ATT_LOGIN_REQUIRED = "login-required";
    public static final String ATT_PERSISTABLE = "persist-mode";
    public static final String ATT_TRACK = "track";
    public static final String ATT_PROMPT = "prompt";
    public static final String ATT_ALLOW_CANCEL = "allow-cancel";
    public static final String ATT_CACHE_CONTROL = "cache-control";
    public static final String ATT_TITLE_BEAN = "title-bean";
    public static final String ATT_FEATURE_ID = "feature-id";
    public static final String ATT_USE_RESOURCE_MANAGER = "use-resource-manager";
    public static final String ATT_BINARY_DISPLAY_BEAN = "binary-display-bean";
    public static final String ATT_PAGE_CLASS = "page-class";
    public static final String ATT_HELP_TOPIC = "help-topic";
    public static final String ATT_SHOW_RECOVER_LINK = "show-recover-link";

    public PageInfo() {
        super();
        setNodeName(NODE_PAGE);
        registerElement(WebBeanInfoList.NODE_NAME, WebBeanInfoList.class, true);
        registerElement(TemplateInfoList.NODE_NAME, TemplateInfoList.class, true);
        registerElement(JavaScriptInfoList.NODE_NAME, JavaScriptInfoList.class, true);
        registerElement(AddonInfoList.NODE_NAME, AddonInfoList.class, true);
        registerElementList(EventMap.NODE_EVENT, EventMap.class);
    }

    public PageInfo(Node node) {
        this();
        initFromXML(node);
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

    public String getDescription() {
        return getStrAttribute(ATT_DESC);
    }

    public String getDescriptorID() {
        return getStrAttribute(ATT_DESCRIPTOR_ID);
    }

    public void setDescriptorID(String descriptorId) {
        setStrAttribute(ATT_DESCRIPTOR_ID, descriptorId);
    }

    /**
     * @return whether the page needs a server session; true unless the page says
     *         <code>login-required="false"</code>
     */
    public boolean isLoginRequired() {
        return getAttribute(ATT_LOGIN_REQUIRED) == null || getBoolAttribute(ATT_LOGIN_REQUIRED);
    }

    public void setIsLoginRequired(boolean loginRequired) {
        setBoolAttribute(ATT_LOGIN_REQUIRED, loginRequired);
    }

    /**
     * @return whether the page's state is kept between requests (not for
     *         <code>persist-mode="false"</code>)
     */
    public boolean isPersistable() {
        return getAttribute(ATT_PERSISTABLE) == null || getBoolAttribute(ATT_PERSISTABLE);
    }

    public boolean isTrack() {
        return getBoolAttribute(ATT_TRACK);
    }

    public boolean isPrompt() {
        return getBoolAttribute(ATT_PROMPT);
    }

    public boolean getAllowCancel() {
        return getBoolAttribute(ATT_ALLOW_CANCEL);
    }

    /**
     * Whether the page shows the link to recover the session; false when the page configuration
     * does not set the show-recover-link attribute.
     */
    public boolean getShowRecoverLink() {
        return getBoolAttribute(ATT_SHOW_RECOVER_LINK);
    }

    public String getCacheControl() {
        return getStrAttribute(ATT_CACHE_CONTROL);
    }

    public String getTitleBean() {
        return getStrAttribute(ATT_TITLE_BEAN);
    }

    public String getFeatureId() {
        return getStrAttribute(ATT_FEATURE_ID);
    }

    public String getUseResourceManager() {
        return getStrAttribute(ATT_USE_RESOURCE_MANAGER);
    }

    public String getBinaryDisplayBean() {
        return getStrAttribute(ATT_BINARY_DISPLAY_BEAN);
    }

    /**
     * @return The help topic of the page
     */
    public String getHelpTopic() {
        return getStrAttribute(ATT_HELP_TOPIC);
    }

    public WebBeanInfoList getWebBeanInfoList() {
        return (WebBeanInfoList) getElement(WebBeanInfoList.NODE_NAME);
    }

    public TemplateInfoList getTemplateInfoList() {
        return (TemplateInfoList) getElement(TemplateInfoList.NODE_NAME);
    }

    public JavaScriptInfoList getJavaScripts() {
        return (JavaScriptInfoList) getElement(JavaScriptInfoList.NODE_NAME);
    }

    public AddonInfoList getAddOns() {
        return (AddonInfoList) getElement(AddonInfoList.NODE_NAME);
    }

    /**
     * @return the &lt;event-map&gt; children of the page, in order
     */
    public FilteredList getEventMapList() {
        return getList(EventMap.NODE_EVENT);
    }

    /**
     * @return whether the other page is this one, or one of the two is built on the other
     *         (through the prototype chain)
     */
    public boolean isRelatedToPage(PageInfo other) {
        if (other == null) {
            return false;
        }
        return isBuiltOn(this, other) || isBuiltOn(other, this);
    }

    private static boolean isBuiltOn(PageInfo page, PageInfo base) {
        for (AbstractConfigurationElement p = page; p != null; p = p.getPrototype()) {
            if (p == base || (p instanceof PageInfo && StringUtils.isNotEmpty(((PageInfo) p).getName())
                    && ((PageInfo) p).getName().equals(base.getName()))) {
                return true;
            }
        }
        return false;
    }

    public Object getPageInstance(AppContext appContext) throws WebAppException {
        return getPageInstance(appContext, null);
    }

    /**
     * Builds the page component: an instance of the <code>page-class</code> (the plain page
     * component when there is none), named after the page, with this page info and, as children,
     * the beans of the &lt;web-beans&gt; list.
     *
     * @param initContext components already built for the request, reused by name; may be null
     */
    public Object getPageInstance(AppContext appContext, ComponentInitializationContext initContext) throws WebAppException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getPageInstance", getName());
        }
        PageComponent page;
        String pageClass = getStrAttribute(ATT_PAGE_CLASS);
        try {
            if (StringUtils.isNotEmpty(pageClass)) {
                java.lang.reflect.Constructor constructor = Class.forName(pageClass).getDeclaredConstructor();
                constructor.setAccessible(true);
                page = (PageComponent) constructor.newInstance();
            } else {
                page = AppBeanFactory.getInstance().newPageBean();
            }
        } catch (ReflectiveOperationException e) {
            throw new WebAppException(e);
        } catch (ClassCastException e) {
            throw new WebAppException(e);
        }
        page.setName(getName());
        page.setBeanContext(appContext, true);
        page.setPageInfo(this);
        WebBeanInfoList beans = getWebBeanInfoList();
        for (int i = 0; beans != null && i < beans.size(); i++) {
            WebBeanInfo beanInfo = (WebBeanInfo) beans.get(i);
            WebComponent bean = beanInfo.getBeanInstance(appContext, initContext);
            page.addChild(beanInfo.getName(), bean);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getPageInstance", page);
        }
        return page;
    }
}
