package com.ralrerix.web.portalkit;

/**
 * This class defines the namespace for portlet configuration parameters.
 * Use these mnemonics to configure the portlet behavior.
 */
public interface EnumPortletParms
{
  
  /**
   * Use this parm to specify a fully qualified path to the image
   * resources XML file.
   */
  public static final String IMAGE_RESOURCES = "ImageResources";
  
  /**
   * Use this parm to specify a fully qualified path to the folder 
   * style resources XML file.
   */
  public static final String FOLDER_STYLE_RESOURCES = "FolderStyleResources";
  
  /**
   * Use this parm to specify a fully qualified path to the report 
   * style resources XML file.
   */
  public static final String REPORT_STYLE_RESOURCES = "ReportStyleResources";
  
  /**
   * Use this parm to specify a fully qualified path to the style 
   * catalog.
   */
  public static final String STYLE_CATALOG = "StyleCatalog";

  /**
   * Use this parm to specify a fully qualified path to the message 
   * file.
   */
  public static final String MESSAGE_PATH = "MessagePath";
  
  /**
   * Use this parm to specify a fully qualified path to the locales
   * file.
   */
  public static final String LOCALES_FILE = "LocalesFile";
  
  /**
   * Use this parm to specify a parm defning the events bound to 
   * a portlet.
   */
  public static final String EVENT_DEFNS = "EventDefns";
  
  /**
   * Use this parm to specify a parm defning the events bound to 
   * a portlet application.
   */
  public static final String APP_EVENT_DEFNS = "AppEventDefns";

  /**
   * Use this parm to specify an AuthenticationType.
   */
  public static final String AUTHENTICATION_TYPE = "AuthenticationType";
  
  /**
   * Use this parm to specify a credential ID, if used.
   */
  public static final String CREDENTIAL_ID = "CredentialID";
  
  /**
   * Use this parm to specify a credential RESOURCE NAME, if used.
   */
  public static final String CREDENTIAL_RESOURCE_NAME = "CredentialResourceName";
  
  /**
   * Use this parm to specify an Intelligence Server Name.
   */
  public static final String ISERVER_NAME = "IServerName";
  
  /**
   * Use this parm to specify a Project Name.
   */
  public static final String PROJECT_NAME = "ProjectName";
  
  /**
   * Use this parm to define a report specification.
   */
  public static final String REPORT_SPEC = "ReportSpec";

  /**
   * Use this parm to define the MSTR report parm set style. 
   */
  public static final String REPORT_STYLE = "ReportStyle";

  /**
   * Use this parm to define the MSTR prompt parm set style. 
   */
  public static final String PROMPT_STYLE = "PromptStyle";

  /**
   * Use this parm to define the MSTR page by parm set style. 
   */
  public static final String PAGEBY_STYLE = "PageByStyle";

  /**
   * Use this parm to specify a maximum number of seconds to wait 
   * for a bean to be ready.
   */
  public static final String MAX_BEAN_AVAIL_WAIT = "MaxBeanAvailWait";
  
  /**
   * Identifies the type of MSTR web bean content (e.g., Dynamic Reports,
   * Dynamic Folders, Static Reports) that this portlet will render.
   */
  public static final String PORTLET_TYPE = "PortletType";
  
  /**
   * Identifies the type of information the credential parms (userName
   * and password) identify.  
   */
  public static final String CREDENTIAL_TYPE = "CredentialType";
  
  /**
   * Holds a value for folder style. 
   */
  public static final String FOLDER_STYLE = "FolderStyle";
  
  /**
   * Holds a value for location to start browsing in the
   * folder tree. 
   */
  public static final String FOLDER_ROOT_SPEC = "FolderRootSpec";
  
  /**
   * Holds a slash separated folder path in the 
   * folder tree, used as the default folder root.
   */
  public static final String FOLDER_ROOT_PATH = "FolderRootPath";
  
  /**
   * Holds the folder display mode.
   */
  public static final String FOLDER_DISPLAY_MODE = "FolderDisplayMode";
  
  /**
   * The portlet ID that a portlet should target when the 
   * user performs a drill-to-report operation.
   */
  public static final String TARGET_PORTLET_ID = "TargetPortletID";


}
