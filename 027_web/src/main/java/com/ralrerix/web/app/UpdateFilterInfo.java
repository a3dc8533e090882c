package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.ConfigurationElement;

import org.w3c.dom.Node;

/**
 * A <CODE>UpdateFilterInfo</CODE> object represents a <TT>&lt;updateFilter&gt;</TT> node in an XML data structure.
 *
 */

public class UpdateFilterInfo extends AbstractConfigurationElement implements ConfigurationElement {
    /**
     * The key attribute shares its name with TemplateInfo's XML merge id attribute, which appears
     * to be how an update filter is associated with a template.
     */
    public static final String ATT_ID = "XMLmerge_id";

	public static final String ATT_VALUE = "beanNames"; //$NON-NLS-1$
	

    public static final String NODE_NAME = "updateFilter";

	public UpdateFilterInfo() {
        super();
 			
		setNodeName(NODE_NAME);        
	}

    public UpdateFilterInfo(Node node) {
        this();
    		// Get the node from the document
		initFromXML(node);
    }

	/**
	 * Entries in a containing list are keyed by the XMLmerge_id value.
	 */
	protected String getKeyAttribute() {
		return ATT_ID; //$NON-NLS-1$
	}
	
	/**
	 * Returns the superclass clone unchanged, so it copies no more than the superclass does.
	 */
	public Object clone() {
		Object update = super.clone();
    		
		return update;
	}

	public void setBeanNames(String key) {
		setStrAttribute(ATT_VALUE, key);
	}
	
	public String getBeanNames() {
		return getStrAttribute(ATT_VALUE);
	}
	
	public void setID(String id) {
		setStrAttribute(ATT_ID, id);
	}
	
	public String getID() {
		return getStrAttribute(ATT_ID);
	}
}

// ----------------------------------------------------------------------------
//  vi: ts=4 sw=4 noexpandtab : See vim reference section 23.1
// ----------------------------------------------------------------------------
