package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.WebBeanFactory;

import java.io.IOException;
import java.util.StringTokenizer;

public class ClientSideDescriptorTagHelper extends AbstractNoBodyTagHelper 
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ClientSideDescriptorTagHelper";
	/**
	 * RECORD_DELIMITER is used for separating different records in the descriptor string. All descriptors in one string will be output in one script tag.
	 * UNIT_DELIMITER is used for separating the ID and content in the descriptor string.
	 */
	public static final char RECORD_DELIMITER = 30, UNIT_DELIMITER = 31;
	
	/** IDs of description tags to be added to the page, e.g. ralrerixWeb.ProgressMsg_XXX */ 
	private String _IDs = null;
	
	/** prefix of the description tag, which is used for generating the correct JavaScript string */
	private String _prefix = DEFAULT_PREFIX;
	/**
	 * Declared after _prefix but static, so it is already set when instance fields initialize.
	 */
	private static String DEFAULT_PREFIX = "mstrWeb.";
	
	
	@Override
	public void cleanState() 
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "cleanState");
		
		// _prefix is not reset here, so a prefix set for one use stays on a reused helper.
		super.cleanState();
		_IDs = null;
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "cleanState");
	}
	
	/**
	 * This method retrieves descriptors of the IDs specified and returns it as a JavaScript segment
	 */
	@Override
	public MarkupOutput getContent() throws IOException
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getContent");
		}
		
		MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
		if (_mstrPage == null)
		{
			return output;
		}
		
		Messages msg = _mstrPage.getAppContext().getMessages();
		String content = null;
		MarkupOutput mo = WebBeanFactory.getInstance().newMarkupOutput();
		
		// The guard keeps the script harmless on pages where the client descriptor registry is not
		// loaded.
		mo.append("if (typeof(ralrerix) != 'undefined' && ralrerix.descriptors) {");
			mo.append("ralrerix.descriptors.addDescriptors(\"");
			// _IDs must be set; a null value makes StringTokenizer throw. Empty tokens are
			// skipped, so "a,,b" yields two records.
			for (StringTokenizer st = new StringTokenizer(_IDs, ",") ; st.hasMoreTokens();)
			{
				String ID = st.nextElement().toString();
				content = msg.getString(_prefix+ID);
				
				mo.appendHtml(ID);
				mo.append(UNIT_DELIMITER);
				mo.appendJS(content);
				mo.append(RECORD_DELIMITER);
			}
			mo.append("\");");
		mo.append("}");
		
		ClientSideHelper.addInlineScript(output, _mstrPage.getAppContext(), mo);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getContent");
		}
		
		return output;
	}

	/**
	 * Sets the name of the IDs of description tags to be added to the page, e.g. ralrerixWeb.ProgressMsg_XXX.
	 * 
	 * @param IDs - A comma delimited list of IDs of description tags to be added to the page, without the prefix value.
	 */
	public void setIDs(String IDs)
	{
		_IDs = IDs;
	}
	
	/**
	 * Sets the prefix of the description tags in Messages. The default prefix is mstrWeb.
	 * 
	 * @param prefix - The prefix that will be used for finding all description tags in Messages
	 */
	public void setPrefix(String prefix){
		_prefix = prefix;
	}
}
