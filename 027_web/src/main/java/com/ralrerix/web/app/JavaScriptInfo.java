/*
 * Holds one <javascript> configuration node as string attributes kept by the base configuration
 * element, with the name attribute as its key. Every constructor first runs the no-argument one,
 * which sets the node name. The other two then either read attributes from an XML node or set only
 * the name. Each getter and setter pair reads or writes the attribute named by one of the
 * constants below.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElement;

import org.w3c.dom.Node;

/**
 * Configuration element describing a &lt;javascript&gt; node: its name, event,
 * JavaScript code, base bean and feature id.
 */

public class JavaScriptInfo extends AbstractConfigurationElement {
	
    /**
     * These names are used both as the XML node and attribute names and as the keys for the
     * getters and setters below.
     */
    public static final String NODE_JAVASCRIPT = "javascript";
    public static final String ATT_NAME = "name";
    public static final String ATT_EVENT = "event";
    public static final String ATT_JAVASCRIPT_CODE = "javascript-code";
    public static final String ATT_BASE_BEAN = "base-bean";
    public static final String ATT_FEATURE = "feature-id";
    
    /**
     * Constructor. Creates an empty &lt;javascript&gt; element.
     **/
	public JavaScriptInfo() {
		this.setNodeName(NODE_JAVASCRIPT);
	}
	
	/**
	 * The name attribute is reported as this element's key attribute.
	 */
	protected String getKeyAttribute() {
        return ATT_NAME;
    }
	
	/**
	 * Name, event, code and feature default to an empty string; base-bean gets no default here.
	 */
	protected void initDefaultAttributes() {
		setStrAttribute(ATT_NAME, "");
		setStrAttribute(ATT_EVENT, "");
		setStrAttribute(ATT_JAVASCRIPT_CODE, "");
		setStrAttribute(ATT_FEATURE, "");
	}

    /**
     * Constructor that uses a &lt;javascript&gt; node.
     * 
     * @param aRootElement
     *            the root (the node &lt;javascript&gt;) element that provides
     *            information at creation.
     */
    public JavaScriptInfo(Node aRootElement) {
    	
    	this();
    	
        // Attributes are read from the node only after the no-argument constructor has set the
        // node name.
        initFromXML(aRootElement);
        
    }

    public JavaScriptInfo(String name)
    {
    	this();
    	
        setStrAttribute(ATT_NAME, name);
    }

    public String getName() {
        return getStrAttribute(ATT_NAME);
    }
    
    public void setName(String name) {
        setStrAttribute(ATT_NAME, name);
    }
    
    public String getEvent() {
        return getStrAttribute(ATT_EVENT);
    }
    
    public void setEvent(String event) {
        setStrAttribute(ATT_EVENT, event);
    }

    public String getJavaScriptCode() {
        return getStrAttribute(ATT_JAVASCRIPT_CODE);
    }
    
    public void setJavaScriptCode(String javaScriptCode) {
    	setStrAttribute(ATT_JAVASCRIPT_CODE, javaScriptCode);
    }

    
    public String getBaseBean() {
        return getStrAttribute(ATT_BASE_BEAN);
    }
    
    public void setBaseBean(String baseBean) {
    	setStrAttribute(ATT_BASE_BEAN, baseBean);
    }

    
    public String getFeature() {
        return getStrAttribute(ATT_FEATURE);
    }
    
    public void setFeature(String feature) {
    	setStrAttribute(ATT_FEATURE, feature);
    }

}
