package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.RequestPersistable;

/**
 * The simple interface of ChangePasswordBean.
 * 
 */

public interface ChangePasswordBean extends AppComponent, RequestPersistable {

/**
 * Set the error message code which indicates the reason of password 
 * changing failing.
 * 
 */
 
   public void setErrorMessageCode(int errMsg);
   
/**
 * Get the error message code.
 * 
 */
   
   public int getErrorMessageCode();

/**
 * Get the page which should be followed in case of the password 
 * changing success.
 * 
 * @return the redirect page.
 */
   
   public String getTarget();

/**
 * Set a redirect page when the password changing is successful.
 * 
 */
   
   public void setTarget(String target);

/**
 * Set whether password is changed successfully.
 * 
 */
    
   public void setPasswordIsChanged(boolean isChanged);

/**
 * Get whether password is changed successfully.
 * 
 */
    
   public boolean isPasswordChanged();
   
   /**
    * Sets the status value that the bean saves and restores with its flat state.
    */
   public void setXMLStatus( int status );
   
}
