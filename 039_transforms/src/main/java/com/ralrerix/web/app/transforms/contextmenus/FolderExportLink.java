/*
 * Builds the export-link entry of the folder context menu. In a folder transform context,
 * availability needs both the base check and isActionEnabled. isActionEnabled rejects a fixed set
 * of subtypes, then lets the CSRF setting and the includeSessionUrl admin preference decide.
 * getJSCode builds a URL from the servlet path, the item link and any non-empty extended
 * properties of the definition. It passes that URL, the doubly encoded object name and an iframe
 * flag to the exportLink command of the folderAllModes bone.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.WebBeanProperty;
import com.ralrerix.web.app.WebBeanPropertyList;
import com.ralrerix.web.app.transforms.AbstractFolderTransform;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.platform.CSRFHelper;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

/**
 * This menu item does the "Export link" operation.
*/
public class FolderExportLink extends AbstractFolderContextMenuItemBuilder
{
  public FolderExportLink(Shortcut shortcut)
  {
    super(shortcut);
  }

  protected int getContextMenuFlag()
  {
    return -1;
  }

  public boolean isItemAvailable(TransformContext context)
  {
    // Other context types keep only the base result; a folder transform context must also pass
    // isActionEnabled.
    boolean enabled = super.isItemAvailable(context);
    if (context instanceof AbstractFolderTransform.Context)
    {
      enabled &= isActionEnabled(context);
    }
    return enabled;
  }

  protected boolean isActionEnabled(TransformContext context)
  {
    WebObjectInfo obj = getObjectInfo(context);

    if (obj == null)
    {
      return false;
    }

    //these subtypes are not supported
    int subType = obj.getSubType();
    if ( 772  == subType  ||
         776  == subType  ||
         257  == subType  ||
         1024 == subType  ||
         777  == subType  ||
         779  == subType)
    {
      return false;
    }

    // With CSRF protection on, checkCSRF alone decides; otherwise the item is enabled only when
    // the admin preference includeSessionUrl is exactly "1".
    try
    {
      Preferences adminPrefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
      if (CSRFHelper.isCSRFEnabled()) {
    	return checkCSRF();
      } else if ("1".equals(adminPrefs.getValue("includeSessionUrl"))) {
          return true;
      } else {
          return false;
      }
    }
    catch (PreferencesException pe)
    {
      Log.logger.logp(Level.WARNING,  "FolderExportLink",
                          "getAdminPrefs",
                           "There was an unexpected Exception while trying to retrieve the Admin preferences:" +
                           pe.getMessage());
    }

    // Reached only after a PreferencesException has been logged; in that case the item is reported
    // as enabled.
    return true;
  }
  
  /**
   * This class returns false, so with CSRF enabled the entry is unavailable unless a subclass
   * overrides this method.
   */
  protected boolean checkCSRF() {
	  return false;
  }

  protected WebEvent getEvent(TransformContext context)
  {
    FolderViewTransform trans = (FolderViewTransform)getTransform(context);
    WebObjectInfo obj = getObjectInfo(context);
    if (obj == null)
    {
      return null;
    }

    return trans.getEvent(obj);
  }

  protected String getJSCode(TransformContext context)
  {
    boolean showIframe = false;
    WebObjectInfo obj = getObjectInfo(context);
    String name = null;

    if (obj != null)
    {
      int type   = obj.getType();
      int subType= obj.getSubType();
      // Example: type 3 with subtype 776 gives showIframe false and type 3 with subtype 772 gives
      // true; types 55 and 8 always give true, and any other type gives false.
      if (  (  3 == type && 
              ( 776 != subType &&
                779 != subType )
            ) ||
            ( 55 == type ) ||
            ( 8 == type )
         )
      {
        showIframe = true;
      }
      name = obj.getName();
    }

    FolderViewTransform appTransform = (FolderViewTransform)getTransform(context);
    String path = getLinkForMenuItem(context, appTransform);
    // The URL is the servlet path S followed directly by the link path P, that is S+P, and
    // extended properties are then appended as &name=value pairs.
    String serverUrl = context.getAppContext().getServletPath();

    String url = serverUrl + path;

    String additionalParams = getParametersAsURLString();
    if(!StringUtils.isEmpty(url) && !StringUtils.isEmpty(additionalParams))
      url += additionalParams;

    // The name is HTML-encoded twice before it is placed between single quotes in the script.
    String encodedName = HTMLHelper.encode(HTMLHelper.encode(name));

    return "ralrerix.bone('folderAllModes')." +
            "commands.exec('" + getJsCommand() + "', {showIframe:"+ showIframe
            + ", name:'" + encodedName + "', url:'" + url + "'" +"});";
  }
  protected String getJsCommand() {
    return "exportLink";
  }

  /**
   * Walks the extended properties by index and looks each value up again by name. Pairs with an
   * empty name or value are skipped, and the rest are appended as they are. Example: properties
   * a=1 and b with an empty value give "&a=1".
   */
  private String getParametersAsURLString(){

    WebBeanPropertyList extendedProperties = null;
    String parameters = "";

    if (this.getDefinition()!= null){
      extendedProperties = this.getDefinition().getExtendedPropertiesList();
    }

    if (extendedProperties != null)
    {
      for (int i = 0; i < extendedProperties.size(); i++)
      {
          String fieldName = ((WebBeanProperty) extendedProperties.get(i)).getName();
          String fieldValue = extendedProperties.getWebBeanProperty(fieldName).getValue();
          if (!StringUtils.isEmpty(fieldName) && !StringUtils.isEmpty(fieldValue)) {
            parameters += "&"+fieldName+"="+fieldValue;
          }
        }
    }

    return parameters;
  }

  public String getItemKey(TransformContext context) { return null;}
}
