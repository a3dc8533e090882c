/*
 * Holds one add-on entry of the configuration, read from or written to XML through the base
 * configuration element: the add-on's class name, an optional merge id and a nested list of
 * properties. getAddOnInstance creates the named class by reflection. It then invokes each
 * property's setter on the new object whenever that property has a non-null context value. When
 * the merge id is non-empty it takes precedence over the name as the element's key, both when the
 * key is read and when it is written back to an XML element.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.addons.AppAddOns;
import com.ralrerix.web.app.beans.AppContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The data class for the &lt;addon> element of the configuration file. <BR>
 * This class handles the &lt;addon> tag: <BR>
 * &lt;addon name="[required|string]" [ XMLmerge_id="[optional|string]" ]>
 * .. &lt;properties><BR>
 *
 */

public class AddonInfo extends AbstractConfigurationElement {
    private static final String CLASS_NAME = AddonInfo.class.getName();

    public static final String NODE_ADDON = "addon";
    public static final String ATT_NAME = "name";
    public static final String ATT_ID = "XMLmerge_id";

    /**
     * Registers "properties" as a nested WebBeanPropertyList element. The other constructors call
     * this one first, so parsing and getPropertyList find that registration.
     */
    public AddonInfo() {
        setNodeName(NODE_ADDON);
        registerElement("properties", WebBeanPropertyList.class);
    }

    /**
     * Calls this() before initFromXML so the properties element is registered before the node is
     * read.
     */
    public AddonInfo(Node node) {
        this();
        this.initFromXML(node);
    }

    public AddonInfo(String name) {
        this();
        this.setStrAttribute(ATT_NAME, name);
    }

    public String getName() {
        return getStrAttribute(ATT_NAME);
    }

    public void setName(String name) {
        setStrAttribute(ATT_NAME, name);
    }

    public String getXmlMergeId() {
        return getStrAttribute(ATT_ID);
    }

    public void setXmlMergeId(String mergeId) {
        setStrAttribute(ATT_ID, mergeId);
    }

    public WebBeanPropertyList getPropertyList() {
        return (WebBeanPropertyList) getElement("properties");
    }

    /**
     * Returns a new instance of the add-on class with its properties set.
     *
     * @return AppAddOns instance
     * @throws WebAppException Web Application related exception.
     */
    public AppAddOns getAddOnInstance(AppContext appContext) throws WebAppException {
        // Only ClassNotFoundException is wrapped in a WebAppException here. A failure while
        // setting properties leaves this method as a WebAppRuntimeException instead.
        try {
            // Get an instance of the add-on
            AppAddOns addOn = (AppAddOns) ReflectionHelper.newInstance(getName());

            // Set the properties
            setAddonProperties(addOn, appContext);

            return addOn;
        } catch (ClassNotFoundException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getAddOnInstance", "EXCEPTION", e);
            throw new WebAppException(
                "Could not instatiate addon '"
                    + this.getName()
                    + "'. "
                    + "The class was not found. Please make sure the package and class name are correct.",
                e);
        }
    }

    /* (non-Javadoc)
     * @see com.ralrerix.utils.config.AbstractConfigurationElement#getKeyAttribute()
     */
    protected String getKeyAttribute() {
        // There is no single fixed key attribute: getKey, setKey and isKeyAttribute below choose
        // between the merge id and the name.
        return null;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.utils.config.AbstractConfigurationElement#getKey()
     */
    @Override
    public Object getKey() {
        // Example: XMLmerge_id="x1" with name="MyAddOn" gives the key "x1". With an empty or
        // missing merge id the key is "MyAddOn".
        if (StringUtils.isNotEmpty(getStrAttribute(ATT_ID))) {
            return getStrAttribute(ATT_ID);
        } else {
            return getStrAttribute(ATT_NAME);
        }
    }

    /* (non-Javadoc)
     * @see com.ralrerix.utils.config.AbstractConfigurationElement#setKey(org.w3c.dom.Element)
     */
    public void setKey(Element elem) {
        // Writes exactly one key attribute, chosen by the same rule as getKey, so a key written
        // out matches the key read back.
        if (StringUtils.isNotEmpty(this.getXmlMergeId())) {
            elem.setAttribute(ATT_ID, this.getXmlMergeId());
        } else {
            elem.setAttribute(ATT_NAME, this.getName());
        }
    }

    /* (non-Javadoc)
     * @see com.ralrerix.utils.config.AbstractConfigurationElement#isKeyAttribute(java.lang.String)
     */
    protected boolean isKeyAttribute(String name) {
        // Both attributes count as key attributes, whichever of them is in use for this element.
        return (ATT_ID.equals(name) || ATT_NAME.equals(name));
    }

    /**
     * Uses Java reflection to call the methods of the add-on class to set the properties.
     *
     * @param addOn The {@link AppAddOns} instance to preload.
     */
    private void setAddonProperties(AppAddOns addOn, AppContext appContext) {
        // Properties are applied in list order. The first property whose setter call fails stops
        // the loop, and the remaining properties are not applied.
        for (int i = 0; i < getPropertyList().size(); i++) {
            WebBeanProperty pt = (WebBeanProperty) this.getPropertyList().get(i);

            try {
                // A property whose context value is null is skipped, so its setter is never called
                // on the add-on.
                if (pt.getContextValue(appContext) != null) {
                    pt
                        .getMethod(addOn.getClass())
                        .invoke(addOn, pt.getArguments(appContext));
                }
            } catch (Exception ex) {
                // The error is both logged and rethrown unchecked with the cause attached, so
                // callers of getAddOnInstance receive it as a WebAppRuntimeException.
                Log.logger.logp(
                    Level.SEVERE,
                    CLASS_NAME,
                    "setAddonProperties",
                    "Error setting property '" + pt.getName() + "' to add-on '" + this.getName() + "'.",
                    ex);
                throw new WebAppRuntimeException(
                    "Error setting property '" + pt.getName() + "' to add-on '" + this.getName() + "'.",
                    ex);
            }
        }
    }
}
