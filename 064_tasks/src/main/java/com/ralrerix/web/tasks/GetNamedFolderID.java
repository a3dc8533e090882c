/*
 * Maps a numeric system folder ID to a folder ID and writes it as a single folder element with an
 * id attribute. Required parameters are checked before the session is read, and any
 * WebObjectsException is rethrown wrapped in a TaskInternalException.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;

public class GetNamedFolderID extends AbstractBaseTask {
   private static final String TASK_DESC = "This task is used to fetch the folder ID using the system folder ID";
   private TaskParameterMetadata systemFolder;
   public static final String PARAM_NAME_SYSTEM_FOLDER = "systemFolder";

   public GetNamedFolderID() {
      super(TASK_DESC);
      addSessionStateParam(false, (String)null);
      this.systemFolder = this.addParameterMetadata("systemFolder", "The numeric ID of the System Folder to inspect.", true, (String)null, "guid", (String)null);
   }


   public void processRequest(TaskRequestContext context, MarkupOutput out) throws TaskException {
      try {
         // The context must be a BaseTaskRequestContext; otherwise the cast throws
         // ClassCastException, which the catch below does not handle.
         BaseTaskRequestContext ctx = (BaseTaskRequestContext)context;
         RequestKeys keys = ctx.getRequestKeys();
         this.checkForRequiredParameters(keys);
         WebIServerSession serverSession = ctx.getWebIServerSession("sessionState", (String)null);
         WebObjectSource ivc = serverSession.getFactory().getObjectSource();

         // The parameter is read with getIntValue, so its value must be numeric.
         String folderID = ivc.getFolderID(this.systemFolder.getIntValue(keys));
         XMLBuilder builder = new XMLBuilder();
         builder.addChild("folder");
         builder.addAttribute("id", folderID);
         builder.closeAll();
         out.append(builder.toString());
      } catch (WebObjectsException e) {
         throw new TaskInternalException(e);
      }
   }
}
