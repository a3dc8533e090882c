package com.ralrerix.web.app.utils;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.LoggerHelper;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.MessageInfo;
import com.ralrerix.web.beans.MessagesManager;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.controller.ControllerHelper;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

public class HelpHelper
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.utils.HelpHelper"; //$NON-NLS-1$

    public static final String HELP_TYPE_NONE = "none"; //$NON-NLS-1$
    public static final String HELP_TYPE_USER = "user"; //$NON-NLS-1$
    public static final String HELP_TYPE_ADMIN= "admin"; //$NON-NLS-1$
    public static final String HELP_TYPE_CUSTOM = "help"; //$NON-NLS-1$
    public static final String HELP_TYPE_LIBRARY = "library"; //$NON-NLS-1$

    public static final String TYPE_HELP_CUSTOM_TAG = "custom"; //$NON-NLS-1$
    public static final String TYPE_HELP_USER_TAG = "helpUser"; //$NON-NLS-1$
    public static final String TYPE_HELP_ADMIN_TAG = "helpAdmin"; //$NON-NLS-1$
    
    /**
    * Folder for user documentation
    */
    private static final String HELP_USER_FOLDER_NAME = "MSTRWeb"; //$NON-NLS-1$

    /**
    * Folder for admin documentation
    */
    private static final String HELP_ADMIN_FOLDER_NAME = "WebAdmin"; //$NON-NLS-1$

    /**
     * Folder for mobile admin documentation
     */
    private static final String HELP_MOBILE_ADMIN_FOLDER_NAME = "MobileAdmin"; //$NON-NLS-1$
    
    /**
    * Folder for library documentation
    */
    private static final String HELP_LIBRARY_FOLDER_NAME = "Library"; //$NON-NLS-1$

    /**
    * Folder for 508 accessible documentation
    */
    private static final String HELP_508_FOLDER_NAME = "508"; //$NON-NLS-1$

    /**
     * Folder for standard DHTML documentation
     */
    private static final String HELP_DHTML_FOLDER_NAME = "WebHelp"; //$NON-NLS-1$

    /**
     * html page identifying starting page in the user
     * on-line help system
     */
    private static final String HELP_USER_MAIN_PAGE = "RalreRix_Web_Help.htm"; //$NON-NLS-1$

    /**
     * html page identifying starting page in the administrator
     * on-line help system
     */
    private static final String HELP_ADMIN_MAIN_PAGE = "RalreRix_Web_Administrator_Help.htm"; //$NON-NLS-1$

    /**
     * Provide default Mobile Admin Page
     */
    private static final String HELP_MOBILE_ADMIN_MAIN_PAGE = "mobileserver.htm"; //$NON-NLS-1$

    /**
     * Information on Manage system from web page
     */
    private static final String HELP_WEB_ADMIN_MAIN_PAGE = "Manage_system_from_Web.htm"; //$NON-NLS-1$
    
    /**
     *  Prefix for localized online help directory name
     */
    private static final String LOCALE_FOLDER_PREFIX = "Lang_"; //$NON-NLS-1$

    
    /**
     * Constant for the help link to be built in the correct format
     */
    private static final String FOLDER_BREAK = "/"; //$NON-NLS-1$
    private static final String TOPIC_BREAK = "#"; //$NON-NLS-1$
    
    private static final String BUTTON_HELP_CSS = "mstrIcon-btn mstrIcon-btnHelp"; //$NON-NLS-1$
    private static final String BUTTON_HELP_ACCESS_CSS = "mstrIcon-btn mstrIcon-btnHelpAcc"; //$NON-NLS-1$
    private static       String IMAGE_HELP = "btnHelp_red.gif";  //$NON-NLS-1$
    private static       String IMAGE_BLANK = "../images/1ptrans.gif";  //$NON-NLS-1$
     
    private static final String DEFAULT_HELP_LOCALE_ID = "1033"; //$NON-NLS-1$
     
    /**
     * The following function returns the full help link for the given help type
     * 
     * @param helpType
     * @param appContext
     * @param helpTopic
     * @return
     */
    public static String getHelpLink(String helpType, AppContext appContext, String helpTopic)
    {
        String helpLink = null;
        
        //check if the library document link is to be built. It is same as the user document with a different folder path
        if (HELP_TYPE_LIBRARY.equals(helpType))
        {
            // A library link is built as a user link and then has the first occurrence of the user
            // folder name swapped for the library folder name. If the resource folder or the
            // configured help URL also contains that folder name, the earlier occurrence gets
            // replaced instead.
            helpLink = getHelpLink(HELP_TYPE_USER, appContext, helpTopic);
            helpLink = helpLink.replaceFirst(HELP_USER_FOLDER_NAME, HELP_LIBRARY_FOLDER_NAME);
        }
        else
        {
            // Both the short type names and the tag names are accepted here, so "help" and
            // "custom" both select custom help, and "user" and "helpUser" both select user help.
            // Any other value, including null, falls through to administrator help.
            helpLink = getHelpLink(HELP_TYPE_CUSTOM.equals(helpType) || TYPE_HELP_CUSTOM_TAG.equals(helpType), HELP_TYPE_USER.equals(helpType)
                    || TYPE_HELP_USER_TAG.equals(helpType), appContext, helpTopic);
        }
        
        return helpLink;
    }
    
    /**
     * Generate help link based on help requirement, e.g. RalreRix Web help, Web Administrator help, etc 
     * @param isCustomHelp
     * @param isUserHelp
     * @param appContext
     * @param helpTopic
     * @return
     */
    public static String getHelpLink(boolean isCustomHelp, boolean isUserHelp, AppContext appContext, String helpTopic)
    {
        
        String helpTopicLocalePath = ""; //$NON-NLS-1$
        MessagesManager messagesManager = appContext.getMessages().getMessagesManager();
        String browserLocaleId = messagesManager.getBrowserLocale(appContext.getBrowserLocaleId());
        MessageInfo messageInfo = messagesManager.getMessageInfo(browserLocaleId);
        Preferences adminPrefs = ControllerHelper.getAdminPrefs();
        boolean useHelpUrl = false;
        if (adminPrefs != null)
        {
            String helpUrl = adminPrefs.getValue("helpLocation"); //$NON-NLS-1$
            // Any value other than "0", including null, turns on the configured help URL. The base
            // therefore comes from the admin preference "helpUrl" instead of the resources folder.
            if (!"0".equals(helpUrl))
                useHelpUrl = true;
        }

        Preferences userPref = appContext.getPreferences();
        boolean isAccessibilityEnabled = false;
        try
        {
            // The error log is suppressed only for the preference read below, and the finally
            // block always turns suppression back off, even when the read throws.
            LoggerHelper.setSuppressNextErrorLog(true);
            // Accessible help is used only for user help in the default help locale, and only when
            // the user preference "accessibility" is exactly "1".
            isAccessibilityEnabled = (isUserHelp && browserLocaleId.equals(DEFAULT_HELP_LOCALE_ID) && userPref != null
                    && "1".equals(userPref.getValue("accessibility"))); //$NON-NLS-1$ //$NON-NLS-2$
        }
        catch (Exception ex)
        {
            // accessibility stays disabled when the preference cannot be read
        }
        finally
        {
            LoggerHelper.setSuppressNextErrorLog(false);
        }
        if (messageInfo != null)
        {
            // After this step, browserLocaleId holds the help locale rather than the browser
            // locale. Accessible help forces the default locale, because the 508 documents are
            // only chosen for that locale.
            browserLocaleId = isAccessibilityEnabled ?  DEFAULT_HELP_LOCALE_ID : messageInfo.getHelpLocaleId(isUserHelp);
        }


        
        StringBuffer helpLink = new StringBuffer();
        //get the base folder path
        if (!useHelpUrl)
        {
            helpLink.append(getResourceFolder(appContext, isCustomHelp));
        }
        else
        {
            helpLink.append(adminPrefs.getValue("helpUrl")); //$NON-NLS-1$
        }

        //get the folder path
        if(isCustomHelp)
        {
            //we should use user input to generate help link
            if(StringUtils.isNotEmpty(helpTopic)){
            
                /**
                 * Checks both links to see if they contain '/' at the end or beginning respectively, 
                 * get rid of one of them
                 */
                if(helpLink.toString().endsWith(FOLDER_BREAK)&&helpTopic.startsWith(FOLDER_BREAK))
                    helpLink.deleteCharAt(helpLink.length()-1);
                
                helpLink.append(helpTopic);
                
                //check if we need to change the locale id folder name to be selected based off the current locale id
                int startIndex = -1;
                int endIndex = -1;
                // A custom topic path that contains a "/Lang_..." folder has that folder renamed
                // for the current help locale. For example, ".../Lang_1036/x.htm" becomes
                // ".../Lang_1033/x.htm" when the help locale is 1033. Only the first such folder
                // is changed, and it is left alone if no "/" follows it.
                int helpLinkLocaleIdFolderIndex = helpLink.indexOf(FOLDER_BREAK + LOCALE_FOLDER_PREFIX);
                if (helpLinkLocaleIdFolderIndex != -1)
                {
                    // The replacement starts after the slash so that the slash itself is kept.
                    startIndex = helpLinkLocaleIdFolderIndex + 1; //+1 to remove the slash
                    endIndex = helpLink.indexOf(FOLDER_BREAK, startIndex);
                    if (endIndex != -1)
                    {
                        helpLink.replace(startIndex, endIndex, LOCALE_FOLDER_PREFIX + browserLocaleId);
                    }
                }
            }
            else {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "getHelpLink", "Cannot generate link for custom help, helpTopic not provided."); //$NON-NLS-1$ //$NON-NLS-2$                
            }
        }
        else
        {
            //we are pointing to the platform help docs and need to get the correct document path
                        
            //check if we are mobile server documents
            boolean isMobileServerDocument = appContext.getFeatures().isFeatureAvailable("mobile-server");

            String defaultHelpPage;
            if (isUserHelp)
            {
                // This read is not guarded by the null check on adminPrefs, unlike the
                // "helpLocation" read above.
                defaultHelpPage = adminPrefs.getValue("userHelpPage"); //$NON-NLS-1$
            }
            else
            {
                defaultHelpPage = isMobileServerDocument ? HELP_MOBILE_ADMIN_MAIN_PAGE : HELP_ADMIN_MAIN_PAGE;
            }

            //add the folder path for the documentation to be opened and the page.  Format is required to be ([folder]+FOLDER_BREAK+[508/WebHELp]+FOLDER_BREAK+[Lang_localeId]+FOLDER_BREAK+[htmPage])
            helpLink.append(isUserHelp ? HELP_USER_FOLDER_NAME : isMobileServerDocument ? HELP_MOBILE_ADMIN_FOLDER_NAME : HELP_ADMIN_FOLDER_NAME);
            helpLink.append(FOLDER_BREAK);
            helpLink.append(isAccessibilityEnabled ? HELP_508_FOLDER_NAME : HELP_DHTML_FOLDER_NAME);
            // The resulting path has the form [base][product folder]/[508 or
            // WebHelp]/Lang_[localeId]/[page], for example
            // "MSTRWeb/WebHelp/Lang_1033/RalreRix_Web_Help.htm".
            helpLink.append(FOLDER_BREAK).append(LOCALE_FOLDER_PREFIX + browserLocaleId).append(FOLDER_BREAK);
            helpLink.append(defaultHelpPage);

            
            //check if the user input a custom topic to key off as well
            if (StringUtils.isNotEmpty(helpTopic))
            {
                // A "#" is added only when the default page does not already carry an anchor, so
                // the link never ends up with two "#" separators.
                if (defaultHelpPage.indexOf(TOPIC_BREAK) < 0)
                {
                    helpLink.append(TOPIC_BREAK);
                }
                helpLink.append(helpTopic);
            }
            else
            {
				// With no topic, only administrator help that is not mobile and uses a configured
				// help URL gets the anchor for the page on managing the system from the Web.
				if (isMobileServerDocument)
				{
					// Do nothing
				}
				else if (isUserHelp)
				{
					// Do nothing
				}
				else if (useHelpUrl)
				{
					helpLink.append(TOPIC_BREAK);
					helpLink.append(HELP_WEB_ADMIN_MAIN_PAGE);
				}
            }
        }
        
        return helpLink.toString();
    }
    
    
    /**
    * Returns the default folder for help documentation.
    * 
    * @param isCustomHelp  true if help is for custom documents, false if platform
    * @return Default folder for help documentation.
    */
    private static String getResourceFolder(AppContext appContext, boolean isCustomHelp)
    {
        //Get the help path URL
        String resourceFolder = ""; //$NON-NLS-1$
        if(appContext == null)
        {
            // With no context, the base path is empty, so the link becomes relative.
            return resourceFolder;
        }
        
        // Custom documents are looked up under the "CustomHelp" resource folder, and platform
        // documents under "Help".
        String helpFolder = isCustomHelp ? "CustomHelp" : "Help"; //$NON-NLS-1$ //$NON-NLS-2$
        resourceFolder = appContext.getResourcesFolder(helpFolder);
        return resourceFolder;
    }

  
    public static void renderHelpButton(MarkupOutput markupOut, String helpType, String helpTopic, AppContext appContext) {
        Tag    buttonsDiv = TagsFactory.getInstance().newDivTag();
        Editor  buttonsEditor = GuiElementFactory.getInstance().newEditor(appContext);
        renderHelpButton(buttonsDiv.getContent(), helpType, helpTopic, buttonsEditor);
        buttonsDiv.render(markupOut);
    }

    public static void renderHelpButton(MarkupOutput markupOut, String helpType, String helpTopic, Editor buttonsEditor)
    {
            buttonsEditor.setHelpType(helpType);
            buttonsEditor.setHelpTopic(helpTopic);
            buttonsEditor.renderHelpButton(markupOut);
    }
    
    public static void renderHelpButton(MarkupOutput markupOut, String helpType, String helpTopic, String helpTitle, WebComponent component, AppContext appContext)
    {
        ImageTag helpImage = HTMLHelper.newImageTag(IMAGE_BLANK, null, null, helpTitle);
       // output format 4 is the accessible HTML format
       if( component != null && component.getOutputFormat() == 4 )
       {
           helpImage.setSrc( IMAGE_HELP );
           helpImage.setCssClass(BUTTON_HELP_ACCESS_CSS);
       }
       else
       {
           helpImage.setCssClass(BUTTON_HELP_CSS);
       }
       helpImage.setAttribute("border", null);
       
       
       // When the help type is "none", the image is rendered without a link, so no help URL is
       // built at all.
       if(StringUtils.isNotEqual(helpType, HELP_TYPE_NONE))
       {
           Tag helpLink = TagsFactory.getInstance().newAnchorTag();
           helpLink.setAttribute("href", getHelpLink(helpType, appContext, helpTopic));
           helpLink.setAttribute("target", "_new");
           helpLink.addChild(helpImage);
           helpLink.render(markupOut);
       }
       else
       {
           helpImage.render(markupOut);
       }
    }

    
}
