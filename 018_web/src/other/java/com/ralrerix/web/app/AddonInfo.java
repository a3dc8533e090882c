/*
 * Represents one addon configuration element. Its name attribute holds a class name and its
 * "properties" child lists bean properties. getAddOnInstance creates that class by reflection.
 * Then, for each property whose context value is non-null, it looks up the matching method and
 * invokes it on the new instance. The element's merge key is the XMLmerge_id attribute when that
 * is set, otherwise the name.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.addons.AppAddOns;
import com.ralrerix.web.app.beans.AppContext;

import java.lang.reflect.Method;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AddonInfo extends AbstractConfigurationElement
{
    // logger
    private static final String CLASS_NAME = "com.ralrerix.web.app.AddonInfo";

    public static final String NODE_ADDON = "addon";

    public static final String ATT_NAME = "name";

    public static final String ATT_ID = "XMLmerge_id";

    public AddonInfo() {
        super();

        this.setNodeName(NODE_ADDON);

        registerElement("properties", WebBeanPropertyList.class);
    }

    /**
     * Runs the no-arg setup first, so the node name and the "properties" element type are in place
     * before the node is read.
     */
    public AddonInfo(Node node) {
        this();
        this.initFromXML(node);
    }

    public AddonInfo(String name) {
        this();

        setStrAttribute(ATT_NAME, name);
    }

    public String getName()
    {
        String name = getStrAttribute(ATT_NAME);
        // Each read also registers the name with ReflectionHelper as an allowed class name.
        // getAddOnInstance reads the name through this method before calling
        // ReflectionHelper.newInstance.
        ReflectionHelper.addAllowedClassName(name);
        return name;
    }

    public void setName(String name)
    {
        setStrAttribute(ATT_NAME, name);
    }

    public String getXmlMergeId()
    {
        return getStrAttribute(ATT_ID);
    }

    public void setXmlMergeId(String id)
    {
        setStrAttribute(ATT_ID, id);
    }

    public WebBeanPropertyList getPropertyList()
    {
        return (WebBeanPropertyList)getElement("properties");
    }

    public AppAddOns getAddOnInstance(AppContext context) throws WebAppException
    {
        try {
            String className = this.getName();
            // The created object must implement AppAddOns, or this cast fails.
            AppAddOns addon = (AppAddOns) ReflectionHelper.newInstance(className);
            setAddonProperties(addon, context);

            return addon;
        }
        catch (ClassNotFoundException cnfe) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getAddOnInstance", "EXCEPTION", cnfe);
            throw new WebAppException("Could not instatiate addon '" + this.getName() + "'. The class was not found. Please make sure the package and class name are correct.", cnfe);
        }
    }

    protected String getKeyAttribute()
    {
        return null;
    }

    @Override
    public Object getKey()
    {
        // Example: XMLmerge_id "a1" with name "x.Y" gives key "a1"; an empty or missing id gives
        // "x.Y".
        if (StringUtils.isNotEmpty(getStrAttribute(ATT_ID)))
            return getStrAttribute(ATT_ID);
        else
            return getStrAttribute(ATT_NAME);
    }

    public void setKey(Element element)
    {
        // Writes the same attribute that getKey chose, so the id wins over the name here too.
        if (StringUtils.isNotEmpty(getXmlMergeId()))
            element.setAttribute(ATT_ID, this.getXmlMergeId());
        else
            element.setAttribute(ATT_NAME, this.getName());
    }

    protected boolean isKeyAttribute(String attrName)
    {
        return ATT_ID.equals(attrName) || ATT_NAME.equals(attrName);
    }

    private void setAddonProperties(AppAddOns addon, AppContext context)
    {
        for (int i = 0; i < getPropertyList().size(); i++)
        {
            WebBeanProperty prop = (WebBeanProperty) getPropertyList().get(i);
            try
            {
                // Properties whose context value is null are skipped, and the addon keeps whatever
                // it had for them.
                if (prop.getContextValue(context) != null)
                {
                    Method method = prop.getMethod(addon.getClass());
                    Object[] arguments = prop.getArguments(context);
                    method.invoke(addon, arguments);
                }
            }
            catch (Exception exc)
            {
                // The first failing property aborts the loop, so later properties are not applied
                // and no instance is returned.
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "setAddonProperties",
                        "Error setting property '" + prop.getName() + "' to add-on '" + getName() + "'.", exc);
                throw new WebAppRuntimeException(
                        "Error setting property '" + prop.getName() + "' to add-on '" + getName() + "'.", exc);
            }
        }
    }
}
