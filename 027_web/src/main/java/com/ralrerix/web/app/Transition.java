package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.ConfigurationElement;

import org.w3c.dom.Node;

/**
 * <code>Transition</code> represents an applied Transition as a &lt;transition&gt; element in its container &lt;transitions&gt; element.
 *
 */
public class Transition extends AbstractConfigurationElement implements ConfigurationElement {
    public static final String NODE_TRANSITION = "transition";
    
    protected static final String ATT_ID = "id";
    protected static final String ATT_TITLE = "title";
    protected static final String ATT_TITLE_ID = "titleId";
    protected static final String ATT_SCOPE = "scope";
    protected static final String ATT_DEFAULT_SPEED = "defaultSpeed";
    
    /**
     * Initializes a newly created <i>Transition</i> object.
     */
    public Transition() { 
    	// Sets the node name so that serialising the element writes a transition tag.
    	super();
    	setNodeName(NODE_TRANSITION);
    }
    
    /**
     * Unlike the no-argument constructor, this one does not call this(), so setNodeName is not run
     * before initFromXML.
     */
    public Transition(Node node) {
        // Get the node from the document
    	initFromXML(node);
    }
    
    /**
     * Transitions are keyed by id, and Transitions.getTransition(String) looks them up by this
     * value.
     */
    protected String getKeyAttribute() {
        return ATT_ID;
    }

	/**
	 * @return the defaultSpeed
	 */
	public int get_defaultSpeed() {
		// Keeps the value stored under the defaultSpeed attribute; set_defaultSpeed writes it
		// under the same key.
		return getIntAttribute(ATT_DEFAULT_SPEED);
	}

	/**
	 * @param speed the defaultSpeed to set
	 */
	public void set_defaultSpeed(int speed) {
		setIntAttribute(ATT_DEFAULT_SPEED, speed);
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return getStrAttribute(ATT_ID);
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		setStrAttribute(ATT_ID, id);
	}

	/**
	 * @return the scope
	 */
	public String getScope() {
		return getStrAttribute(ATT_SCOPE);
	}

	/**
	 * @param scope the scope to set
	 */
	public void setScope(String scope) {
		setStrAttribute(ATT_SCOPE, scope);
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return getStrAttribute(ATT_TITLE);
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		setStrAttribute(ATT_TITLE, title);
	}

	/**
	 * @return the titleId
	 */
	public String getTitleId() {
		return getStrAttribute(ATT_TITLE_ID);
	}

	/**
	 * @param titleId the titleId to set
	 */
	public void setTitleId(String titleId) {
		setStrAttribute(ATT_TITLE_ID, titleId);
	}
}
