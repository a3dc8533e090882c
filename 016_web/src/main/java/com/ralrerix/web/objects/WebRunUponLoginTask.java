package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

/**
 * Abstract class WebRunUponLoginTask used to run code upon login.
 */
abstract class WebRunUponLoginTask {
    
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebRunUponLoginTask";

    /**
     * Implement execute to run the code.  It will be called 
     * within a try catch block.
     * 
     * @param userSession the user session
     * @exception WebObjectsException
     */
    abstract void execute( WebIServerSession userSession ) throws WebObjectsException;

    /**
     * Implement getVersionTrigger to return the value of the runUponLogin
     * preferences which must be compared to the version.
     * 
     * @return String the version trigger
     */
    abstract String getVersionTrigger();

    /**
     * Tests the flag and runs the code once.
     * 
     * @param session
     * @param version
     */
    void run( WebIServerSession session, String version ) {        
        // The task runs only when the version is older than its trigger. Recording the trigger
        // afterwards stops it from running again on later logins.
        if ( StringUtils.compareFullServerVersion( version, getVersionTrigger() ) < 0 ) {
            try {
                execute( session );
                // This runs only if execute succeeded. If execute throws, the flag is not saved
                // and the task is retried at the next login.
                PreferencesMgr.getInstance().getUserPreferences( session ).setValue( "runUponLogin", getVersionTrigger() );
            } catch ( WebObjectsException e ) {
            } catch ( PreferencesException e ) {
            } catch ( Exception e ) {
                // WebObjectsException and PreferencesException are swallowed without logging. Only
                // other exceptions reach the log.
                Log.logger.logp( Level.SEVERE, CLASSNAME, "run", "EXCEPTION", e );
            }
        }
    }
}
