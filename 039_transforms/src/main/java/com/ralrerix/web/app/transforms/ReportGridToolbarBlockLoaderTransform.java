package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.utils.GridAutoStylesHelper;
import com.ralrerix.web.objects.WebObjectInfo;

import java.util.Enumeration;

/*
 * Transform to display the AutoStyles (GridViewStyle) list. 
 */
public class ReportGridToolbarBlockLoaderTransform extends GuiElementsBlockTransform {

   //******************************getter methods*****************************************
   /**
    * Get all AutoStyles.
    */
   public Enumeration getAllGridStyles() 
   {
	   // Requires an active session; the styles come from that session's factory.
	   return GridAutoStylesHelper.getAllStyles(getAppContext().getAppSessionManager().getActiveSession().getFactory()).elements();
   }
   
   /**
    * Get the icon class name for the AutoStyle.
    */
    public String getAutostyleIcon(WebObjectInfo objInfo)
    {
        // For example, ID "ABC" yields " mstrLayoutItem style_ABC". The leading space lets it be
        // appended to an existing class list.
        StringBuffer sbIcon = new StringBuffer(32);
        sbIcon.append(" mstrLayoutItem style_");
        sbIcon.append( objInfo.getID());
        return sbIcon.toString();
    }
}
