package com.ralrerix.web.app;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.WebComponent;

import org.w3c.dom.Node;

/**
 * A bean of a page, the &lt;web-bean&gt; element of the page configuration:
 * <code>&lt;web-bean name="fb" sys-bean="FolderBean" bean-class="..."&gt;</code>, with its
 * &lt;styles&gt; and its own child beans in a nested &lt;web-beans&gt;. The bean is made from the
 * <code>bean-class</code> when there is one, else by the bean factory from the system bean name.
 */
public class WebBeanInfo extends AbstractConfigurationElement {

    public static final String NODE_NAME = "web-bean";

    public static final String ATT_NAME = "name";
    public static final String ATT_SYS_BEAN = "sys-bean";
    public static final String ATT_BEAN_CLASS = "bean-class";

    public WebBeanInfo() {
        super();
        setNodeName(NODE_NAME);
        registerElement(WebBeanStyleList.NODE_NAME, WebBeanStyleList.class, true);
        registerElement(WebBeanInfoList.NODE_NAME, WebBeanInfoList.class, true);
    }

    public WebBeanInfo(String name) {
        this();
        setName(name);
    }

    public WebBeanInfo(Node node) {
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

    public String getSysBeanName() {
        return getStrAttribute(ATT_SYS_BEAN);
    }

    public void setSysBeanName(String sysBeanName) {
        setStrAttribute(ATT_SYS_BEAN, sysBeanName);
    }

    public String getBeanClass() {
        return getStrAttribute(ATT_BEAN_CLASS);
    }

    public void setBeanClass(String beanClass) {
        setStrAttribute(ATT_BEAN_CLASS, beanClass);
    }

    public WebBeanStyleList getBeanStyleList() {
        return (WebBeanStyleList) getElement(WebBeanStyleList.NODE_NAME);
    }

    /**
     * @return the beans declared inside this one
     */
    public WebBeanInfoList getChildrenBeans() {
        return (WebBeanInfoList) getElement(WebBeanInfoList.NODE_NAME);
    }

    /**
     * Makes the bean, named and with the application context, with its child beans added.
     *
     * @param initContext components already built for the request; the one kept under this bean's
     *            name is used instead of a new bean. May be null.
     */
    public WebComponent getBeanInstance(AppContext appContext, ComponentInitializationContext initContext) throws WebAppException {
        if (initContext != null && initContext.containsComponent(getName(), null)) {
            return initContext.getComponent(getName(), null);
        }
        WebComponent bean;
        try {
            if (StringUtils.isNotEmpty(getBeanClass())) {
                java.lang.reflect.Constructor constructor = Class.forName(getBeanClass()).getDeclaredConstructor();
                constructor.setAccessible(true);
                bean = (WebComponent) constructor.newInstance();
            } else {
                bean = BeanFactory.getInstance().newBean(getSysBeanName());
            }
        } catch (ReflectiveOperationException e) {
            throw new WebAppException(e);
        } catch (RuntimeException e) {
            throw new WebAppException("Can't create the bean '" + getName() + "'", e);
        }
        bean.setName(getName());
        bean.setBeanContext(appContext, true);
        WebBeanInfoList children = getChildrenBeans();
        for (int i = 0; children != null && i < children.size(); i++) {
            WebBeanInfo child = (WebBeanInfo) children.get(i);
            bean.addChild(child.getName(), child.getBeanInstance(appContext, initContext));
        }
        return bean;
    }
}
