package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElement;

import org.w3c.dom.Node;

/**
 * Simple data class for one &lt;browser-setting> element in the configuration file.
 * @see BrowserSettingDefinitionList
 */
public class BrowserSettingDefinition extends AbstractConfigurationElement
{
	// Constants
	public static final String ATT_NAME = "name";
	public static final String ATT_DESC = "desc";
	public static final String ATT_VALUE = "value";
	public static final String NODE_BROWSER_SETTING_DEFINITION = "browser-setting";


    // Constructor
	public BrowserSettingDefinition()
	{
		this.setNodeName(NODE_BROWSER_SETTING_DEFINITION);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.utils.config.AbstractConfigurationElement#getKeyAttribute()
	 */
	protected String getKeyAttribute() { return ATT_NAME; }

	/**
	 * Constructor that loads object attributes from the XML node specified.
	 *
	 * @see com.ralrerix.utils.config.AbstractConfigurationElement#initFromXML(Node)
	 *
	 * @param xmlNode Node from an XML document.  The node should be:
	 *
	 * &lt;browser-setting name="" desc="" value="" />
	 *
	 * Note that the description is optional.
	 */
	public BrowserSettingDefinition(Node xmlNode)
	{
		this();
		this.initFromXML(xmlNode);
	}

	/**
	 * Constructor that sets the name and value.
	 *
	 * @param name The name of the setting.
	 * @param value The value for the setting.
	 */
	public BrowserSettingDefinition(String name, String value)
	{
		// Null arguments leave the attribute unset instead of storing null. This constructor does
		// not set the node name, unlike the other two.
		if (name != null)
		{
			this.setStrAttribute(ATT_NAME, name);
		}

		if (value != null)
		{
			this.setStrAttribute(ATT_VALUE, value);
		}
	}

	/** Get name of the setting */
	public String getName() { return this.getStrAttribute(ATT_NAME); }

	/** Set name of the setting */
	public void setName(String name) { this.setStrAttribute(ATT_NAME, name); }

	/**
	 * Get the value of the setting.
	 * @return String for the value.
	 */
	public String getValue() { return this.getStrAttribute(ATT_VALUE); }

	/**
	 * Set the value of the setting.
	 * @param value String for the new value.
	 */
	public void setValue(String value) { this.setStrAttribute(ATT_VALUE, value); }

	/**
	 * Get the optional description.
	 * @return The setting description if there is one.
	 */
	public String getDescription()
	{
		return this.getStrAttribute(ATT_DESC);
	}

	/**
	 * Set the optional description for the setting.
	 * @param description New setting description.
	 */
	public void setDescription(String description)
	{
		this.setStrAttribute(ATT_DESC, description);
	}
}
