/*
 * Page component whose saveToPageHistory does nothing, so calls to it have no effect.
 */
package com.ralrerix.web.app.beans;

public class NewWindowPageComponentImpl extends PageComponentImpl {

   public NewWindowPageComponentImpl()
   {
   }

   public void saveToPageHistory()
   {
       //not supported
   }

}
