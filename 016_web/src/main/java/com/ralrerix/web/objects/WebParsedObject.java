package com.ralrerix.web.objects;

/**
 * This class represents an object returned from Parsed Model.
 */
public interface WebParsedObject {
	/**
	 * Returns the ID of this Object.
	 * 
	 * @return the ID of this Object
	 */
	String getID ();

	/**
	 * Returns the object's description.
	 * 
	 * @return the object's description.
	 */
	String getDescription ();

	/**
	 * Sets this object's description.
	 * 
	 * @param description
	 *            the description to set for this object.
	 */
	void setDescription (String description);

	/**
	 * Returns the object's name.
	 * 
	 * @return the object's name.
	 */
	String getName ();

	/**
	 * Sets the object's name.
	 * 
	 * @param name
	 *            the new name for this object.
	 */
	void setName (String name);

	/**
	 * Returns the type of this ParsedModel.
	 * 
	 * @return the object's type
	 */
	int getType ();

	/**
	 * Sets the type of this ParsedModel.
	 * 
	 * @param type
	 *            the object's type
	 */
	void setType (int type);

	/**
	 * Returns the subtype of this ParsedModel.
	 * 
	 * @return the object's subtype
	 */
	int getSubType ();

	/**
	 * Sets this ParsedModel as being either new(true), or existing(false).
	 * 
	 * @param isNew
	 *            the object's new status
	 */
	void setNew (boolean isNew);

	/**
	 * Returns this ParsedModel's local symbol folder.
	 * 
	 * @return the parsedModel's local symbol folder (if any)
	 */
	WebFolder getLocalSymbolFolder ();

	/**
	 * Returns this ParsedModel's search results folder.
	 * 
	 * @return the parsedModel's search results folder (if any)
	 */
	WebFolder getSearchResultsFolder ();

	/**
	 * Returns this ParsedModel's token stream.
	 * 
	 * @return the parsedModel's token stream (if any)
	 */
	WebTokenStream getTokenStream ();

	/**
	 * This returns the server error code for this ParsedModel.
	 * 
	 * @return the server error code (if any)
	 */
	int getRejectErrorCode ();

	/**
	 * This returns the server error description for this ParsedModel.
	 * 
	 * @return the server error description (if any)
	 */
	String getRejectErrorDescription ();

	/**
	 * This sets the messageID of this ParsedModel.
	 * 
	 * @param messageID
	 *            the messageID to associate with this ParsedModel
	 */
	void setMessageID (String messageID);

	/**
	 * This gets the messageID of this ParsedModel.
	 * 
	 * @return the messageID of this ParsedModel (if any)
	 */
	String getMessageID ();

	/**
	 * Loads a ParsedModel on the server backend.
	 * 
	 * @param flags
	 *            the server flags to use for this operation
	 * @throws WebObjectsException
	 *             if there is an error executing the load
	 */
	void load (int flags) throws WebObjectsException;

	/**
	 * Validates a ParsedModel on the server backend.
	 * 
	 * @param flags
	 *            the server flags to use for this operation
	 * @throws WebObjectsException
	 *             if there is an error executing the operation
	 */
	void validate (int flags) throws WebObjectsException;

	/**
	 * Saves a ParsedModel on the server backend.
	 * 
	 * @param flags
	 *            the server flags to use for this operation
	 * @throws WebObjectsException
	 *             if there is an error executing the operation
	 */
	void save (int flags) throws WebObjectsException;

	/**
	 * Saves a ParsedModel as some new object on the server backend.
	 * 
	 * @param newObjName
	 *            the name of the new object to be saved
	 * @param replaceBFChange
	 *            whether to replace the existing change
	 * @param flags
	 *            the server flags to use for this operation
	 * 
	 * @throws WebObjectsException
	 *             if there is an error executing the saveAs operation
	 */
	void saveAs (String newObjName, boolean replaceBFChange, int flags) throws WebObjectsException;
}
