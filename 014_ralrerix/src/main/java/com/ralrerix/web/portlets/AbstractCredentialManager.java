package com.ralrerix.web.portlets;

import com.ralrerix.utils.StringUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Responsible for setting/checking credentials.
 */

public abstract class AbstractCredentialManager
{
	protected final String CLASSNAME = this.getClass().getName();

	/**
	 * Evaluates to "0"; every locale ID starts at this value and the getters fall back to it when
	 * a value is empty.
	 */
	protected static final String defaultLocaleID  = Integer.toString( 0 );

	
	/* The variable names with a prefix 'is' get initialized at the construction and get set only when the property is set by the method. 
	 * Note that the method might get called with the null value. Additionally, explicitly setting a value of an instance variable may reflect 
	 * a wrong outcome. So, keeping a flag for individual variable helps in figuring out whether a property is set or not.
	 */
	protected String userID = "";
	/**
	 * Empty rather than null, so the getters and the session comparison start from a defined
	 * value.
	 */
	protected String password = "";
	protected String dataLocaleID = defaultLocaleID;
	protected String displayLocaleID = defaultLocaleID;
	protected String metadataLocaleID = defaultLocaleID;
	protected String warehouseDataLocaleID = defaultLocaleID;
	protected Locale portalLocale = Locale.getDefault();
	
	protected boolean isCredentialSet = false;
	protected boolean isDataLocaleSet = false;
	protected boolean isDisplayLocaleSet = false;
	protected boolean isMetadataLocaleSet = false;
	protected boolean isWarehouseDataLocaleSet = false;
	
	private Object _request;
	private IPortlet _portlet;
    
    private static String SESSION_PARAM_UID = "OUID";
    private static String SESSION_PARAM_PWD = "OPWD";
    
    private static String SESSION_PARAM_DISPLAY_LOCALE = "ODSLID";
    private static String SESSION_PARAM_NUMBER_LOCALE = "ONLID";
    private static String SESSION_PARAM_MD_LOCALE = "OMDLID";
    private static String SESSION_PARAM_WH_LOCALE = "OWHLID";
	
    
	protected AbstractCredentialManager(IPortlet portlet, Object request)
	{
		_request = request;
		_portlet = portlet;
	}
	
	Locale getPortalLocale() {
		return portalLocale;
	}
	
	
	/**
	 * Sets the credentials
	 */
	public void setCredentials( String userID, String password )
	{
		// An empty or null user ID is ignored entirely, leaving the previous credentials and flag
		// untouched; a null password alone is stored as "".
		if ( StringUtils.isNotEmpty(userID) )
		{
			this.userID = userID;
			this.password = password == null ? "" : password;
			this.isCredentialSet = true;
		}
	}
	
	/**
	 * Sets the display locale id
	 * @param displayLocaleID
	 */
	public void setDisplayLocaleID( String displayLocaleID )
	{
		// Empty values are ignored, so a locale once set can't be cleared back through this
		// setter.
		if ( StringUtils.isNotEmpty(displayLocaleID) )
		{
			this.displayLocaleID = displayLocaleID;
			isDisplayLocaleSet = true;			
		}
	}
	
	/**
	 * Sets the data locale
	 * @param dataLocaleID
	 */
	public void setDataLocaleID( String dataLocaleID )
	{
		if ( StringUtils.isNotEmpty(dataLocaleID) )
		{
			this.dataLocaleID = dataLocaleID;
			this.isDataLocaleSet = true;		
		}
	}
	
	/**
	 * Sets the metadata locale
	 * @param metadataLocaleID
	 */
	public void setMetadataLocaleID( String metadataLocaleID )
	{
		if ( StringUtils.isNotEmpty(metadataLocaleID) )
		{
			this.metadataLocaleID = metadataLocaleID;
			this.isMetadataLocaleSet = true;		
		}
	}
	
	/**
	 * Sets the warehouse data locale
	 * @param warehouseDataLocaleID
	 */
	public void setWarehouseDataLocaleID( String warehouseDataLocaleID )
	{
		if ( StringUtils.isNotEmpty(warehouseDataLocaleID) )
		{
			this.warehouseDataLocaleID = warehouseDataLocaleID;
			this.isWarehouseDataLocaleSet = true;		
		}
	}
	
	/**
	 * Returns the user ID
	 */
	public String getUserID()
	{
		return userID == null ? "" : userID;
	}
	
	/**
	 * Returns the display locale ID
	 */
	public String getDisplayLocaleID()
	{
		return StringUtils.isEmpty(displayLocaleID) ? defaultLocaleID : displayLocaleID;
	}
	
	/**
	 * Returns the data locale ID
	 */
	public String getDataLocaleID()
	{
		return StringUtils.isEmpty(dataLocaleID) ? defaultLocaleID : dataLocaleID;
	}
	
	/**
	 * Returns the metadata locale ID
	 */
	public String getMetadataLocaleID()
	{
		return StringUtils.isEmpty(metadataLocaleID) ? defaultLocaleID : metadataLocaleID;
	}
	
	/**
	 * Returns the warehouse data locale ID
	 */
	public String getWarehouseDataLocaleID()
	{
		return StringUtils.isEmpty(warehouseDataLocaleID) ? defaultLocaleID : warehouseDataLocaleID;
	}
	
	/**
	 * Returns the password
	 */
	String getPassword()
	{
		return password == null ? "" : password;
	}
	
	/**
	 * This method saves the values which have been set either using the setter or via the credentials map.
	 */
	public abstract void save()
	throws MSTRPortletException;
	
	/**
	 * This method populates the default values.
	 */
	abstract protected void populate()
	throws MSTRPortletException;
	
	/**
	 * Determines the credentials have changed.
	 * @return true if changed.
	 */
	public boolean hasCredentialChanged()
	{
		// Compares each current value with the copy saved in the portlet session by
		// resetSessionParameters; the first difference returns true. Before the first save the
		// session values are absent, so this reports a change unless StringUtils.isEqual treats
		// the field and the absent value as equal.
		String uid = (String) _portlet.getPortletSessionAttribute( _request, SESSION_PARAM_UID );
		if( !StringUtils.isEqual(userID, uid) ){
			return true;
		}
		String pwd = (String) _portlet.getPortletSessionAttribute( _request, SESSION_PARAM_PWD );
		if( !StringUtils.isEqual(password, pwd) ){
			return true;
		}
		
        String displayLocale = (String) _portlet.getPortletSessionAttribute( _request, SESSION_PARAM_DISPLAY_LOCALE );
        if( !StringUtils.isEqual(displayLocaleID, displayLocale) ){
            return true;
        }
        String numberLocale = (String) _portlet.getPortletSessionAttribute( _request, SESSION_PARAM_NUMBER_LOCALE );
        // The data locale is stored under the number-locale key, so both methods must keep this
        // pairing.
        if( !StringUtils.isEqual(dataLocaleID, numberLocale) ){
            return true;
        }
        String mdLocale = (String) _portlet.getPortletSessionAttribute( _request, SESSION_PARAM_MD_LOCALE );
        if( !StringUtils.isEqual(metadataLocaleID, mdLocale) ){
            return true;
        }
        String whLocale = (String) _portlet.getPortletSessionAttribute( _request, SESSION_PARAM_WH_LOCALE );
        if( !StringUtils.isEqual(warehouseDataLocaleID, whLocale) ){
            return true;
        }
		return false;
	}
	
	/**
	 * This will set the parameters in the session. Must be called if hasCredentialChanged() returns true
	 */
	public void resetSessionParameters()
	{	
		// Writes the raw fields, not the getters, so the stored values match exactly what
		// hasCredentialChanged compares.
		_portlet.setPortletSessionAttribute( _request, SESSION_PARAM_UID, userID );
	    _portlet.setPortletSessionAttribute( _request, SESSION_PARAM_PWD, password );
	    
        _portlet.setPortletSessionAttribute( _request, SESSION_PARAM_DISPLAY_LOCALE, displayLocaleID );
        _portlet.setPortletSessionAttribute( _request, SESSION_PARAM_NUMBER_LOCALE, dataLocaleID );
        _portlet.setPortletSessionAttribute( _request, SESSION_PARAM_MD_LOCALE, metadataLocaleID );
        _portlet.setPortletSessionAttribute( _request, SESSION_PARAM_WH_LOCALE, warehouseDataLocaleID );
	}
	
	/**
	 * Clears all flags
	 */
	protected void clearFlags()
	{
		// Only the flags are reset; the stored values stay as they were.
		isCredentialSet = false;
		isDataLocaleSet = false;
		isDisplayLocaleSet = false;
		isWarehouseDataLocaleSet = false;
		isMetadataLocaleSet = false;
	}
	
	/**
	 * Validates the value
	 * @param value the authentication mode as a string
	 * @return true if the value is a supported authentication mode
	 */
	protected boolean canPopulate( String value )
	{
	    // Accepts only a non-null decimal integer equal to 1, 4, 16 or 32; non-numeric text such
	    // as "abc" fails parsing and returns false.
	    int result = 1;
		if( value == null )
		{
			return false;
		}
		
		try {
		    result = Integer.parseInt(value);
		} catch (Exception e) {
		    return false;
		}

		// Only the supported authentication modes can be populated
		if(result!= 16
				&& result!= 1
				&& result!= 4
				&& result!= 32)
		{
			return false;
		}

		return true;
	}
	
	
	/**
	 * Gets the header map. By default, this method would return an empty instance.
	 * @return the HashMap containing the headers
	 */
	public HashMap getHeaders(){
		// A new map on every call, so callers can change it without affecting later calls.
		return new HashMap();
	}
	
}
