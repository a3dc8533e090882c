package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElement;

import org.w3c.dom.Node;

/**
 * Configuration element for one "context-menu" node, keyed by its "name" attribute. It holds an
 * optional "properties" child.
 */
public class ContextMenuInfo extends AbstractConfigurationElement {
	//---------------------------------------------------
	// Constants
	//---------------------------------------------------
	/** The Logger identifier to use for this class */
	private static final String CLASS_NAME = "com.ralrerix.web.app.ContextMenuInfo";

	/** The readable name for this element */
	public static final String NODE_CONTEXT_MENU = "context-menu";

	/** the name of the context-menu */
	public static final String ATT_NAME = "name";

	/** the menu model of the context-menu */
	public static final String ATT_MENU_MODEL = "model";

	/** the separator for multiple layout names */
	public static final String LAYOUT_SEPARATOR = ",";

	/** the layout names for the context-menu, multiple layout names separated by {@link #LAYOUT_SEPARATOR} */
	public static final String ATT_MENU_LAYOUTS = "layouts";


	//---------------------------------------------------
	// Methods
	//---------------------------------------------------

	/**
	 * Constructs an empty ContextMenuInfo object but sets up the
	 * internal XML naming convention.
	 */
	public ContextMenuInfo() {
		//Now  register our element and its associated bean class
		setNodeName(NODE_CONTEXT_MENU);
		// Only one "properties" child is registered, as a single element rather than a list.
		registerElement("properties", WebBeanPropertyList.class);
	}

	/**
	 * Constructor that initializes this menu based on the XML node provided
	 *
	 * Set nodeName to expected node name and
	 * register child nodes.
	 *
	 */
	public ContextMenuInfo( Node xmlNode ) {
		// this() must run first so the node name and child registration exist before the XML is
		// read.
		this();
		initFromXML( xmlNode );
	}

	/**
	 * Constructor
	 * @param name The unique name of the Context Menu
	 */
	public ContextMenuInfo( String name ) {
		// Only the name is set here; the model and layouts stay unset until they are read from
		// XML.
		this();
		setStrAttribute( ATT_NAME, name );
	}

	/**
	 * Returns the unique name of the ContextMenu
	 */
	public String getName(){
		return getStrAttribute( ATT_NAME );
	}

	/**
	 * Returns the menu model of the ContextMenuInfo
	 * */
	public String getMenuModel() {
		return getStrAttribute( ATT_MENU_MODEL );
	}

	/**
	 * Returns the raw attribute, for example "a,b". It is not split on LAYOUT_SEPARATOR here, and
	 * it can be null when the attribute is absent.
	 */
	public String getMenuLayouts() {
		return getStrAttribute( ATT_MENU_LAYOUTS );
	}

	/*
	 * Return the attribute name to be used to as the unique key
	 */
	protected String getKeyAttribute() {
		// The menu name is the unique key, so two menus with the same name collide.
		return ATT_NAME;
	}

}
//end class ContextMenuInfo
