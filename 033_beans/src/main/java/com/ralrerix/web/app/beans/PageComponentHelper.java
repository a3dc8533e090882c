package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebViewMediaSettings;

public class PageComponentHelper {
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.PageComponentHelper";	 //$NON-NLS-1$
	
	private static final String REQUESTKEY_EVENT = "evt"; //$NON-NLS-1$
		
	public static int getEventId(RequestKeys keys){
    	
    	// A missing or empty event value yields 0, and so does a value that cannot be parsed.
    	int eid = 0;
    	String eveId= keys.getValue(REQUESTKEY_EVENT);
		if (StringUtils.isEmpty(eveId)){
			return eid;
		}
		try {
			eid = Integer.parseInt(eveId);
		} catch (NumberFormatException e) {
			// The parse failure is logged at SEVERE, and the method still returns 0.
			Log.logger.logp(Level.SEVERE,CLASS_NAME,"getEventId","WebBeanException in setting the available media",e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return eid;    	
    }
	
	// export media values
	public static boolean isExporting(int globalMedia){
		
		boolean isExport = false;
		// Only exact single values match; a bit combination of these values is not treated as
		// exporting.
		switch (globalMedia){
		case 16:
		case 32:
		case 64:
		case 256:
		case 512:
		case 1024:
			isExport = true;
			break;
		}
		return isExport;
	}

	/**
	 * checks for non valid view media 
	 * @param media 
	 * @param viewMediaSettings 
	 * @return true if media is non valid else false, also returns false if the settings are null
	 */
	public static boolean isNotValidViewMedia(int media , WebViewMediaSettings viewMediaSettings)
    {	
		// Null settings count as valid media.
		if( viewMediaSettings == null )
		{
			return false;
		}
       
        // An available-modes value of 0 or less means no restriction; otherwise the media is
        // invalid when it shares no bit with the available modes, for example available 6 and
        // media 1 gives invalid.
        if ( viewMediaSettings.getAvailableModes() > 0 && ( viewMediaSettings.getAvailableModes() & media ) == 0 )
        {
            return true;
        }
        return false;
	}
}
