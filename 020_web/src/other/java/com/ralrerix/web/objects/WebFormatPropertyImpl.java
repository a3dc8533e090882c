/*
 * Holds one format property value, tied to its definition and to the property set that contains
 * it. useDefault tells whether the value is explicit or the definition's default. setValue and
 * setUseDefault act only on a real change: they mark this property and its set dirty, then ask the
 * owning format's host, if there is one, to generate a format delta. populate reads the state from
 * XML attributes, buildXML writes it back, and save hands a dirty property to its set and clears
 * the flag. The owning format is found by walking from the property set to its group to the
 * group's parent object info.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import org.xml.sax.Attributes;

class WebFormatPropertyImpl implements WebPropertyObj {

	private String propValue;
	private boolean useDefault;
	private WebFormatPropertyDefImpl definition;
	private boolean isDirty;
	private WebPropertySet parentPS;
	
	private static final String CLASSNAME =
		"com.ralrerix.web.objects.WebFormatPropertyImpl"; //$NON-NLS-1$

	WebFormatPropertyImpl(WebPropertySet parentObj) {
		parentPS = parentObj;
	}
	
	WebFormatPropertyImpl(WebPropertySet parentObj, WebFormatPropertyDefImpl inParentObjDefinition, boolean apply) {
		String defaultValue;
		parentPS = parentObj;
		definition = inParentObjDefinition;
		// With apply true and an explicit value in the definition, the value goes through
		// setValue, which can mark dirty and reach the host. Otherwise the definition's default is
		// copied in quietly, and nothing is marked dirty.
		if (apply && !inParentObjDefinition.getUseDefault())
			setValue(inParentObjDefinition.getValue());
		else {
			useDefault = true;
			defaultValue = inParentObjDefinition.getDefaultValueImpl();
			propValue = defaultValue; 
		}
	}
		
	public void setReadOnly(boolean readOnly) {
	}
	
	public void setDirty(boolean dirty) {
		// Only a true value travels up to the set. Clearing this flag leaves the set's flag as it
		// was.
		isDirty = dirty;
		if (dirty && parentPS != null) ((WebPropertySetImpl) parentPS).setDirty(true);
	}
	
	public void setUseDefault(boolean doUseDefault) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setUseDefault", "ENTRY", String.valueOf(doUseDefault)); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// An unchanged flag returns at once, with no dirty marking and no delta. Turning the
			// default on reloads propValue from the definition. Turning it off keeps the current
			// propValue as the explicit value.
			if (getUseDefault() == doUseDefault)
				return;
			useDefault = doUseDefault;
			if (useDefault) {
				propValue = definition.getDefaultValueImpl();
			}
			setDirty(true);
			WebFormatImpl format = getOwnerFormatImpl();
			WebFormatHost host = format.getHost();
			if(host != null)
			{
				host.generateFormatDelta(format, this);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "setUseDefault", "RETURN"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void setValue(String value) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setValue", "Property value", value); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// While the default is in use, any call counts as a change, even with the same text.
			// Otherwise a change means null against non-null, or unequal text. For example, with
			// propValue "0" and no default, setValue("0") does nothing, while setValue(null)
			// stores null and marks dirty.
			if (useDefault || (value == null && propValue != null) || (value != null && !value.equals(propValue))) {
				setValueImpl(value);
				useDefault = false;
				setDirty(true);
				WebFormatImpl format = getOwnerFormatImpl();
				WebFormatHost host = format.getHost();
				if(host != null)
				{
					host.generateFormatDelta(format, this);
				}
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "setValue", "RETURN"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	// This method sets value without marking the property as dirty.
	void setValueNoDirty(String value) {
		setValueImpl(value);
		useDefault = false;
	}
	
	private WebFormatImpl getOwnerFormatImpl() {
		
		// The casts need parentPS to be a WebPropertySetImpl whose group is a
		// WebPropertyGroupImpl. The method returns null when the group has no parent object info.
		WebPropertySetImpl propertySetImpl = (WebPropertySetImpl) parentPS;
		WebPropertyGroupImpl propertyGroupImpl = (WebPropertyGroupImpl) propertySetImpl.parentPropGroup;
		WebObjectInfo parentObj = propertyGroupImpl.parentObjInfo;
		WebFormatImpl owner = null;
		
		if (parentObj != null)
			owner = (WebFormatImpl) parentObj;
		
		return owner;
	}
	
	protected Object clone() {
		// The clone starts with the same parent set. copy then fills in the rest, and the
		// definition reference is shared rather than duplicated.
		WebFormatPropertyImpl newProperty = new WebFormatPropertyImpl(parentPS);

		newProperty.copy(this);

		return newProperty;
	}

	public void populate(Attributes attrs) throws SAXSupportException {
		// The dirty flag is taken as read and is not passed up to the set. The value goes through
		// setValueImpl, so definition must already be set.
		useDefault = SAXSupport.getBoolAttribute(attrs, "pru"); //$NON-NLS-1$
		isDirty = SAXSupport.getBoolAttribute(attrs, "dirty"); //$NON-NLS-1$
		setValueImpl(attrs.getValue("v")); //$NON-NLS-1$
	}

	public void buildXML(WebXMLBuilder xmlBuilder) {
		// A clean property on its default writes nothing. Otherwise one "pr" element is written,
		// carrying either pru or v but never both. For example, a dirty property on its default
		// gives pri, dirty=true and pru=true.
		if (isDirty || !useDefault) {
			xmlBuilder.addChild("pr"); //$NON-NLS-1$
			xmlBuilder.addAttributeCond("pri", getID()); //$NON-NLS-1$
			xmlBuilder.addBoolAttribute("dirty", isDirty); //$NON-NLS-1$
			if (useDefault)
				xmlBuilder.addBoolAttribute("pru", useDefault); //$NON-NLS-1$
			else
				xmlBuilder.addAttribute("v", propValue); //$NON-NLS-1$
			xmlBuilder.closeElement();
		}
	}

	public int getType() {
		return (definition.getType());
	}

	public int getID() {
		return (definition.getID());
	}

	public boolean isDirty() {
		return isDirty;
	}
	
	public String getValue() {
		return (propValue);
	}

	public String getName() {
		return (definition.getName());
	}

	public String getStringKey() {
		return (definition.getStringKey());
	}

	public String getDefaultValue() {
		return (definition.getDefaultValue());
	}

	public boolean getUseDefault() {
		return (useDefault);
	}

	public void save() throws WebObjectsException {
		// A clean property is a no-op. If the set's save throws, the flag stays set, so a later
		// save tries again.
		if (isDirty) {
			WebPropertySetImpl psi = (WebPropertySetImpl) parentPS;
			psi.save(this);
			setDirty(false);
		}
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebPropertyObj#save(com.ralrerix.web.objects.WebIServerSession)	 */
	public void save(WebIServerSession session) throws WebObjectsException {
		if (isDirty) {
			WebPropertySetImpl psi = (WebPropertySetImpl) parentPS;
			psi.save(this, session);
			setDirty(false);
		}
	}
	
	public void copyValue(WebPropertyObj pOld) {
		// Goes through the public setters, so a differing value is marked dirty and triggers a
		// delta. copy, by contrast, overwrites the fields directly.
		if (pOld.getUseDefault())
			this.setUseDefault(true);
		else
			this.setValue(pOld.getValue());
	}

	public void setPropertySet(WebPropertySet ps) {
		parentPS = ps;
	}
	
	// Copy data members from another WebFormatPropertyImpl
	// into this object.

	public void copy(WebPropertyObj pOld) {
		// Only another WebFormatPropertyImpl is accepted, because its definition is read through
		// the package getter. The parent set is taken from the source and replaces this object's
		// set.
		if (!(pOld instanceof WebFormatPropertyImpl))
			throw (new IllegalArgumentException("Source must be a property not a definition")); //$NON-NLS-1$
		propValue = pOld.getValue();
		isDirty = pOld.isDirty();
		parentPS = pOld.getPropertySet();
		useDefault = pOld.getUseDefault();
		setDefinition(((WebFormatPropertyImpl) pOld).getDefinition());
	}

	private void setDefinition(WebFormatPropertyDefImpl newDef) {
		definition = newDef;
	}

	public void markUseDefaultImpl() {
		// Unlike setUseDefault, this marks nothing dirty, sends no delta and works without a
		// definition, leaving propValue unchanged in that case.
		useDefault = true;
		if (definition != null)
			propValue = definition.getDefaultValue();
	}

	public WebPropertySet getPropertySet() {
		return parentPS;
	}

	WebFormatPropertyDefImpl getDefinition() {
		return definition;
	}

	public final void setValueImpl(String value) {
		// The value is passed through the definition's intern before it is stored, so definition
		// must not be null.
		propValue = definition.intern(value);
	}

	void setUseDefaultImpl() {
		useDefault = true;
	}

	public final void setDefaultValueImpl(String value) {
		throw new UnsupportedOperationException();
	}
	
	WebFormatImpl getFormatImpl() {
		WebFormatImpl host = null;
		// Returns null without a parent set. Otherwise the set must be a WebFormatPropertySetImpl,
		// or the cast fails.
		if(parentPS != null)
			host = ((WebFormatPropertySetImpl)parentPS).getFormatImpl();
		return host;
	}
}
