/*
 * Builds and sends a server XML command that asks for OAuth source information for one database
 * role, and returns the server's reply string. process gets the session ID and gathers client_id,
 * client_secret and redirect_uri, either from the system default preferences
 * (prepareClientParameters) or from fixed literals (setPreConfigClientParametersForWS). It then
 * builds the command inside the st/sst/st/cmd wrapper from basicXMLBbuilder. The client values go
 * into the command only when the useWebserverOAuthParameters preference is 1 or the preconfigured
 * path is chosen, while scope and a dynamic redirect are added whenever they are non-empty. Both
 * helpers branch on the DBROLEID_ constants, so a new role needs a branch in each.
 */
package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GetWebServiceURLHandler 
{
    /**
     * Role IDs are compared with equals against the dbRoleID argument. DBROLEID_SALESFORCE and
     * DBROLEID_SALESFORCE2 share one branch, and so do DBROLEID_GOOGLEDRIVE,
     * DBROLEID_GOOGLEANALYTICS and DBROLEID_BIGQUERY.
     */
    public static final String DBROLEID_SALESFORCE = "AC41E217C55342DC871C511E77EBE4D0";
    public static final String DBROLEID_SALESFORCE2 = "136A993630BE4A72B6E24C8029DC7FEE";
    public static final String DBROLEID_DROPBOX = "897B0012B9A24BF9AB297BA654F21482";
    public static final String DBROLEID_GOOGLEDRIVE = "4FC38D1FC0E140EB8FCD2CBAA235E1DE";
    public static final String DBROLEID_GOOGLEANALYTICS = "1304214B5640429EBC5FA0820E64DEC4";
    public static final String DBROLEID_BIGQUERY = "021CDA5330A0437A8477B597796F2AC3";
    public static final String DBROLEID_TWITTER = "7FADDA9B2CF44458A38DE40C786FD99D";
    public static final String DBROLEID_FACEBOOK = "C4232C63F23D4932B75CFBAC950EADE7";
    
    
    /**
     * Reads the three client values for dbRoleID from the system default preferences, using one
     * key prefix per role family (sf, gd, dropbox, tw, fb), and adds tokenURL and, for some roles,
     * idURL. The LinkedHashMap keeps insertion order: tokenURL, idURL, then client_id,
     * client_secret, redirect_uri. An unrecognized role ID matches no branch and still returns the
     * three client keys, each mapped to null. Throws WebException when the preferences cannot be
     * loaded or dbRoleID is null.
     */
    private static Map<String,String> prepareClientParameters(String dbRoleID) throws WebException 
    {
        Map<String,String> cParams = new LinkedHashMap();
        Preferences prefs = null;
        try {
            prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
        } catch (PreferencesException ex) {
            throw new WebException(ex);
        }
        
        if (dbRoleID == null) 
        {
            throw new WebException("NULL dbRoleID");
        }
        
        String clientID = null;
        String clientSecret = null;
        String redirectURL = null;
        
        // Example: DBROLEID_SALESFORCE2 takes this branch and reads sfClientID, sfClientSecret and
        // sfRedirectURL.
        if (dbRoleID.equals(DBROLEID_SALESFORCE) || dbRoleID.equals(DBROLEID_SALESFORCE2)) 
        {
           cParams.put("tokenURL", "https://login.salesforce.com/services/oauth2/token");
           
           clientID = prefs.getValue("sfClientID");
           clientSecret = prefs.getValue("sfClientSecret");
           redirectURL = prefs.getValue("sfRedirectURL");                
        } 
        else if (dbRoleID.equals(DBROLEID_GOOGLEDRIVE) || dbRoleID.equals(DBROLEID_GOOGLEANALYTICS) || dbRoleID.equals(DBROLEID_BIGQUERY))
        {
            cParams.put("tokenURL", "https://accounts.google.com/o/oauth2/token");
            cParams.put("idURL", "https://www.googleapis.com/oauth2/v1/userinfo");
            
            clientID = prefs.getValue("gdClientID");
            clientSecret = prefs.getValue("gdClientSecret");
            redirectURL = prefs.getValue("gdRedirectURL");                
        }
        else if (dbRoleID.equals(DBROLEID_DROPBOX)) 
        {
            cParams.put("tokenURL", "https://api.dropbox.com/1/oauth2/token");
            cParams.put("idURL", "https://api.dropbox.com/1/account/info");
            
            clientID = prefs.getValue("dropboxClientID");
            clientSecret = prefs.getValue("dropboxClientSecret");
            redirectURL = prefs.getValue("dropboxRedirectURL");  
        }
        else if (dbRoleID.equals(DBROLEID_TWITTER)) 
        {
            // The DBROLEID_TWITTER and DBROLEID_FACEBOOK branches set no tokenURL or idURL, so
            // only the three client keys are returned for them.
            clientID = prefs.getValue("twClientID");
            clientSecret = prefs.getValue("twClientSecret");
            redirectURL = prefs.getValue("twRedirectURL");  
        }
        else if (dbRoleID.equals(DBROLEID_FACEBOOK)) 
        {

            
            clientID = prefs.getValue("fbClientID");
            clientSecret = prefs.getValue("fbClientSecret");
            redirectURL = prefs.getValue("fbRedirectURL");  
        }
        // These puts come after the branches so that every path, an unmatched role included,
        // returns the same three keys.
        cParams.put("client_id", clientID);
        cParams.put("client_secret", clientSecret);
        cParams.put("redirect_uri", redirectURL);  
        
        return cParams;
    }
    
    /**
     * Has the same branch structure and map layout as prepareClientParameters, but the client
     * values are fixed string literals and no preferences are read, so the only failure is a null
     * dbRoleID. An unmatched role again yields null client values.
     */
    private static Map<String,String> setPreConfigClientParametersForWS(String dbRoleID) throws WebException 
    {
        Map<String,String> cParams = new LinkedHashMap();
        
        if (dbRoleID == null) 
        {
            throw new WebException("NULL dbRoleID");
        }
        
        String clientID = null;
        String clientSecret = null;
        String redirectURL = null;
        
        if (dbRoleID.equals(DBROLEID_SALESFORCE) || dbRoleID.equals(DBROLEID_SALESFORCE2)) 
        {
           cParams.put("tokenURL", "https://login.salesforce.com/services/oauth2/token");
           
           clientID = "YOUR_SALESFORCE_CLIENT_ID";
           clientSecret = "YOUR_SALESFORCE_CLIENT_SECRET";
           redirectURL = "http://localhost";                
        } 
        else if (dbRoleID.equals(DBROLEID_GOOGLEDRIVE) || dbRoleID.equals(DBROLEID_GOOGLEANALYTICS) || dbRoleID.equals(DBROLEID_BIGQUERY))
        {
            cParams.put("tokenURL", "https://accounts.google.com/o/oauth2/token");
            cParams.put("idURL", "https://www.googleapis.com/oauth2/v1/userinfo");
            
            clientID = "YOUR_GOOGLE_CLIENT_ID";
            clientSecret = "YOUR_GOOGLE_CLIENT_SECRET";
            redirectURL = "http://localhost";                
        }
        else if (dbRoleID.equals(DBROLEID_DROPBOX)) 
        {
            cParams.put("tokenURL", "https://api.dropbox.com/1/oauth2/token");
            cParams.put("idURL", "https://api.dropbox.com/1/account/info");
            
            clientID = "YOUR_DROPBOX_CLIENT_ID";
            clientSecret = "YOUR_DROPBOX_CLIENT_SECRET";
            redirectURL = "http://localhost";  
        }
        else if (dbRoleID.equals(DBROLEID_TWITTER)) 
        {
            
            clientID = "YOUR_TWITTER_CONSUMER_KEY";
            clientSecret = "YOUR_TWITTER_CONSUMER_SECRET";
            redirectURL = "http://127.0.0.1";  
        }
        else if (dbRoleID.equals(DBROLEID_FACEBOOK)) 
        {
            
            clientID = "YOUR_FACEBOOK_APP_ID";
            clientSecret = "YOUR_FACEBOOK_APP_SECRET";
            redirectURL = "http://localhost/";  
        }
        
        cParams.put("client_id", clientID);
        cParams.put("client_secret", clientSecret);
        cParams.put("redirect_uri", redirectURL);  
        
        return cParams;
    }
    
    /**
     * Returns the raw reply from sendXMLCommand. fgValue becomes the fg attribute of gsrcinf and
     * dbRoleID becomes the dbrid attribute of oasrc. Failures in the session lookup, the
     * preferences, the parameter preparation and the send are all rethrown as HandlerException.
     */
    public static String process(WebObjectsFactory factory, String dbRoleID, String fgValue, String scope, boolean isPreConfig, String dynamicRedirectURL) throws HandlerException 
    {
        
        WebIServerSession iss = factory.getIServerSession();
        
        String sessionID = "";
        try {
            // The same session ID is written into the XML and passed as the session argument of
            // sendXMLCommand.
            sessionID = iss.getSessionID(false);
        } catch (WebObjectsException ex) {
            throw new HandlerException(ex);
        }
        
        String dbRoleIDForFG = dbRoleID;
        
        // A HashMap is enough here, since entries are only read back by key.
        Map<String,String> cParams = new HashMap();
        
        Preferences prefs = null;
        try {
            prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
        } catch (PreferencesException ex) {
            throw new HandlerException(ex);
        }
        
        try {
            // use the preconfigured client parameters when requested
            if (isPreConfig) {
                cParams.putAll(setPreConfigClientParametersForWS(dbRoleIDForFG));
            } else { // otherwise, prepare the client parameters the regular way.
                cParams.putAll(prepareClientParameters(dbRoleIDForFG));
            }
        } catch (WebException ex) {
            // Any WebException, a null dbRoleID included, becomes a HandlerException with this
            // fixed message.
            throw new HandlerException("Unable to get the URL for the selected web service.");
        }
        
        

        // The builder starts inside st/sst/st/cmd, and each addChild below opens an element under
        // the current one, giving cmd, gsrcinf, oasrc, sinf.
        XMLBuilder xmlbuilder = basicXMLBbuilder();        
        xmlbuilder.addChild("gsrcinf");
        XMLUtils.appendResolvedSessionId(sessionID, xmlbuilder);
        xmlbuilder.addAttribute("fg", fgValue);
        xmlbuilder.addChild("oasrc");
        xmlbuilder.addAttribute("dbrid", dbRoleID);
        if (isPreConfig) {
            xmlbuilder.addAttribute("preconfig_oauth", "1");
        }
        xmlbuilder.addChild("sinf");
        xmlbuilder.addAttribute("cn", 4);

        // add the oauth parameters.
        if((prefs.getIntValue("useWebserverOAuthParameters",0)==1)||(isPreConfig))
        {
            // Each stkn is one name/value pair and is closed right away, so the next stkn sits
            // beside it under sinf. dbRoleIDForFG is non-null here, because a null ID has already
            // failed in the helpers.
            xmlbuilder.addChild("stkn");
            // For DBROLEID_TWITTER the same three values are sent under oauth_consumer_key,
            // oauth_consumer_secret and oauth_callback instead of client_id, client_secret and
            // redirect_uri.
            if (dbRoleIDForFG.equals(DBROLEID_TWITTER)) {
                xmlbuilder.addAttribute("n", "oauth_consumer_key");
            } else {
                xmlbuilder.addAttribute("n", "client_id");
            }
            xmlbuilder.addAttribute("v", cParams.get("client_id"));
            xmlbuilder.closeElement();

            xmlbuilder.addChild("stkn");
            if (dbRoleIDForFG.equals(DBROLEID_TWITTER)) {
                xmlbuilder.addAttribute("n", "oauth_consumer_secret");
            } else {
                xmlbuilder.addAttribute("n", "client_secret");
            }
            xmlbuilder.addAttribute("v", cParams.get("client_secret"));
            xmlbuilder.closeElement();

            xmlbuilder.addChild("stkn");
            if (dbRoleIDForFG.equals(DBROLEID_TWITTER)) {
                xmlbuilder.addAttribute("n", "oauth_callback");
            } else {
                xmlbuilder.addAttribute("n", "redirect_uri");
            }
            xmlbuilder.addAttribute("v", cParams.get("redirect_uri"));
            xmlbuilder.closeElement();
        }

        
        // add the scope parameter, if we have that.
        if (StringUtils.isNotEmpty(scope)) 
        {
            // scope is sent whenever it is non-empty, whatever the credential preference says.
            xmlbuilder.addChild("stkn");
            xmlbuilder.addAttribute("n", "scope");
            xmlbuilder.addAttribute("v", scope);
            xmlbuilder.closeElement();
        }
        
        if (StringUtils.isNotEmpty(dynamicRedirectURL)) 
        {
            // dynamicRedirectURL is sent as dynamicRedirectURI only when non-empty, and it is
            // added alongside any redirect_uri token, not in place of it.
            xmlbuilder.addChild("stkn");
            xmlbuilder.addAttribute("n", "dynamicRedirectURI");
            xmlbuilder.addAttribute("v", dynamicRedirectURL);
            xmlbuilder.closeElement();
        }
        
        // closeAll closes sinf and every enclosing element up to the outer st, so toString yields
        // a complete document.
        xmlbuilder.closeAll();
        
        String out = null;
        try {
            out = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlbuilder.toString(), sessionID, null, 0L, new IntWrapper(), new StringWrapper());
        } catch (MSTRWebAPIException wapiEx) {
            throw new HandlerException(wapiEx);
        }
        
        return out;
    
        
    }

    /**
     * Opens st, sst, st and cmd without closing them, so the caller's elements land inside cmd and
     * the caller must finish with closeAll.
     */
    private static XMLBuilder basicXMLBbuilder() 
    {
        XMLBuilder builder = new XMLBuilder();
        builder.addChild("st");  
        builder.addChild("sst");
        builder.addChild("st");
        builder.addChild("cmd");
        return builder;
    }
    
}
