/*
 * Holds a text object's transaction data: a key, a raw data value, an action, and a flag for
 * changes. handleTransactionAttributes loads the initial values from XML attributes.
 * handleTransactionChanges then applies updates only when they carry the same key.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.rw.RWTextObject;

/**
 *  @exclude  
 */
class RWTextObjectImpl extends RWObjectImpl implements RWTextObject {
	private String transactionKey = "";
	private String transactionColumns = "";
	private String rawDataValue = "";
	private boolean isModifiedByTransaction = false;
	private int transactionAction; // transaction action of the object, 0 for the default one
	
	RWTextObjectImpl(final RWUnitDefImpl definition) {
		super(definition);
	}

	void setTransactionKey(final String transactionKey) {
		this.transactionKey = transactionKey;
	}

	public String getTransactionKey() {
		return transactionKey;
	}
	
	void setTransactionColumns(final String transactionColumns) {
		this.transactionColumns = transactionColumns;
	}

	public String getTransactionColumns() {
		return transactionColumns;
	}
	
	void setRawDataValue(final String rawDataValue) {
		this.rawDataValue = rawDataValue;
	}

	public String getRawDataValue() {
		return rawDataValue;
	}
	
	public boolean isModifiedByTransaction(){
		return isModifiedByTransaction;
	}

	public int getTransactionAction() {
		return transactionAction;
	}

	void handleTransactionAttributes(AttributesXt attrs) throws SAXSupportException {
        this.transactionKey = attrs.getValue("key");
        this.rawDataValue = attrs.getValue("rdv");
        this.transactionAction = attrs.getIntValue("thact", 0);
	}
	
	void handleTransactionChanges(AttributesXt attrs){
		String key = attrs.getValue("key");
		// Changes for another key, or with no key, are ignored.
		if (key != null && key.equals(this.transactionKey)){
			this.rawDataValue = attrs.getValue("rdv");
			this.setValue(attrs.getValue("v"));
			// The flag is set unless "hsub" is exactly "1". Once true, nothing in this class
			// clears it.
			if (!"1".equals(attrs.getValue("hsub"))){
				this.isModifiedByTransaction = true;
			}
		}
	}
}
