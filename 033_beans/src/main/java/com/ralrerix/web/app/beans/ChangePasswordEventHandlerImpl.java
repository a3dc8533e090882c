package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

/**
 * The implementation of ChangePasswordEventHandler.
 * 
 */

class ChangePasswordEventHandlerImpl extends AbstractAppComponentEventHandler implements EnumChangePasswordEvents
{
   private final static String CLASS_NAME = "com.ralrerix.web.app.beans.ChangePasswordEventHandlerImpl";
   
   private ChangePasswordBean _changePasswordBean;

   ChangePasswordEventHandlerImpl() 
   {
      super();

      // Handler type 10 is the value this handler registers under.
      this.setHandlerType( 10 );
   }

   /**
    * Sets the web component which can handle this event.
    * 
    * @param webComponent The web component.
    */
   public void setWebComponent(WebComponent webComponent) 
   {
      if (Log.logger.isLoggable(Level.FINE)) 
      {
          Log.logger.entering( CLASS_NAME, "setWebComponent", webComponent);
      }           	

      super.setWebComponent(webComponent);
      // Throws ClassCastException if the component is not a ChangePasswordBean; processRequest
      // relies on this cast field.
      this._changePasswordBean = (ChangePasswordBean) webComponent;
      
      if (Log.logger.isLoggable(Level.FINE)) 
      {
          Log.logger.exiting( CLASS_NAME, "setWebComponent");
      }           	
   }

   /**	
    * Obtains the web component which can handle this event.
    * 
    * @return The web component.
    */
   public WebComponent getWebComponent() 
   {
      if (Log.logger.isLoggable(Level.FINE)) 
      {
          Log.logger.logp(Level.FINE, CLASS_NAME, "getWebComponent", "Property value", _changePasswordBean);
      }           	
      
      return _changePasswordBean;
   }
   
   /**
    * Process the request sent by the web user to the web 
    * component. WebAppException will be thrown if password changing is not successful.
    * 
    * @param requestKeys A collection of keys that holds
    * parameters sent by the Web user to the Web component.
    * 
    * @return true - if the operation has been processed
    * successfully and changes made by the operation should be
    * reflected in the transform output. 
    * 
    * @throws com.ralrerix.web.beans.WebException
    */
   public boolean processRequest(RequestKeys requestKeys) throws WebException
   {
      if (Log.logger.isLoggable(Level.FINE)) 
      {
          Log.logger.entering( CLASS_NAME, "processRequest", requestKeys);
      }           	
   
      boolean result = false;

      try
      {
         WebEvent webEvent = this.getWebEvent(requestKeys);
         String target;	
         // A missing event or component leaves the result false without handling the request.
         if (webEvent != null && this.getWebComponent() != null)
         {
            switch( webEvent.getID() ) 
            { 
               case 10001: 
                  // Without an app context or session manager the password step is skipped, yet
                  // the target is still read and true is returned.
                  AppContext appContext = _changePasswordBean.getAppContext();
                  WebAppSessionManager webAppSessionManager;
                  String oldPassword;
                  String newPassword;
                  String newPassword2;
               	
                  try {
                     if (appContext != null) 
                     {
                        webAppSessionManager = appContext.getAppSessionManager();
                     	
                        if (webAppSessionManager != null) 
                        {      			
                           newPassword 	= requestKeys.getValue("newPwd");
                           newPassword2 	= requestKeys.getValue("checkPwd");
                           oldPassword		= requestKeys.getValue("Pwd");
         		
                        	//check if the new passwords match and old and new passwords are not the same
                           if (newPassword2 == null || newPassword == null || !newPassword.equals(newPassword2))
                              throw (new WebAppException("New password and check password do not match.", -2));
                           // Rejected with code -3 when the new password equals the old; a null
                           // old password never matches.
                           if (newPassword.equals(oldPassword))
                              throw (new WebAppException("Old and new passwords are the same.", -3));
                        	
                           // Success is recorded on the bean only after this call returns; if it
                           // throws, the flag and status 3 are not set.
                           webAppSessionManager.changePassword(oldPassword, newPassword);			
                           _changePasswordBean.setPasswordIsChanged(true);
         	
                           _changePasswordBean.setXMLStatus(3);
         			
                           // check the default preference for redirect on login
                           try
                           {
                              // Redirect is enabled only when the system default preference is
                              // exactly "1"; a preference failure is logged and does not undo the
                              // changed password.
                              String value = PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("redirectOnLogin");
                              if (value != null && value.equals("1"))
                              {
                                 // Assumes the bean's root has a PageComponent as its first child.
                                 PageComponent page = (PageComponent) _changePasswordBean.getRoot().getChild(0);      	
                                 page.setIsRedirect( true );                              
                              }
                           }
                           catch(PreferencesException exception)
                           {
                              Log.logger.logp(Level.WARNING, CLASS_NAME, "processRequest", exception.getMessage());
                           }                  
                        } 
                     } 					
         				                  
                     // An empty target leaves the bean's current target in place.
                     target = HTTPHelper.fixString(requestKeys, webEvent.getArgumentName(3004), "");
                     if(target.length() > 0 ){
                        _changePasswordBean.setTarget(target);
                     }
         					         			         			
                  } catch (WebAppException e) {
                     // The error code and failure status 4 are stored on the bean before the
                     // exception is rethrown to the caller.
                     _changePasswordBean.setErrorMessageCode(e.getErrorCode());
                     _changePasswordBean.setXMLStatus( 4 );        
                  
                     throw e;
                  }
      			
                  result = true;
            		break;
               default:
                  // Other event IDs are delegated to the superclass, whose result is returned
                  // directly.
                  return super.processRequest(requestKeys);
            }
         }   
      }
      finally
      {
         if (Log.logger.isLoggable(Level.FINE)) 
         {
            Log.logger.exiting( CLASS_NAME, "processRequest", String.valueOf(result));
         }           	      
      }               

      return result;
   }
   
   /**
    * Get the type of web component which supports this event.
    * 
    * @return Web component type.
    */
   public Class getSupportedWebComponentType()	{
      return ChangePasswordBean.class;
   }   
}
