/*
 * Holds a prompt's display properties as a collection that cannot be changed through its public
 * add, remove, clear or populate methods; each of those throws UnsupportedOperationException. The
 * list is filled lazily: the first read calls populateProperties, which asks the owner prompt's
 * updatePropertySets to fill it, unless handlePrs has already loaded it from "prs" XML.
 * repopulateInternal keeps the dirty properties, reloads the list and reapplies their values by
 * name. buildXMLBody writes the list back in the same "prs"/"pr" form that handlePrs reads.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

class WebPromptPropertiesImpl extends WebPropertiesImpl {

    /**
     * Supplies the factory for parsed properties and the reload done by updatePropertySets.
     */
    WebPromptImpl ownerPrompt;

	/**
	 * Null until a read populates it, handlePrs parses it or a property is added internally.
	 */
	private ArrayList<WebProperty> propertyList;
	
	/**
	 * Once true, populateProperties does nothing until repopulateInternal clears it.
	 */
	private boolean isUpdated = false;

	public WebPromptPropertiesImpl(WebObjectsFactory factory, WebPromptImpl prompt) {
		super(factory);
		this.ownerPrompt = prompt;
		propertyList = null;
	}
    
    @Override
    public WebProperty add(int propertyID, String name, String value) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Cannot add a property to the display properties collection.");
    }

    @Override
    public void removeByName( String name ) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Cannot remove a property form the display properties collection.");
    }

    @Override
    public void removeByID( int propertyID ) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Cannot remove a property from the display properties collection.");
    }

    @Override
    public void remove( int index ) throws IndexOutOfBoundsException, UnsupportedOperationException {
        throw new UnsupportedOperationException("Cannot remove a property from the display properties collection.");
    }

    @Override
    public void clear() throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Cannot clear the prompts property set.");
    }

    @Override
    public WebProperty get( int index ) throws IndexOutOfBoundsException {
        populateProperties();
        return propertyList.get(index);
    }

    @Override
    public WebProperty getByID( int propertyID ) throws UnsupportedOperationException {
        // Always null: IDs are not looked up, and properties parsed from XML carry ID -1.
        return null;
    }

    @Override
    public WebProperty getByName( String name ) {
        populateProperties();
        return getByNameInternal(name);
    }
    
	/**
	 * Does not populate first, so propertyList must already be set. A null name throws
	 * NullPointerException, and the first property with an equal name wins.
	 */
	WebProperty getByNameInternal(String name) {
        for (int i=0; i < propertyList.size(); i++) {
            WebProperty wp = (WebProperty) propertyList.get(i);
            if (name.equals(wp.getName())) {
                return wp;
            }
        }
        return null;	    
	}
    
    @Override
    public int size( ) {
        populateProperties();
        return propertyList.size();
    }

    @Override
    public boolean isEmpty( ) {
        populateProperties();
        return propertyList.isEmpty();
    }

    @Override
    public void populate(String inXML)
        throws WebObjectsException {
    	//This shouldn't happen because user shouldn't be able to set display properties.
        throw new UnsupportedOperationException("Cannot populate prompt display properties.");
    }

    @Override
    public String getXML() {
        populateProperties();
        WebXMLBuilder xmlBuf = new WebXMLBuilder(256);
        // buildXMLBody calls populateProperties again, which is then a no-op.
        buildXMLBody(xmlBuf);
        return xmlBuf.getBuffer().toString();
    }

    @Override
    public Enumeration<WebProperty> elements() {
        populateProperties();
        return Collections.enumeration(propertyList);
    }

    @Override
    public String getReportStyleLocalizedName() {
        return null;
    }

	WebPromptImpl getPrompt() {
        return ownerPrompt;
    }

	void buildXMLBody(WebXMLBuilder xmlBuf) {
        populateProperties();

		// Writes one "pr" child per property, with its name in "n" and its value in "v", in list
		// order.
		xmlBuf.addChild("prs");
        for (int i = 0; i < propertyList.size(); i++) {
			WebProperty wp = (WebProperty) propertyList.get(i);
			xmlBuf.addChild("pr")
				.addAttribute("n", wp.getName())
				.addAttribute("v", wp.getValue());
			xmlBuf.closeElement();
		}
		xmlBuf.closeElements("prs", true);
	}

    /**
     * Reads the "pr" children (name "n", value "v") of a "prs" element, as buildXMLBody writes
     * them, as the display properties; they stand until the prompt repopulates them.
     */
    void handlePrs(SAXSupport parser, AttributesXt attrs) {
        // A fresh list replaces any earlier one, and isUpdated is set so later reads use the
        // parsed values instead of calling updatePropertySets.
        propertyList = new ArrayList<WebProperty>();
        isUpdated = true;
        new AbstractHandler(parser) {
            protected void doStartElement(String uri, String localName, String qName, AttributesXt prAttrs) {
                if (depth == 1 && "pr".equals(localName)) {
                    propertyList.add(new WebPropertyImpl(ownerPrompt.factory, -1, prAttrs.getValue("n"), prAttrs.getValue("v"), false));
                }
            }
        };
    }

    /**
     * isUpdated is set before the update, so a WebObjectsException, which is ignored, leaves the
     * list as filled so far. No further attempt is made until repopulateInternal.
     */
    private void populateProperties() {
		if (!isUpdated) {
			isUpdated = true;
			if (propertyList == null) {
				propertyList = new ArrayList<WebProperty>();
			}
			try {
			    ownerPrompt.updatePropertySets(false, propertyList);
            } catch (WebObjectsException e) {
            }
		}
    }

	/**
	 * Does not populate, so propertyList must already exist, and every element must be a
	 * WebPropertyImpl for the cast.
	 */
	@Override
	boolean isDirty() {
		for (int i = 0; i<propertyList.size(); i++) {
			if (((WebPropertyImpl)propertyList.get(i)).isDirty()) {
				return true;
			}
		}
		return false;
	}

	void markAsUnmodified() {
		for (int i = 0; i<propertyList.size(); i++) {
			if (((WebPropertyImpl)propertyList.get(i)).isDirty()) {
				((WebPropertyImpl)propertyList.get(i)).setDirty(false);
			}
		}
	}
	
	/**
	 * Dirty properties are collected before the list is discarded, so user changes survive the
	 * reload.
	 */
	void repopulateInternal() {
	    List<WebProperty> modifiedProps = getModifiedProperties();
	    propertyList = null;
		isUpdated = false;
		populateProperties();
		updateProps(modifiedProps);
	}

	/**
	 * If the reloaded list is empty, the dirty properties are added as they are. Otherwise each
	 * one's value is copied onto every same-named property, and unmatched ones are appended. For
	 * example, dirty A=1 with reloaded A=0, B=2 gives A=1, B=2.
	 */
	private void updateProps(List<WebProperty> modifiedProps) {
        if (propertyList != null && modifiedProps != null) {
            if (propertyList.size() == 0) {
                propertyList.addAll(modifiedProps);
            } else {
                for (int i = 0; i < modifiedProps.size(); i++) {
                    WebProperty newProp = (WebProperty) modifiedProps.get(i);
                    boolean match = false;
                    for (int j = 0; j < propertyList.size(); j++) {
                        WebProperty existingProp = (WebProperty) propertyList.get(j);

                        if (existingProp.getName().equals(newProp.getName())) {
                            match = true;
                            existingProp.setValue(newProp.getValue());
                        }
                    }
                    if (!match) {
                        propertyList.add(newProp);
                    }
                }
            }
        }
    }

	/**
	 * Returns null rather than an empty list when nothing is dirty; updateProps treats null as
	 * nothing to apply.
	 */
	private List<WebProperty> getModifiedProperties() {
        List<WebProperty> props = null;
        for (int i=0;i<propertyList.size();i++) {
            if (((WebPropertyImpl) propertyList.get(i)).isDirty()) {
                if (props == null) {
                    props = new ArrayList<WebProperty>();
                }
                props.add((WebProperty) propertyList.get(i));
            }
        }
        return props;
    }

	@Override
	void addToPropertyListInternal(WebProperty prop) {
		if (propertyList == null) {
			propertyList = new ArrayList<WebProperty>();
		}
		propertyList.add(prop);
	}
}
