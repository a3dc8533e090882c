package com.ralrerix.web.objects;

/**
 * Base of the parsed objects (models and metrics): the identity of the object, whether it is new,
 * its token stream, the local symbol and search results folders the server returned with the
 * parse, the reject error of a failed parse, and the message the parse belongs to. Subclasses load,
 * validate and save through the server and create the token stream.
 */
abstract class WebParsedObjectImpl implements WebParsedObject {

	String dssID;
	int type;
	int subType;
	String name;
	String description;
	boolean isNew;
	WebTokenStreamImpl tokenStream;
	WebFolder localSymbolFolder;
	WebFolder searchResultsFolder;
	int rejectErrorCode;
	String rejectErrorDescription;
	String messageID;

	public String getID() {
		return dssID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSubType() {
		return subType;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public WebFolder getLocalSymbolFolder() {
		return localSymbolFolder;
	}

	void setLocalSymbolFolder(WebFolder localSymbolFolder) {
		this.localSymbolFolder = localSymbolFolder;
	}

	public WebFolder getSearchResultsFolder() {
		return searchResultsFolder;
	}

	void setSearchResultsFolder(WebFolder searchResultsFolder) {
		this.searchResultsFolder = searchResultsFolder;
	}

	/**
	 * 0 when the last parse was accepted.
	 */
	public int getRejectErrorCode() {
		return rejectErrorCode;
	}

	void setRejectErrorCode(int rejectErrorCode) {
		this.rejectErrorCode = rejectErrorCode;
	}

	public String getRejectErrorDescription() {
		return rejectErrorDescription;
	}

	void setRejectErrorDescription(String rejectErrorDescription) {
		this.rejectErrorDescription = rejectErrorDescription;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getMessageID() {
		return messageID;
	}
}
