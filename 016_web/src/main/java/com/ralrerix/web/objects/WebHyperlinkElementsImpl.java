package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

/**
 * Element list for hyperlink answers. Display text also gets the character references that
 * WebHyperLinkBase.decode reverses.
 */
class WebHyperlinkElementsImpl extends WebElementsImpl
{
	WebHyperlinkElementsImpl( WebObjectsFactory factory )
	{
		super( factory );
	}
	
	String processDecode(String display)
	{
		display = super.processDecode(display);
		display =  WebHyperLinkBase.decode(display);
		return display;
	}

    /**
     * After decoding, "&#39;" becomes an apostrophe only under two conditions. The preference
     * decodeLinkAnswerApostrophe must be true; it also counts as true when there are no
     * preferences or reading them fails. The ID's presentation must also be 2.
     */
    String decodeElementId(String id) 
	{
		String decodedId = processDecode(id);
		if (StringUtils.isEmpty(decodedId))
			return decodedId;
		
		try {
			Preferences pref = PreferencesMgr.getInstance().getSysDefaultPreferences();
			if (pref != null)
			{
				boolean decode = pref.getBooleanValue("decodeLinkAnswerApostrophe", true /* default*/);
				if (!decode)
					return decodedId;
			}
		} catch (PreferencesException e) {
			Log.logger.logp(Level.WARNING, "WebHyperlinkElementsImpl", "decodeElementId", "EXCEPTION", e);
		}
		//if it's not single quote, there is no need to convert
		if (WebElementHelper.determinePresentation(decodedId) != 2)
			return decodedId;
		
		decodedId = decodedId.replace( "&#39;", "'");
		return decodedId;	
	}

	WebElement addInternal( String id, int type, String text, int status ) throws IllegalArgumentException, UnsupportedOperationException
	{
	    // Matching IDs become plain elements that bypass super.addInternal, and their text and
	    // status are dropped.
	    if ( ignoreElement(id) )
	    {
	    	// create a plain element that keeps the id as it is
	    	return new WebElementImpl( factory, getSource(), id, type );
	    }
	    
	    return super.addInternal( id, type, text, status );
	}
	
	// Checks whether the element id has to be kept as a plain element
	private boolean  ignoreElement(String eid)
	{
        // An ID is kept plain if its element type is 3. It is also kept plain if it is non-empty,
        // has presentation 0 and is exactly 32 characters long.
        if (WebElementHelper.getElementType(eid) == 3
        	||  
        	(StringUtils.isNotEmpty(eid)           
           && WebElementHelper.determinePresentation(eid) == 0
           && eid.length() == 32)                  
           )
        	return true;
        else 
        	return false;
	}

}
