package com.ralrerix.web.pik;

import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.portalkit.PortalHelper;
import com.ralrerix.web.portalkit.PortalKitException;
import com.ralrerix.web.portalkit.PortalKitRequest;

import java.util.Locale;
import java.util.Properties;

import rgdk.GSServices;

/**
 * Request state that reads its server, project, user and report from gadget settings.
 */
public class PIKRequest extends PortalKitRequest
{
  
  /* Defines from the Google Gadget to retrieve */
  public static String GADGET_SETTING_SESSION_ID = "MSTRSESSIONID"; 
  public static String GADGET_SETTING_REPORTNAME = "REPORTNAME";
  public static String GADGET_SETTING_FOLDERNAME = "FOLDERNAME";
  public static String GADGET_SETTING_SERVER = "SVRNAME";
  public static String GADGET_SETTING_PROJECT = "PRJNAME";
  public static String GADGET_SETTING_USER = "MSTRLOGONNAME1";
  public static String GADGET_SETTING_PASSWORD = "MSTRPASSWORD1";

  
  /* PIK gadget Specific values*/
  private String gsServer;
  private String gsProject;
  private String gsUser;
  private String gsPassword;
  private String gsSessionID; 
  private String gsReportName;
  private String gsFolderName; 
  private GSServices gsSettings;
  
  
  /* getWebIServerSession():  We have the settings from the Gadget or Preference
   * stored in the request which we then build the session from. 
   */
  public WebIServerSession getWebIServerSession() throws PortalKitException
  {
    try
    {
      // get the iserversession from the factory
      // note: the factory will try and reuse the sessionID if we have one set.
      WebIServerSession retSession;
      boolean setRetSessionID = false;
      
      // A stored session ID is passed along so it can be reused. A null ID means no session is
      // known yet.
      retSession = PortalHelper.retrieveSession(gsServer, gsProject, gsUser, gsPassword, Locale.US, gsSessionID, null);
            
      // Store the new SessionID value back to the Google Gadget. 
      String new_sessionID;
      new_sessionID = retSession.getSessionID();
      
      // The ID is written back when none was stored or the server returned a different one, so
      // later requests reuse the current session.
      if (gsSessionID==null) {
        setRetSessionID=true;
      } else {
        if (!gsSessionID.equals(new_sessionID) ) {
          setRetSessionID=true;
        }
      }
      
      if (setRetSessionID) {
        // Create the properties
        Properties gadgetProps = new Properties();
        gadgetProps.setProperty(GADGET_SETTING_SESSION_ID, new_sessionID);
        gsSettings.addGadgetSettings(gadgetProps);
      }      
      return retSession;
    }
    catch (WebObjectsException e)
    {
      // Throw the error to the upper layers
      throw new PortalKitException(gsServer + ": " + e.getMessage());
    }
    
  }
  
  /** Stores the various gadget settings in the corresponding data fields
   * here. Throws if a required setting is missing.
   */
  public void initializeFields(GSServices gsSettings)
  {
    // Must run before getWebIServerSession and setRequestAttributes, which read the fields set
    // here.
    this.gsSettings = gsSettings;
    // Get the values from the Google Gadget
    gsReportName = this.gsSettings.getGadgetSettings().getProperty(GADGET_SETTING_REPORTNAME);
    gsFolderName = this.gsSettings.getGadgetSettings().getProperty(GADGET_SETTING_FOLDERNAME);
    gsServer = this.gsSettings.getGadgetSettings().getProperty(GADGET_SETTING_SERVER);
    gsProject = this.gsSettings.getGadgetSettings().getProperty(GADGET_SETTING_PROJECT);
    gsUser = this.gsSettings.getGadgetSettings().getProperty(GADGET_SETTING_USER);
    gsPassword = this.gsSettings.getGadgetSettings().getProperty(GADGET_SETTING_PASSWORD);
    gsSessionID = this.gsSettings.getGadgetSettings().getProperty(GADGET_SETTING_SESSION_ID);
    
    
    // All missing settings are gathered first, so one exception lists every problem. Password,
    // folder and session ID are optional.
    boolean errParams = false;
    String errorMessage = "";
    
    if (gsReportName == null || gsReportName.equals(""))
    {
      errorMessage += "Parameter " +  "Report Name" + " must refer to a valid Intelligence Server Report Name.<br>";
      errParams = true;
    }      
    
  
    if (gsServer == null || gsServer.equals(""))
    {
      errorMessage += "Parameter " + "Intelligence Server" + " must refer to a valid Intelligence Server machine.<br>";
      errParams = true;
    }
    
    if (gsProject == null || gsProject.equals(""))
    {
      errorMessage += "Parameter " + "Project" + " must refer to a valid Intelligence Server project name.<br>";
      errParams = true;
    }
    
    if (gsUser == null || gsUser.equals(""))
    {
      errorMessage += "Parameter " + "USERNAME" + " must refer to a valid Intelligence Server user name.<br>";
      errParams = true;
    }    
    
    if (errParams == true) {
      errorMessage += "Please set these parameters in the preferences.<br>";
      // The message holds HTML line breaks and is meant to be shown as markup.
      throw new PortalKitException(errorMessage);
    }
  }
 
  /** Sets the various Gadget Parameters to the request attributes for reference
   * later. 
   */
  public void setRequestAttributes()
  {
    _containerServices.setRequestAttribute(PIKController.REQ_ATTR_MSTR_ISERVER, gsServer);
    // Unlike the other keys, the report name has no constant on PIKController.
    _containerServices.setRequestAttribute("MSTRReport", gsReportName);
    _containerServices.setRequestAttribute(PIKController.REQ_ATTR_MSTR_PROJECT, gsProject);
    _containerServices.setRequestAttribute(PIKController.REQ_ATTR_MSTR_LOGON, gsUser);
    _containerServices.setRequestAttribute(PIKController.REQ_ATTR_MSTR_PASSWORD, gsPassword);
    _containerServices.setRequestAttribute(PIKController.REQ_ATTR_MSTR_FOLDER, gsFolderName);
  }
  
}
