/*
 * Collects the consumer web base URLs configured for the connected projects and returns them with
 * a flag saying whether any session was processed. It walks the application's session list and
 * skips sessions whose privilege check returns false. For each remaining session it reads the
 * system-default preferences for that session's server and project, and gathers the
 * consumerWebBaseURL values into a set. The result is one block with a Boolean 'privileged'
 * property and a 'libraries' list holding one block per distinct URL.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebIServerSessionList;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Task to get the URL list for RalreRix Library from all connected projects.
 *
 */
public class GetLibraryWebListTask extends AbstractAppTask
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.tasks.GetLibraryUrlsTask";
	
    public GetLibraryWebListTask()
    {
        super("Get URLs of RalreRix Library from all connected projects.");
    }

    @Override
    public void processRequest(TaskRequestContext reqCtx, MarkupOutput output) throws TaskException
    {
        WebAppSessionManager appSessionManager = null;
        // Get the application session manager
        try
        {
            // The cast requires an app-level request context; any failure here, including a wrong
            // context type, is rethrown as TaskException before any output is written.
            appSessionManager = ((AppTaskRequestContext) reqCtx).getAppContext().getAppSessionManager();
        }
        catch (Exception e)
        {
            throw new TaskException(e);
        }
        
        // A HashSet drops URLs shared by several projects, and its iteration order, and so the
        // order of the output list, is unspecified.
        Set libraryUrls = new HashSet();
        // Stays false when there are no sessions or when every session fails the check, e.g. two
        // sessions that both lack the privilege give privileged=false and an empty library list.
        boolean privileged = false;
        
        WebIServerSessionList sessions = appSessionManager.getSessionList();
        if(sessions != null)
        {
        	for(int i = 0; i < sessions.size(); i++)
        	{
        		WebIServerSession session = (WebIServerSession) sessions.get(i);
        		try
        		{
        			// A session is skipped only when the check returns false; a check that throws
        			// is logged, and the session is then processed as if it were privileged.
        			if(session.checkUserPrivilege(273) == false)
        			{
        				continue;
        			}
        		}
        		catch(WebObjectsException e)
        		{
        			//Failed to check user privilege, we should not block user
        			Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", "Failed to check user privilege of " + session.getLogin() + ". " + e.getMessage());
        		}
        		
        		privileged = true;
        		
        		String serverName = session.getServerName();
        		String projectName = session.getProjectName();
        		
        		try
        		{
					// A preferences failure for one project is logged, and the loop moves on to
					// the next session.
					extractFromPreferences(libraryUrls, PreferencesMgr.getInstance().getSysDefaultPreferences(serverName, projectName));
        		}
        		catch(PreferencesException e)
        		{
        			Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", "Failed to get the URL of RalreRix Library for " + projectName + " (" + serverName + "). " + e.getMessage());
        		}
        	}
        }

        //Append to the markup
        Block block = BlockFactory.getInstance().newBlock();
        // Written even when the library list ends up empty.
        block.setOrCreateProperty("privileged", "Boolean", privileged);
        BlockList libraryList = block.putNewList("libraries");
        for(Iterator iter = libraryUrls.iterator(); iter.hasNext();)
		{
            String libraryUrl = (String) iter.next();
            Block blockLib = libraryList.addNewBlock();
            blockLib.setOrCreateProperty("url", "String", libraryUrl);
        }
        
        output.append(block);
    }
    
    /**
     * Extract library from consumer preference.
     * 
     * @param libraries
     * @param preferences
     */
    private static void extractFromPreferences(Set<String> libraries, Preferences preferences)
    {
    	// Null arguments make this a no-op, and empty URL values are not collected.
    	if(libraries != null && preferences != null)
    	{
    		String webBaseUrlP = preferences.getValue("consumerWebBaseURL");
    		if (StringUtils.isNotEmpty(webBaseUrlP))
    		{
    			libraries.add(webBaseUrlP);
    		}
    	}
    }
}
