/*
 * Builds the delete entry of the folder context menu under flag 8, enabled when the transform's
 * canDelete allows it. getJSCode does not return the base builder's script as is; it wraps it in a
 * client warning box. getJSMessage picks a localized confirmation text by object type and subtype,
 * the "##" placeholder is filled with the quoted effective name, and the base script becomes the
 * box's okEval action. A help link to the delete-object page is added to the box as well.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.GenericJsonGenerator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HelpHelper;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;

public class FolderDelete extends AbstractFolderContextMenuItemBuilder
{
  public FolderDelete(Shortcut shortcut)
  {
    super(shortcut);
  }
  private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.FolderDelete";

  protected int getContextMenuFlag()
  {
    return 8;
  }
  
  protected boolean isActionEnabled(TransformContext context)
  {
    FolderViewTransform trans = (FolderViewTransform)getTransform(context);
    WebObjectInfo obj = getObjectInfo(context);
    return trans.canDelete(obj);
  }
  
  protected WebEvent getEvent(TransformContext context) {
    FolderViewTransform trans = (FolderViewTransform)getTransform(context);
    WebObjectInfo obj = getObjectInfo(context);
    return trans.getDeleteEvent(obj, false);
  }

  /**
   * Return the message string to be displayed in the javascript message box
   */
  protected String getJSMessage(TransformContext context, WebObjectInfo obj)
  {
    // The message starts empty, but every branch of the switch below overwrites it; the default
    // branch does so after logging a warning for the unknown type.
    FolderViewTransform trans = (FolderViewTransform)getTransform(context);
    String message = "";

    switch (obj.getType())
    {
      case 1:
        switch (obj.getSubType())
        {
          case 257:
          	message = trans.getDescriptor(7898);
                break;

          default:
          	
          	message = trans.getDescriptor(3831);
        }
        break;
      case 2:
      	message = trans.getDescriptor(3832);
        break;
      case 3:
        switch (obj.getSubType())
        {
          case 772:
          case 4096:
          case 10496:	
              message = trans.getDescriptor(6186);
              break;
          case 775:
              message = trans.getDescriptor(6185);
              break;
          case 776:
          case 779:
              message = trans.getDescriptor(6187);
              break;
          case 777:
        	  // Descriptor 8224 is a template whose "###" is replaced by descriptor 8225's text.
        	  // This must happen here, before getJSCode replaces "##", because "##" would
        	  // otherwise also match inside "###".
        	  message = trans.getDescriptor(8224).replace("###", trans.getDescriptor(8225));
              break;
          default:
              message = trans.getDescriptor(3830);
        }
        break;
      case 8:
    	message = trans.getDescriptor(3829);
        break;
      case 10:
    	message = trans.getDescriptor(4358);
        break;
      case 18:
    	message = trans.getDescriptor(3833);
        break;
      case 55:
        if (obj.getSubType() == 14081)
          message = trans.getDescriptor(3834);
        else
          message = trans.getDescriptor(3835);
      
        // For type 55 this check runs after the subtype choice and overrides it whenever the
        // default view mode is 2048 or 8192.
        if(obj.getViewMediaSettings().getDefaultMode() == 2048
             || obj.getViewMediaSettings().getDefaultMode() == 8192) {
            message = trans.getDescriptor(15460);
        }
        break;
      default:
    	 Log.logger.logp(Level.WARNING, CLASS_NAME, "getJSMessage", "Unexpected object type " + obj.getType());
    	message = trans.getDescriptor(4359);
       break;
    }
    return message;
  }

  protected String getJSCode(TransformContext context)
  {
    // The base script is computed first because it is stored under okEval, so the message box
    // carries it as its OK action.
    String code = super.getJSCode(context);
    WebObjectInfo obj = getObjectInfo(context);
    // Example: an effective name of Sales becomes "Sales" with the quotes, so a message Delete ##?
    // reads Delete "Sales"?.
    String name = "\"" + ShortcutHelper.getEffectiveName(context.getAppContext(), obj) + "\"";
    String msg = StringUtils.replaceString(getJSMessage(context, obj), "##", name);
    String href = HelpHelper.getHelpLink("user", context.getAppContext(), "Delete_an_object.htm");
    
    GenericJsonGenerator jsonGen = new GenericJsonGenerator();
    // The message is HTML-encoded, with apostrophes escaped, before it is stored as the contents
    // property.
    jsonGen.setProperty("contents", HTMLHelper.encodeEscapeApostrophe(msg));
    jsonGen.setJSObjectProperty("elements", "ralrerix.OK_BUTTON + ralrerix.CANCEL_BUTTON");
    jsonGen.setProperty("okEval", code);
    jsonGen.setJSObjectProperty("type", "mstrMsgBoxImpl.MSG_WARNING");
    jsonGen.setProperty("href", href);
    // The result has the form showMessage({...}); with the JSON object serialized directly between
    // the parentheses.
    StringBuilder jsCall = new StringBuilder();
    jsCall.append( "showMessage(");
    jsonGen.serializeInto(jsCall);
    jsCall.append( ");");
      
    return jsCall.toString() ;
  }

  private String getEncodedObjectName(WebObjectInfo objectInfo, AppContext appCtx) {
     return HTMLHelper.encode(HTMLHelper.encode(ShortcutHelper.getEffectiveName(appCtx, objectInfo)));
  }


  public String getItemKey(TransformContext context) { return null;}
}
