/*
 * Holds the state of a password-change page component: an error code, a redirect target, a changed
 * flag and a numeric XML status. ChangePasswordEventHandlerImpl, created by
 * newDefaultEventHandler, fills these in while processing a change request, setting status 3 on
 * success or 4 plus the error code on failure. generateOutput then renders the bean through its
 * configured transform or falls back to ChangePasswordGeneralTransform. Of these properties only
 * the XML status is written and read by doFlatState.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.transforms.ChangePasswordGeneralTransform;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.transform.Transform;

/**
 * The implementation of ChangePasswordBean.
 * 
 */
 
class ChangePasswordBeanImpl extends AbstractPersistableAppComponent implements ChangePasswordBean {
   
   private final static String CLASS_NAME = "com.ralrerix.web.app.beans.ChangePasswordBeanImpl";
   
   /**
    * Error code copied from the WebAppException when a change fails, such as -2 for mismatched new
    * passwords or -3 when old and new are equal; 0 until set.
    */
   private int _errMsg;
   /**
    * Redirect page after a successful change; stays empty unless the request supplied a non-empty
    * target.
    */
   private String _target;
   private boolean _isChanged;
   private int _status;
   
   public ChangePasswordBeanImpl() {
      
      _errMsg = 0;
      _target = "";
      _isChanged = false; 
      // Starts at 6; the event handler replaces it with 3 or 4 once a change request is processed.
      _status = 6;
   
   }
    
   public void setErrorMessageCode(int errMsg) {
   
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASS_NAME, "setErrorMessageCode", "Property value", String.valueOf(errMsg));
      }           	
   	
      this._errMsg = errMsg;
   
   }
   
   public int getErrorMessageCode() {
   
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASS_NAME, "getErrorMessageCode", "Property value", String.valueOf(_errMsg));
      }           	
   
      return this._errMsg;
   
   }
   
   public String getTarget() {
   
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASS_NAME, "getTarget", "Property value", _target);
      }           	
   
      return _target;
   
   }
   
   public void setTarget(String target) {
   
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASS_NAME, "setTarget", "Property value", _target);
      }           	
   
      _target = target;
   
   }
   
   public void setPasswordIsChanged(boolean isChanged) {
   
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASS_NAME, "setPasswordIsChanged", "Property value", String.valueOf(isChanged));
      }           	
   
      _isChanged = isChanged;
   
   }
   
   public boolean isPasswordChanged() {
   
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASS_NAME, "isPasswordChanged", "Property value", String.valueOf(_isChanged));
      }           	
   
      return _isChanged;
   
   }

   public MarkupOutput generateOutput() {

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME,"generateOutput");
      }               
   	
      MarkupOutput result = WebBeanFactory.getInstance().newMarkupOutput();		

      // Any exception during rendering is logged as a warning and swallowed, so the caller still
      // gets the output object, possibly partly filled or empty.
      try {
         Transform transform = null;			

         TransformInstance transformInstance = getTransformInstance();
            	
         // The configured transform is used only when it exists and accepts this bean; in every
         // other case the general transform renders it.
         if (transformInstance != null && transformInstance.getTransform().canTransform(this)) {
            // use supplied transform		
            result.append(this.transform(transformInstance));                		
         } 
         else {
            // use general transform		
            Log.logger.logp(Level.WARNING, CLASS_NAME, "generateOutput","No transform was found to use with ChangePasswordBean. Default will be used.");			
            transform = new ChangePasswordGeneralTransform();                							
            transform.transform(this, result);                	
         }            	
      } 
      catch (Exception e) {
         // swallow any exceptions at this point
         Log.logger.logp(Level.WARNING, CLASS_NAME, "generateOutput","Error while transforming ChangePasswordBean: " + e.getMessage() );
      }
      
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME,"generateOutput", result);
      }          	      
      return result;	
   }  
   
   public void setXMLStatus( int status )
   {
      if (Log.logger.isLoggable(Level.FINE)) 
      {
         Log.logger.logp(Level.FINE, CLASS_NAME, "setXMLStatus","Property value", String.valueOf(status));
      }           	

      _status = status;
   }
   
   public int getXMLStatus()
   {
      if (Log.logger.isLoggable(Level.FINE)) 
      {
         Log.logger.logp(Level.FINE, CLASS_NAME, "getXMLStatus","Property value", String.valueOf(_status));
      }           	

      return _status;
   }
   
   protected void doFlatState(FlatStateSerializer flatState, int version, FlatStateTokenizer flatStateTokenizer)
   {
      if (Log.logger.isLoggable(Level.FINE)) 
      {
          Log.logger.entering( CLASS_NAME, "doFlatState", new Object[] {flatState, String.valueOf(version), flatStateTokenizer});
      }               
      
      // Superclass state is handled first on both save and load, so the status int sits at the
      // same position in the stream each time.
      super.doFlatState(flatState, version, flatStateTokenizer);
      
        
      // save / load properties
      boolean save = (flatState != null);
      // A null serializer means this call is a load that reads from the tokenizer instead; exactly
      // one of save and load is true.
      boolean load = (!save);

      if (save)
      {         
         // Save writes one int and load reads one int; both branches must keep the same order if
         // fields are added.
         flatState.addInt(this.getXMLStatus());
      }

      if (load)
      {         
         this.setXMLStatus(flatStateTokenizer.nextInt());
      }

     
      if (Log.logger.isLoggable(Level.FINE)) 
      {
         Log.logger.exiting( CLASS_NAME, "doFlatState");
      }               
   }   
   
   protected WebEventHandler newDefaultEventHandler(){
      // Requests for this bean are processed by ChangePasswordEventHandlerImpl, which casts its
      // component to ChangePasswordBean.
      return new ChangePasswordEventHandlerImpl();
   }
}
