package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;
import com.ralrerix.utils.log.Level;

import org.w3c.dom.Node;

/**
 * Used to contain information describing a RalreRix I-Server security context.<p>
 *
 * To load this with default values you can use {@link #ContextInfo(Node)} passing
 * in the node from your XML configuration file or simply create
 * the ContextInfo object and call {@link #initFromXML}( node ).<p>
 *
 */
public class ContextInfo extends AbstractConfigurationElementList {
	//---------------------------------------------------
	// Constants
	//---------------------------------------------------

	/** The readable name for this element */
	public static final String NODE_CONTEXT = "context";

	//---------------------------------------------------
	// Constants for XML attributes / element names
	//---------------------------------------------------

	/** the id of the Context */
	public static final String ATT_ID = "id";

	/** the desc of the Context */
	public static final String ATT_DESC = "desc";

	//---------------------------------------------------
	// Methods
	//---------------------------------------------------

	/** The Logger identifier to use for this class */
	private static final String CLASS_NAME = "com.ralrerix.web.app.ContextInfo";

	/**
	 * Constructs an empty ContextInfo object but sets up the
	 * internal XML naming convention.
	 */
	public ContextInfo() {
		//Now  register our element and its associated bean class
		setNodeName(NODE_CONTEXT);
		// Each "project" child element becomes a ProjectInfo entry in this list, and
		// getDefaultProject relies on that when it casts every entry to ProjectInfo.
		registerElementInList("project", ProjectInfo.class);
	}


	/*
	 * Return the attribute name to be used to as the unique key
	 */
	protected String getKeyAttribute() {
		// Entries of this context are keyed by their "id" attribute, so two contexts with the same
		// id share one key.
		return ATT_ID;
	}

	/**
	 * Constructor that initializes this context based on the XML node provided
	 *
	 * Set nodeName to expected node name and
	 * register child nodes.
	 *
	 */
	public ContextInfo( Node xmlNode ) {
		// this() must run first so the node name and the "project" registration are in place
		// before initFromXML reads the children.
		this();
		initFromXML( xmlNode );
	}

	/** Gets the ID of the Security Context */
	public int getID(){
		// The id is stored as an attribute and read back as an int; getKey returns this same
		// value.
		return getIntAttribute(ATT_ID);
	}

	/** Sets the ID of the Security Context */
	public void setID( int id ) {
		setIntAttribute(ATT_ID,id);
	}

	/**
	 * Returns the first project, in list order, whose isDefault() is true. If none is marked
	 * default or the list is empty, it returns null, so callers must handle null. If several are
	 * marked default, only the first one counts.
	 */
	public ProjectInfo getDefaultProject() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDefaultProject");
		}

		ProjectInfo projectInfo = null;
		ProjectInfo testProjectInfo;

		for (int i=0; i < size(); i++){
			testProjectInfo = (ProjectInfo)get(i);

			if (testProjectInfo.isDefault()) {
				projectInfo = testProjectInfo;
				break;
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDefaultProject", projectInfo);
		}

		return projectInfo;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.utils.config.AbstractConfigurationElementList#getKey()
	 */
	@Override
	public Object getKey() {
		// The int id is autoboxed to an Integer, so lookups by key must use an Integer rather than
		// the String form of the id.
		return getID();
	}

	/** Gets the Description of the Security Context */
	public String getDescription() {
		return getStrAttribute(ATT_DESC);
	}

	/** Sets the Description of the Security Context */
	public void setDescription( String desc ) {
		setStrAttribute(ATT_DESC,desc);
	}
}
//end class ContextInfo
