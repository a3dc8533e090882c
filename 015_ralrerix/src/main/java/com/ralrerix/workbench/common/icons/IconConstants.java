/*
 * Holds the string keys that the icon loaders turn into resource paths; each value is a file base
 * name without extension, which IconUtilities wraps as images/<value>.gif or .jpg beside its own
 * class, so a key is only useful while a file of that exact name exists.
 */
package com.ralrerix.workbench.common.icons;

public class IconConstants {
   /**
    * For example ICON_APPLICATION_32 resolves to images/workbench32.gif; renaming a value without
    * renaming the file makes getIcon return null.
    */
   public static final String ICON_APPLICATION_16 = "workbench16";
   public static final String ICON_APPLICATION_32 = "workbench32";
   public static final String ICON_EMPTY = "empty";
   
   // Splash and about box images
   public static final String IMAGE_SPLASH = "Splash";
   /**
    * These keys have no extension either, and IconUtilities offers both a .gif and a .jpg lookup,
    * so the same key can name two different files depending on which getter is called.
    */
   public static final String IMAGE_ABOUT = "AboutControlCenter";
   public static final String IMAGE_ABOUT_LIC_MGR = "AboutLicMgr";
   public static final String IMAGE_ABOUT_ODBC_TEST = "AboutODBCTest";
   public static final String IMAGE_ABOUT_CMD_MGR = "AboutCmdMgr";
   public static final String IMAGE_ABOUT_ADMIN = "AboutAdmin";

   public static final String ICON_LANGUAGE_32 = "language";
   /**
    * Resources are found through Class.getResource, and lookups inside a jar match case exactly,
    * so "arrowup" will not find a file named ArrowUp.gif.
    */
   public static final String ICON_ARROW_UP = "arrowup";
   public static final String ICON_ARROW_DOWN = "arrowdown";
   
   // General
   public static final String ICON_DELETE = "delete";
   public static final String ICON_SAVE = "save";
   public static final String ICON_REFRESH = "refresh";
   public static final String ICON_RENAME = "rename";
   public static final String ICON_EDITOBJECT = "editobject";
   public static final String ICON_SAVEIMAGE = "saveimage";
   public static final String ICON_PRINT = "print";
   public static final String ICON_UPONELEVEL = "uponelevel";
   public static final String ICON_PROPERTIES = "properties";
   public static final String ICON_IMAGESTOP = "imagestop";
   public static final String ICON_IMAGERESUME = "imageresume";
   public static final String ICON_COPY = "copy";
   public static final String ICON_MOVETOFOLDER = "movetofolder";
   
   // Server Configuration
   public static final String ICON_SERVERCONFIG_16 = "serverconfig16";
   public static final String ICON_SERVERCONFIG_32 = "serverconfig32";
   
   // Folder
   public static final String ICON_CLOSEDFOLDER_16 = "closedfolder";
   /**
    * The size suffixes in the constant names are not always in the values: ICON_CLOSEDFOLDER_16
    * resolves to images/closedfolder.gif while the 32 key resolves to images/closedfolder32.gif.
    */
   public static final String ICON_CLOSEDFOLDER_32 = "closedfolder32";
   public static final String ICON_OPENFOLDER_16 = "openfolder";
   public static final String ICON_OPENFOLDER_32 = "openfolder";
   
   // Privileges
   public static final String ICON_GRANTACCESS = "grantaccess";
   public static final String ICON_PRIVILEGE = "privilege";
   public static final String ICON_PRIVILEGE_INHERITED = "privilegeinherited";
   
   // User Manger
   public static final String ICON_USERMANAGER_16 = "usermanager";
   public static final String ICON_USER_16 = "user";
   public static final String ICON_USER_32 = "user32";
   public static final String ICON_USERGROUP_16 = "usergroup";
   public static final String ICON_USERGROUP_32 = "usergroup32";
   
   // Project Source
   public static final String ICON_PROJECT = "project";
   public static final String ICON_3TPROJECTSOURCE_16 = "3tprojectsource";
   public static final String ICON_3TPROJECTSOURCE_32 = "3tprojectsource32";
   
   // Administration / Sessions / Scheduler Manager / Monitors
   public static final String ICON_PERFORMANCEMONITORFOLDER_16 = "perfmonmgr";
   public static final String ICON_PERFORMANCEMONITORFOLDER_32 = "perfmonmgr32";
   
   /**
    * Here both sizes carry an explicit suffix, giving images/perfmon16.gif and
    * images/perfmon32.gif.
    */
   public static final String ICON_PERFORMANCEMONITOR_16 = "perfmon16";
   public static final String ICON_PERFORMANCEMONITOR_32 = "perfmon32";
   
   
   public static final String ICON_NEWFOLDER = "newfolder";
   public static final String ICON_NEWOBJECT = "newobject";
   
   // Catalog
   public static final String ICON_DBROLE = "dbrole";

   // Tool Icons
   public static final String ICON_TOOL_CONFIGWIZARD = "configwizard";
	/**
	 * A key with no matching file is not an error at this level: getIcon returns null for it
	 * instead of throwing.
	 */
	public static final String ICON_TOOL_SERVICEMGR = "servicemanager";
	public static final String ICON_TOOL_LICMGR = "licmanager";
	public static final String ICON_TOOL_DSNCREATOR = "configwizard";
	public static final String ICON_TOOL_DIAGNOSTICS = "diagnostics";
	public static final String ICON_TOOL_TESTODBC = "testodbc";
	public static final String ICON_TOOL_ODBCADMIN = "odbcmgr";

   // Help Icons
   public static final String ICON_HELP_MAIN = "helpmain";
   public static final String ICON_HELP_WEB = "helpweb";
   public static final String ICON_HELP_CONTENTS = "helpcontents";

	public static final String ICON_HIGHLIGHT = "highlight";
	public static final String ICON_STOP = "stop";
	public static final String ICON_GO = "go";
	public static final String ICON_ABOUT = "about";
	public static final String ICON_CLEAR_ALL = "clearall";
   public static final String ICON_EDITOR = "editor";

   // Dialog
   public static final String ICON_CRITICAL_32 = "critical32";
   /**
    * The trailing 32 is part of the file name: ICON_QUESTION_32 resolves to images/question32.gif.
    */
   public static final String ICON_QUESTION_32 = "question32";
   public static final String ICON_EXCLAMATION_32 = "exclamation32";
   
   // Editors
   public static final String ICON_DIFFERENT_OBJ_TYPE = "diffobjtype";
   
   // Hourglass
   public static final String ICON_HOURGLASS = "hourglass";
   /**
    * ICON_HOURGLASS is the key both feedback dialogs pass to getIcon for their wait label, loading
    * images/hourglass.gif; this static key names a separate file, images/hourglass_static.gif.
    */
   public static final String ICON_HOURGLASS_STATIC = "hourglass_static";
  
}
