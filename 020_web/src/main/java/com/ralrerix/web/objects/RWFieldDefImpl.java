/*
 * Base for report field definitions: it keeps the field name in step with the unit key and takes
 * its field group from the parent section. It reads and writes the field's XML tag, and it fills
 * change deltas with the node and field keys, adding the field type, name and value for edits and
 * the destination keys for copies and moves. Subclasses supply the field type that goes into both
 * the XML tag and edit deltas.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWFieldDef;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

abstract class RWFieldDefImpl extends RWUnitDefImpl implements RWFieldDef {
	private static final String CLASSNAME = "com.ralrerix.web.objects.RWFieldDefImpl"; //$NON-NLS-1$
	private String name;
	private RWFieldGroupDefImpl fieldGroup;
	
	String text = ""; //$NON-NLS-1$
	
	RWFieldDefImpl(int unitType, String unitKey, RWDefinitionImpl rwDef) {
		super(unitType, unitKey, rwDef);
		// The name starts out equal to the key; setKeyImpl keeps the two in step when the key
		// changes, while setName can later give a different name.
		name = unitKey;
	}
	
	void setKeyImpl(String unitKey) {
		super.setKeyImpl(unitKey);
		name = unitKey;
	}
	
	public String getName() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getName", "Property value", name); //$NON-NLS-1$
		}
		return name;
	}
	
	public void setName(String name) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setName", "Property value", name); //$NON-NLS-1$
		}
		this.name = name;
		// Stores the name here and also passes it up, so this class and the parent hold the same
		// value.
		super.setName(name);
	}
	
	void internalSetText(String text) {
		this.text = text;
	}
	
	void internalSetParent(RWSectionDefImpl section) {
		super.internalSetParent(section);
		// Asks the section for its field group, passing true. getNodeKey and the delta methods
		// read this group, so this call must run first; otherwise fieldGroup is null.
		fieldGroup = section.getFieldGroup(true);
	}
	
	RWFieldGroupDefImpl getFieldGroupImpl() {
		return fieldGroup;
	}
	
	void handleTag(SAXSupport sd, String localName, Attributes a, WebObjectInfoImpl woInfo) throws SAXException {
		// SAX getValue returns null for an absent attribute, so a tag without n or flv leaves name
		// or text null; generateEditDeltaBody then skips those values.
		name = a.getValue("n"); //$NON-NLS-1$
		text = a.getValue("flv"); //$NON-NLS-1$
	}
	
	void handleBody(SAXSupport sd, String localName, Attributes a, WebObjectInfoImpl woInfo) throws SAXException {
		new UnitHandler(sd, woInfo);
	}
	
	Object getDisplayValue() {
		return text;
	}
	
	String getText() {
		return text;
	}
	
	void buildUnitTag(WebXMLBuilder builder, WebObjectInfoImpl woInfo, int creationMode) {
		super.buildUnitTag(builder, woInfo, creationMode);
		
		builder.addChild("rwf"); //$NON-NLS-1$
		builder.addAttribute("fk", this.getKey()); //$NON-NLS-1$
		builder.addAttribute("fldt", this.getDssFieldType()); //$NON-NLS-1$
		builder.addAttribute("n", this.getName()); //$NON-NLS-1$
	}
	
	String getNodeKey() {
		return fieldGroup.getKey();
	}
	
	RWDelta startDelta(int actionCode) {
		RWDelta delta = super.startDelta(actionCode);
		delta.addValueTag("rw_node_key", getNodeKey()); //$NON-NLS-1$
		delta.addValueTag("rw_field_key", getKey()); //$NON-NLS-1$
		
		return delta;
	}
	
	void generateAddDeltaBody(RWDelta delta) {
	}
	
	void generateEditDeltaBody(RWDelta delta) {
		delta.addValueTag("rw_field_type", getDssFieldType()); //$NON-NLS-1$
		if (name != null) {
			delta.addValueTag("rw_field_name", name); //$NON-NLS-1$
		}
		if (text != null) {
			delta.addValueTag("rw_field_value", text); //$NON-NLS-1$
		}
	}
	
	void generateCopyDeltaBody(RWDelta delta) {
		super.generateCopyDeltaBody(delta);
		delta.addValueTag("rw_node_key_dest", getNodeKey()); //$NON-NLS-1$
		delta.addValueTag("rw_field_key_dest", getKey()); //$NON-NLS-1$
		if (name != null) {
			delta.addValueTag("rw_field_name", name); //$NON-NLS-1$
		}
	}
	
	RWDelta startMoveDelta(RWSectionDefImpl destination) {
		RWDelta delta = super.startMoveDelta(destination);
		delta.addValueTag("rw_field_key", getKey()); //$NON-NLS-1$
		return delta;
	}
	
	String getMoveNodeKey(RWSectionDefImpl destination) {
		// The destination node is the destination section's field group, requested with true just
		// as internalSetParent does.
		return destination.getFieldGroup(true).getKey();
	}
	
	void generateMoveDeltaBody(RWDelta delta) {
		super.generateMoveDeltaBody(delta);
		delta.addValueTag("rw_node_key_dest", getNodeKey()); //$NON-NLS-1$
	}
	
	abstract int getDssFieldType();
	
	int getAddActionCode() {
		return 11;
	}
	
	int getEditActionCode() {
		return 13;
	}
	
	int getRemoveActionCode() {
		return 15;
	}
	
	int getCopyActionCode() {
		return 33;
	}
	
	int getMoveActionCode() {
		return 34;
	}
	
	int getFormatActionCode() {
		return 17;
	}
	
	void copyContent(RWUnitDefImpl source, boolean defOnly) {
		super.copyContent(source, defOnly);
		RWFieldDefImpl fieldSource = (RWFieldDefImpl) source;
		// The text is copied unchanged; only the name is rebuilt below.
		text = fieldSource.text;
		// the copy's name comes from a localized pattern applied to the source name
		name = ErrorMsgLib.getAndFormatString(-2147480990, new String[]{ fieldSource.name });
	}
	
	void addMissingData(RWDataImpl data, RWSectionImpl section, int pos) {
		// Default just appends the field.  It can be overridden to create the cell at the correct position.
		section.add(data.newObject(this, pos));
	}
	
}
