package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebMessage;

/**
 * <p>If the current user has the privilege to export the selected message, 
 *	displays a context menu item that lets the user
 *	export the selected message with the 
 *	<i>exportReport()</i> or <i>exportRW()</i> JavaScript function.</p>
 */
public class InboxExport extends AbstractInboxContextMenuItemBuilder {
      public InboxExport(Shortcut definition) {
         super(definition);
      }
    
    /**
     * @param ctx  Contains all the data that this item has to work with.
     * @return true if the action is enabled based on the user's
     *         access level and preference settings
     */
 	public boolean isActionEnabled(TransformContext ctx) {
 		return getTransform(ctx).canExport(getWebMessage(ctx));
 	}
 	
 	/**
 	 * @param m the message to check.
 	 * @return true if the message request type is 1 or 2 (report)
 	 */
 	private boolean isReport(WebMessage m) {
 		// Request types 1 and 2 count as reports; every other type is exported as a document.
 		switch(m.getRequestType()) {
 	 		case 1:
 	 	    case 2:
 	 	        return true;
 		}
 	 	return false;
 	}	
 	
	/**
	 * @param ctx  Contains all the data that this item has to work with.
	 * @return the JavaScript code that is executed when the item is clicked, here, exportReport or exportRW
	 */
    protected String getJSCode(TransformContext ctx) {     
 		WebMessage msg = getWebMessage(ctx);
 		WebEvent ev = getEvent(ctx);

    	// No export event means no JavaScript for the item.
    	if (ev == null) {
    		return null;
    	}
    	
        StringBuffer strBuffer = new StringBuffer();
        
        strBuffer.append("ralrerix.bone('");
        strBuffer.append(getBoneID(ctx));
        strBuffer.append("').");
        
        if (isReport(msg)) {
        	strBuffer.append("exportReport('");
        }
        else {
			strBuffer.append("exportRW('");        	
        }
		// Argument 3001 is passed first and 3010 second to both export functions; the third
		// argument differs by type.
		strBuffer.append(ev.getArgumentValue(3001));
		strBuffer.append("', '");
		strBuffer.append(ev.getArgumentValue(3010));
		strBuffer.append("', '");
		if (isReport(msg)) {
			// Reports pass argument 3005 followed by the literal false; documents pass 3115
			// instead.
			strBuffer.append(ev.getArgumentValue(3005));
			strBuffer.append("', false, '");
        }
        else {
			strBuffer.append(ev.getArgumentValue(3115));
			strBuffer.append("', '");        	
        }
        strBuffer.append(ev.getTargetWindow());
		strBuffer.append("');");
		return strBuffer.toString();
    }    
    
    protected WebEvent getEvent(TransformContext ctx){
        return getTransform(ctx).getExportEvent(getWebMessage(ctx));
  }

}
