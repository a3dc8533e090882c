package com.ralrerix.web.app.beans;

/**
 * An <code>ObjectExplorerBean</code> represents the functionality provided by the Object Explorer.  The Object Explorer
 * allows the user to browse the RalreRix object hierarchy including searching on values and presenting objects
 * in a detailed data grid format.  The Object Explorer is dialog based and allows the user to drill into the results
 * of a search request or change the location of the currently browsed folder.
 */
public abstract class AbstractObjectExplorerBean extends AbstractPersistableFrameElement implements ObjectExplorerBean 
{

	//	 ***********************************************************
	//	 PRIVATE MEMBERS
	//	 ***********************************************************
	/** static class name used for logging **/
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.AbstractObjectExplorerBean";
	/**
	 * Comma-delimited list of object types, null until set.
	 */
	private String _typeRestriction;
	/**
	 * Results start at block 1 unless set otherwise.
	 */
	private int _blockBegin = 1;
	/**
	 * Null means no count has been set yet. getBlockCount then fills it lazily from the
	 * "objectsBlockCount" preference.
	 */
	private Integer _blockCount = null;
	/**
	 * The empty string is the "no error" value.
	 */
	private String _errorMessage = "";

	//	 ************************************************************
	//	 PUBLIC METHODS
	//	 ************************************************************
	/**
	 * The type restriction is a comma delimited list of WebObjectInfo object types that this Object Explorer view allows the user to browse.
	 * Note that this currently only allows an object search restriction to be set, and should not be called after the initial object browse.
	 *
	 * @param in_typeRestriction the restriction string.  Must be a comma delimited list of object types.
	 */
	public void setTypeRestriction(String in_typeRestriction)
	{
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.logp(
				com.ralrerix.utils.log.Level.FINE,
				CLASS_NAME,
				"setTypeRestriction",
				"ENTRY");
		_typeRestriction = in_typeRestriction;
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.logp(
				com.ralrerix.utils.log.Level.FINE,
				CLASS_NAME,
				"setTypeRestriction",
				"RETURN");
	}
	/**
	 * Returns the current type restriction as a comma delimited list of WebObjectInfo object types.
	 *
	 * @return the type restriction list 
	 */
	public String getTypeRestriction()
	{
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.logp(
				com.ralrerix.utils.log.Level.FINE,
				CLASS_NAME,
				"getTypeRestriction",
				"ENTRY");
			if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.logp(
				com.ralrerix.utils.log.Level.FINE,
				CLASS_NAME,
				"getTypeRestriction",
				"RETURN", 
				String.valueOf(_typeRestriction));
		return _typeRestriction;
	}
	/**
	 * Returns the block in which to begin results retrieval 
	 *
	 * @return current block start value
	 */
	public int getBlockBegin()
	{
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.logp(
				com.ralrerix.utils.log.Level.FINE,
				CLASS_NAME,
				"getBlockBegin",
				"ENTRY");
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.logp(
				com.ralrerix.utils.log.Level.FINE,
				CLASS_NAME,
				"getBlockBegin",
				"RETURN", 
				String.valueOf(_blockBegin));
		return _blockBegin;
	}
	/**
	 * Sets the block in which to begin results retrieval
	 *
	 * @param in_blockBegin starting block in which to get search results
	 */
	public void setBlockBegin(int in_blockBegin)
	{
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.logp(
				com.ralrerix.utils.log.Level.FINE,
				CLASS_NAME,
				"setBlockBegin",
				"ENTRY");
		_blockBegin = in_blockBegin;
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.logp(
				com.ralrerix.utils.log.Level.FINE,
				CLASS_NAME,
				"setBlockBegin",
				"RETURN");
	}
	/**
	 * Returns the block size in which to return search results
	 *
	 * @return  current block size used for retrieving search results
	 */
	public int getBlockCount()
	{
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.logp(
				com.ralrerix.utils.log.Level.FINE,
				CLASS_NAME,
				"getBlockCount",
				"ENTRY");
				
		//If the block count has not been set lets get something out of the preferences.
		//This way the user preference gets picked up.
		if (_blockCount == null)
		{
			// The preference is read only while _blockCount is null. Once cached, later changes to
			// the preference are not seen unless setBlockCount is called.
			if(getAppContext() != null && getAppContext().getPreferences() != null)
			{
				// The preference value is parsed as a decimal integer.
				_blockCount =  Integer.valueOf(getAppContext().getPreferences().getValue("objectsBlockCount"));
			}
		}				

		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.logp(
				com.ralrerix.utils.log.Level.FINE,
				CLASS_NAME,
				"getBlockCount",
				"RETURN", 
				String.valueOf(_blockCount));
		return _blockCount.intValue();
	}
	/**
	 * Sets the block size in which to return search results
	 *
	 * @param in_blockCount the block count 
	 */
	public void setBlockCount(int in_blockCount)
	{
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.logp(
				com.ralrerix.utils.log.Level.FINE,
				CLASS_NAME,
				"setBlockCount",
				"ENTRY");
		// An explicit count replaces any value taken from preferences and stops further preference
		// lookups.
		_blockCount = Integer.valueOf(in_blockCount);
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.logp(
				com.ralrerix.utils.log.Level.FINE,
				CLASS_NAME,
				"setBlockCount",
				"RETURN");
	}
	/**
	 * Sets the error message if there was a problem browing or searching 
	 *
	 * @param in_errorMessage the error message
	 */
	public void setErrorMessage(String in_errorMessage)
	{
		// Stored as given, without any check.
		_errorMessage = in_errorMessage;
	}
	
	/**
	 * Gets the error message if there was a problem browing or searching 
	 *
	 * @return String error message if there was an issue while browsing o searching, empty string otherwise
	 */
	public String getErrorMessage()
	{
		return _errorMessage;
	}
	

}
