/*
 * Builds a block of JavaScript assignments on self and passes it to
 * ClientSideHelper.addInlineScript for output. The image folder defaults to "../images/" and is
 * replaced by the context's "Image" resources folder when the bean context is an AppContext. Fixed
 * image file names follow. When the bean has web event 6009, that event also supplies a form name
 * and an array of twelve argument names, in the order they are requested.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebEvent;

public class DragAndDropHelper
{
  private static final String CLASS_NAME = DragAndDropHelper.class.getName();

  @Deprecated
  public static void generatePreJS(MarkupOutput out, ReportBean bean)
  {
    // The level check avoids building the argument array when FINE logging is off.
    if(Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "generatePreJS", new Object[] { out, bean });
    StringBuilder js = new StringBuilder();
    
    String imageDirString = "../images/";
    if (bean.getBeanContext() instanceof AppContext)
    {
      AppContext context = (AppContext)bean.getBeanContext();
      imageDirString = context.getResourcesFolder("Image");
    } 
    
    js.append("self.sImgFolder = \"").append(imageDirString).append("\";\n");
    js.append("self.sImgEmpty = \"1ptrans.gif\";\n");
    js.append("self.sImgDelete = \"XDelete.gif\";\n");
    js.append("self.sImgPageby = \"DPageBy.gif\";\n");
    js.append("self.sImgMetrics = \"dMetrics.gif\";\n");
    js.append("self.sImgRows = \"dRows.gif\";\n");
    js.append("self.sImgCols = \"dcols.gif\";\n");
    
    // With no such event, no form variables are written, but the image settings are still emitted.
    WebEvent ev = bean.getWebEvent(6009);
    if (ev != null) {
      String name = ev.getArgumentName(6020);
      js.append("self.dndFormName = \"").append(name).append("\";\n");
      
      // Entries are joined with a comma; the spacing after the comma differs between entries but
      // does not change the resulting array.
      js.append("self.dndFormFields = new Array(");
      name = ev.getArgumentName(6021);
      js.append("'").append(name).append("', ");
      
      name = ev.getArgumentName(6022);
      js.append("'").append(name).append("', ");
      
      name = ev.getArgumentName(6023);
      js.append("'").append(name).append("', ");
      
      name = ev.getArgumentName(6024);
      js.append("'").append(name).append("', ");
      
      name = ev.getArgumentName(6025);
      js.append("'").append(name).append("', ");
      
      name = ev.getArgumentName(6026);
      js.append("'").append(name).append("', ");
      
      name = ev.getArgumentName(6027);
      js.append("'").append(name).append("', ");
      
      name = ev.getArgumentName(6028);
      js.append("'").append(name).append("', ");
      
      name = ev.getArgumentName(6029);
      js.append("'").append(name).append("', ");
      
      name = ev.getArgumentName(6035);
      js.append("'").append(name).append("',");
      
      name = ev.getArgumentName(6039);
      js.append("'").append(name).append("',");
      
      name = ev.getArgumentName(6040);
      js.append("'").append(name).append("'");
      js.append(");\n");
    } 
    
    // Runs whether or not the event was found, so the script is always added.
    ClientSideHelper.addInlineScript(out, (AppContext)bean.getBeanContext(), js);
    
    if(Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "generatePreJS");
  } 
}
