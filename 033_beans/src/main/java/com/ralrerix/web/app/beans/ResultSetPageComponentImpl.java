package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebCluster;
import com.ralrerix.web.objects.WebClusterAdmin;
import com.ralrerix.web.objects.WebClusterNode;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.util.Iterator;

/**
 * Base class for all AppComponents which have a ResultSetBean as their top-level bean.
 * This is most commonly used to configure the page history.
 * 
 * @see #savePromptsPageToHistory()
 * @see #getKeyForRequestSuccessful()
 * @see #getKeyForRequestWaitingForUserInput()
 * @exclude
 */
public abstract class ResultSetPageComponentImpl extends PageComponentImpl {
    
    /**
     * @exclude
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ResultSetPageComponentImpl";

	//@see com.ralrerix.web.app.beans.PageComponentImpl
	//Create and use a key that uniquely identifiers the current page.
	protected String getPageHistoryKey()
	{
		// Stays empty unless the status is 3 (successful) or 6 (waiting for input), so other
		// states get no history key.
		String key = "";
		if (getResultSetBean() != null)
		{
			if (getXMLStatus() == 3)
			{
				key = getKeyForRequestSuccessful();
			}
			else if (getXMLStatus() == 6)
			{
				key = getKeyForRequestWaitingForUserInput();
			}
		}

		return key;
	}

	/**
	 * Gets the unique key for page history page.
	 * Default is to use messageId.
	 */
	protected String getKeyForRequestSuccessful()
	{
		String key = "";
		if (getResultSetBean() != null)
		{
			try { key = getResultSetBean().getMessageID(); }
			catch (WebBeanException e)
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getKeyForRequestSuccessful", "Error trying to read the message id from bean \"" + getResultSetBean().getName() + "\". ", e);
			}
		}
		return key;
	}

	/**
	 * Gets the unique key for page history page when user input is required. Think
	 * of reprompt as a state in a workflow, the key has to be unique.
	 */
	protected String getKeyForRequestWaitingForUserInput()
	{
		String key = "";
		if (getResultSetBean() != null)
		{
			// The "p" suffix keeps the prompt-page key apart from other keys made from the same
			// object.
			try { key = getResultSetBean().getObjectID() + "p"; }
			catch (WebBeanException e)
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getKeyForRequestWaitingForUserInput", "Error trying to read the message id from bean \"" + getResultSetBean().getName() + "\". ", e);
			}
		}
		return key;
	}





	protected void saveToPageHistory()
	{
	    if (getPageHistoryList() != null)
	    {
	        // Set before the tracking check, so it happens even for untracked pages.
	        getPageHistoryList().setOutOfBounds(true);
	    }
	    
	    if (getPageInfo().isTrack())
	    {
	        if ( getXMLStatus() == 3 ) 
			{
				// A successful result reached through a prompt is saved as its reprompt page when
				// reprompt is available, so going back shows the prompt.
				if ( getPageInfo().isPrompt() && getResultSetBean().isFeatureAvailable("reprompt") )
					savePromptsPageToHistory();
				else
					doSaveToPageHistory();
			}
			else if ( getXMLStatus() == 6 && 
				getResultSetBean().isFeatureAvailable("reprompt") )
				savePromptsPageToHistory();	    
	    }
	}

	/**
	 * Saves a snapshot of the current prompt page to the page history list.
	 * The getRePromptEvent() event is saved to the page history so that when the
	 * user uses back/forward the getRePromptEvent() is invoked in order to display the page.
	 *
	 * Override this event if you have a special requirement in saving a prompt
	 *
	 * @see getRePromptEvent
	 */
	public void savePromptsPageToHistory()
	{
	    if (getPageHistoryList() != null)
	    {
			ParameterBuilder builder = newURIBuilder();
			// Replaying this event from history shows the prompt page again.
			builder.addEventInfo(getRePromptEvent(), 880, 0);
			builder.setTargetBase(null);

			PageHistoryItem page = new PageHistoryItem( getPageInfo().getName(),
											builder.toString(),
											getTitle() + " - " + getDescriptor(4357),
											_titleId,
											getKeyForRequestWaitingForUserInput());
			// Type 2 marks the history item as a prompt page.
			page.setType(2);
			getPageHistoryList().addPage(page);
		}
	}

	/**
	 * When the current page is about to be cleaned up, we would need to do some
	 * clean up related tasks.
	 */
	public void cleanUp()
	{
	    try
	    {
	        // If data collection fails the prompt is not cancelled, since the status cannot be
	        // trusted.
	        collectData();
	    }
	    catch (WebBeanException e)
	    {
	        Log.logger.logp(Level.WARNING, CLASS_NAME, "cleanUp", "Error caling collact data on previous page. ", e);
	        return;
	    }
	    
	    
		//if the current page is a prompt, cancel the prompt
		if (getXMLStatus() == 6)
		{
			StringRequestKeys requestKeys = new StringRequestKeys(getCancelRePromptEvent(), 352);
			try
			{
				handleRequest(requestKeys);
			}
			catch(com.ralrerix.web.beans.WebException we)
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME, "cleanUp", "Error trying to cancel reprompt on bean '" + getResultSetBean().getName() + "'. ", we);
			}
		}
	}

	/**
	 * Override so we can save the message id to the browser cookie.
	 */
	public void saveLastPage()
	{
		super.saveLastPage();
		try
        {
            saveLastMsgIDtoCookie(getResultSetBean().getMessageID());
        }
        catch (WebBeanException e)
        {
            //OK -- without a message id there is nothing to save
        }
	}

	/**
	 * Get the current last message id cookies.
	 */
	private String getLastMsgIDCookieValue()
	{
	    String lastMsgIDCookieValue = getAppContext().getBrowserSettings().getValue("lastMsgID");
		// An empty cookie is treated as an empty JSON object.
		if ( StringUtils.isEmpty(lastMsgIDCookieValue) )
			lastMsgIDCookieValue = "{}";
		return lastMsgIDCookieValue;
	}

	/**
	 * Append message id to cookie.
	 */
	private String addLastMsgIDToCookie(String msgid)
	{
	    // Used when preferences cannot be read; the system preference "MaxMessageIdsInCookie"
	    // overrides it.
	    int maxId = 10;

	    try {
	        Preferences prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
	        if (prefs != null) {
	            maxId = prefs.getIntValue("MaxMessageIdsInCookie", 10);	            
	        }
	    }
	    catch (PreferencesException e) {
	        //Ok -- if we can't get the value, we use the default
	    }
	    
	    String lastMsgIDCookieValue = getLastMsgIDCookieValue();
	    
		try
        {
			String lastMsgIDKey = String.valueOf( getLastMessageKey() );
			
			JSONObject jobj = new JSONObject(lastMsgIDCookieValue);
			// Removing the key first puts it back as the newest entry rather than updating it in
			// place.
			jobj.remove(lastMsgIDKey);
			jobj.put(lastMsgIDKey, String.valueOf(msgid));

			// Keeps at most maxId entries; for example 12 entries with maxId 10 drop the first 2
			// keys returned by the iterator.
			int removeCount = Math.max(jobj.length()-maxId, 0);				
			if ( removeCount > 0 ) {
				int i = 0;
				Iterator it = jobj.keys();
				while( i++ < removeCount && it.hasNext() ){
					jobj.remove((String)it.next());
				}
			}

            // On a JSON parse error the cookie value is returned unchanged.
            lastMsgIDCookieValue = jobj.toString();
        }
        catch (JSONException e)
        {
            //Ok
        }
		return lastMsgIDCookieValue;
	}

	/**
	 * Remove messageid from cookie.
	 */
	private String removeLastMsgIDFromCookie(String msgid)
	{
	    getAppContext().getBrowserSettings(); 
	    String lastMsgIDCookieValue = getLastMsgIDCookieValue();
		try
        {
			JSONObject jobj = new JSONObject(lastMsgIDCookieValue);
			// The message key is removed, not a message id value; a missing key leaves the object
			// unchanged.
			jobj.remove(String.valueOf(msgid));
            lastMsgIDCookieValue = jobj.toString();
        }
	    catch (JSONException e)
        {
            //Ok
        }
		return lastMsgIDCookieValue;
	}

	/**
	 * @exclude
	 */
	public void saveLastMsgIDtoCookie(String msgid)
	{
		AppContext context = getAppContext();
		
		// Entries for every cluster node are cleared before the current one is added, even when
		// session recovery is disabled.
		resetLastMsgIDFromClusterNodes(context);

		String isEnabledSessionRecovery = context.getPreferences().getValue("enableAutomaticSessionRecovery");
		
		// The new id is stored only when automatic session recovery is set to "1".
		if ( "1".equals(isEnabledSessionRecovery) ) {
			context.getBrowserSettings().setValue("lastMsgID",
										addLastMsgIDToCookie(msgid)
			);
		}
	}
	
	//cluster
	public void resetLastMsgIDFromClusterNodes(AppContext context)
	{
		WebClusterAdmin clusterAdmin = WebObjectsFactory.getInstance().getClusterAdmin();
		try
		{
			WebAppSessionManager sessionManager = context.getAppSessionManager();	
			String intelligenceServer = sessionManager.getActiveSession().getServerName(); 
			WebCluster cluster = clusterAdmin.getCluster(intelligenceServer);
			
			int size = cluster.size();
			// On a single server there are no other node entries to clear.
			if(size > 1)
			{
				BrowserSettings bs = context.getBrowserSettings();
				for(int i=0; i<size; i++) 
				{
					WebClusterNode node = cluster.get(i);
					
					// The cookie is rewritten once for each node, and each pass reads the value
					// left by the previous one.
					bs.setValue("lastMsgID",
							removeLastMsgIDFromCookie(
							     String.valueOf(sessionManager.buildLastMessageKey(new String[]{node.getNodeName()}))
				            )
					);
				}
			}
		}
		catch (WebObjectsException e)
		{
			
		}
	}

	
	/**
	 * Must be overridden in derived classes.
	 *
	 * @see #savePromptsPageToHistory()
	 */
	protected abstract WebEvent getRePromptEvent();

	/**
	 * Must be overriden in derived classes.
	 *
	 * When the current page is about to be cleaned up, we would need to do some
	 * clean up related tasks.
	 */
	protected abstract WebEvent getCancelRePromptEvent();

	//Must be overridden in derived classes.
	protected abstract ResultSetBean getResultSetBean();

}
