package com.ralrerix.workbench.common.commoncontrols;

import com.ralrerix.workbench.common.icons.IconUtilities;

import javax.swing.Icon;

/**
 * Implements an entry into a GUITable that isn't wed to this class specifically
 */
public class GUITableIconTextEntry {

	// Default grouping value
	private final int SORTLOW = 10;

	/**
	 * Fields hold defaults until one of the constructors calls Initialize.
	 */
	private String _sText = "";

	private Icon _oIcon = null;

	private String _sID = "";

	private Object _oObject = null;

	/**
	 * Entries with the same group value are grouped together; when no group is given, SORTLOW (10)
	 * is used.
	 */
	private int _nGroupWith = SORTLOW;

	private boolean _bChecked = false;

	private boolean _bShowChecks = false;

	/**
	 * Create a table entry with specified text - no ID
	 * @param sText text to use in specified entry
	 */
	public GUITableIconTextEntry( String sText ) {
		// When no ID is given, the text is also used as the ID.
		Initialize( sText, sText, null, null, SORTLOW, false, false );
	}

	/**
	 * Create a table entry with specified text - no ID
	 * @param sText text to use in specified entry
	 * @param bShowChecks if true, check-boxes will be displayed, otherwise no
	 * @param bChecked initial state of check for this entry
	 */
	public GUITableIconTextEntry( String sText, boolean bShowChecks, boolean bChecked ) {
		Initialize( sText, sText, null, null, SORTLOW, bShowChecks, bChecked );
	}

	/**
	 * Create a table entry with specified text and icon - no ID
	 * @param sText text to use in specified entry 
	 * @param oIcon icon used in this table entry
	 */
	public GUITableIconTextEntry( String sText, Icon oIcon ) {
		Initialize( sText, sText, oIcon, null, SORTLOW, false, false );
	}

	/**
	 * Create a table entry with specified text and icon - no ID
	 * @param sText text to use in specified entry 
	 * @param oIcon icon used in this table entry
	 * @param bShowChecks if true, check-boxes will be displayed, otherwise no
	 * @param bChecked initial state of check for this entry
	 */
	public GUITableIconTextEntry( String sText, Icon oIcon, boolean bShowChecks, boolean bChecked ) {
		Initialize( sText, sText, oIcon, null, SORTLOW, bShowChecks, bChecked );
	}

	/**
	 * Create a table entry with specified text and icon key (no ID)
	 * @param sText text to use in specified entry 
	 * @param sIconKey icon (resource) key used in this table entry
	 */
	public GUITableIconTextEntry( String sText, String sIconKey ) {
		// Constructors that take a string key find the icon through IconUtilities. Constructors
		// that take an Icon store it directly.
		InitializeIcon( sText, sText, sIconKey, null, SORTLOW, false, false );
	}

	/**
	 * Create a table entry with specified text and icon key
	 * @param sText text to use in specified entry 
	 * @param sIconKey icon (resource) key used in this table entry
	 * @param oObject the object being displayed
	 */
	public GUITableIconTextEntry( String sText, String sIconKey, Object oObject ) {
		InitializeIcon( sText, sText, sIconKey, oObject, SORTLOW, false, false );
	}

	/**
	 * Create a table entry with specified text and icon key
	 * @param sText text to use in specified entry 
	 * @param sIconKey icon (resource) key used in this table entry
	 * @param bShowChecks if true, check-boxes will be displayed, otherwise no
	 * @param bChecked initial state of check for this entry
	 */
	public GUITableIconTextEntry( String sText, String sIconKey, boolean bShowChecks, boolean bChecked ) {
		InitializeIcon( sText, sText, sIconKey, null, SORTLOW, bShowChecks, bChecked );
	}

	/**
	 * Create a table entry with specified text and icon key
	 * @param sText text to use in specified entry 
	 * @param sID the ID of this entry
	 * @param sIconKey icon (resource) key used in this table entry
	 * @param oObject the object being displayed
	 * @param nGroupWith grouping batch number
	 */
	public GUITableIconTextEntry( String sText, String sID, String sIconKey, Object oObject, int nGroupWith ) {
		// The only constructor that sets a group value other than SORTLOW.
		InitializeIcon( sText, sID, sIconKey, oObject, nGroupWith, false, false );
	}

	/**
	 * Create a table entry with specified text and icon key
	 * @param sText text to use in specified entry 
	 * @param sID the ID of this entry
	 * @param sIconKey icon (resource) key used in this table entry
	 */
	public GUITableIconTextEntry( String sText, String sID, String sIconKey ) {
		InitializeIcon( sText, sID, sIconKey, null, SORTLOW, false, false );
	}

	/**
	 * Create a table entry with specified text and icon key
	 * @param sText text to use in specified entry
	 * @param sID the ID of this entry
	 * @param sIconKey icon (resource) key used in this table entry
	 * @param bShowChecks if true, check-boxes will be displayed, otherwise no
	 * @param bChecked initial state of check for this entry
	 */
	public GUITableIconTextEntry( String sText, String sID, String sIconKey, boolean bShowChecks, boolean bChecked ) {
		InitializeIcon( sText, sID, sIconKey, null, SORTLOW, bShowChecks, bChecked );
	}

	/**
	 * Initialize this object using an icon
	 * @param sText text to use in specified entry 
	 * @param sID the ID of this entry
	 * @param oIcon icon used in this table entry
	 * @param oObject the object being displayed
	 * @param nGroupWith grouping batch number
	 * @param bShowChecks if true, check-boxes will be displayed, otherwise no
	 * @param bChecked initial state of check for this entry
	 */
	private void Initialize( String sText, String sID, Icon oIcon, Object oObject, int nGroupWith, boolean bShowChecks, boolean bChecked ) {
		// All constructors reach this method, so every field is set on each construction.
		_sText = sText;
		_oIcon = oIcon;
		_sID = sID;
		_oObject = oObject;
		_nGroupWith = nGroupWith;
		_bShowChecks = bShowChecks;
		_bChecked = bChecked;
	}

	/**
	 * Initialize this object using a resource key for the icon
	 * @param sText text to use in specified entry 
	 * @param sID the ID of this entry
	 * @param sIconKey icon (resource) key used in this table entry
	 * @param oObject the object being displayed
	 * @param nGroupWith grouping batch number
	 */
	private void InitializeIcon( String sText, String sID, String sIconKey, Object oObject, int nGroupWith, boolean bShowChecks, boolean bChecked ) {
		// Looks up the icon only once, at construction time; changing the key later has no effect
		// because the key itself is not stored.
		Icon oIcon = IconUtilities.getIcon( sIconKey );
		Initialize( sText, sID, oIcon, oObject, nGroupWith, bShowChecks, bChecked );
	}

	/**
	 * Get the display text for this object
	 * @return the display text for this object
	 */
	public String toString() {
		// Table renderers and editors that call toString show the entry's text.
		return( getText() );
	}

	/**
	 * Get the text for this entry
	 * @return text of entry
	 */
	public String getText() {
		return( _sText );
	}

	/**
	 * Set the text for this entry
	 * @param sText to set for entry
	 */
	public void setText( String sText ) {
		_sText = sText;
	}

	/**
	 * Get the ID of this entry
	 * @return id of entry
	 */
	public String getID() {
		return( _sID );
	}

	/**
	 * Set the ID of this entry
	 * @param sID to set for entry
	 */
	public void setID( String sID ) {
		_sID = sID;
	}

	/**
	 * Get the icon for this entry
	 * @return icon of this entry
	 */
	public Icon getIcon() {
		return( _oIcon );
	}

	/**
	 * Set the icon for this entry
	 * @param oIcon icon of entry
	 */
	public void setIcon( Icon oIcon ) {
		_oIcon = oIcon;
	}

	/**
	 * Get the object for this entry
	 * @return object of this entry
	 */
	public Object getObject() {
		return( _oObject );
	}

	/**
	 * Set the object for this entry
	 * @param oObject object of entry
	 */
	public void setObject( String oObject ) {
		// Only accepts a String, although getObject and the constructors use a general Object.
		_oObject = oObject;
	}

	/**
	 * Get the group value of this entry
	 * @return the group value of this entry
	 */
	public int getGroupWith() {
		return( _nGroupWith );
	}

	/**
	 * Set the group value for this entry
	 * @param nGroupWith value for this entry
	 */
	public void setGroupWith( int nGroupWith ) {
		// Changes the grouping that is used when entries are sorted.
		_nGroupWith = nGroupWith;
	}

	/**
	 * Get the check state for this entry
	 * @return the check state of this entry
	 * @see setChecked, setShowChecks
	 */
	public boolean getChecked() {
		return( _bChecked );
	}

	/**
	 * Set the check state for this entry
	 * @param bChecked state for this entry
	 * @see getChecked, setShowChecks
	 */
	public void setChecked( boolean bChecked ) {
		_bChecked = bChecked;
	}

	/**
	 * Get if check button is shown for this entry
	 * @return if check button is shown for this entry
	 * @see setShowChecks
	 */
	public boolean getShowChecks() {
		return( _bShowChecks );
	}

	/**
	 * Set the flag indicating if check button is shown for this entry
	 * @param bShowChecks state for this entry
	 */
	public void setShowChecks( boolean bShowChecks ) {
		// Only controls whether the check is displayed; the value set by setChecked is kept either
		// way.
		_bShowChecks = bShowChecks;
	}
	
} // End class GUITableIconTextEntry
