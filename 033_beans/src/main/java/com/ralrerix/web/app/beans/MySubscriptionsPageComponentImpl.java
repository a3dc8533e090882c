/*
 * Page component whose page history key is the fixed string "mySubs".
 */
package com.ralrerix.web.app.beans;

public class MySubscriptionsPageComponentImpl extends PageComponentImpl {
   public MySubscriptionsPageComponentImpl()
   {
   }

   public String getPageHistoryKey()
   {
       return "mySubs";
   }
}
