package com.ralrerix.web.app;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.controller.RequestState;
import com.ralrerix.web.platform.ContainerServices;

/**
 * Request state holding the container services, the active page
 * component and the page to be rendered.
 */
public class MSTRWebRequest implements RequestState
{
   /**
    * Used as the source class name in every log entry.
    */
   private static final String CLASS_NAME = "com.ralrerix.web.app.MSTRWebRequest";
   
   /**
    * An Object reference passed down from the request
    */
   private ContainerServices _containerServices = null;   
   
   /**
    * Flag indicating whether the request has completed
    */
   private boolean _requestIsComplete = false;
   
   /**
    * Root component that is currently active in this request
    */
   private PageComponent _pageComponent = null;
   
   /**
    * Specify the page that will be rendered if no page component
    * is defined.
    */
   private String _pageName = null;

   /**
    * Accessor method
    */
   public ContainerServices getContainerServices()
   {
      if(Log.logger.isLoggable(Level.FINE))
         Log.logger.logp(Level.FINE, CLASS_NAME, "getContainerServices", "Property value", _containerServices);
      return _containerServices;
   }
   
   /**
    * Setter method
    */
   public void setContainerServices(ContainerServices containerServices)
   {
      // The field is assigned before logging, so the log shows the value just stored.
      _containerServices = containerServices;
      if(Log.logger.isLoggable(Level.FINE))
         Log.logger.logp(Level.FINE, CLASS_NAME, "setContainerServices", "Property value", _containerServices);
   }

   /**
    * Accessor method
    */
   public boolean     requestIsComplete()
   {
      if(Log.logger.isLoggable(Level.FINE))
         Log.logger.logp(Level.FINE, CLASS_NAME, "requestIsComplete", "Property value", String.valueOf(_requestIsComplete));
      return _requestIsComplete;
   }
   
   /**
    * Setter method
    */
   public void setRequestIsComplete(boolean requestIsComplete)
   {
      // This setter and the page setters below write no log entries, unlike the accessors above.
      _requestIsComplete = requestIsComplete;
   }

   /**
    * Setter method
    */
   public void setPageComponent(PageComponent page)
   {
      _pageComponent = page;
   }

   /**
    * Accessor method
    */
   public PageComponent getPageComponent()
   {
      return _pageComponent;
   }

   /**
    * Setter method
    */
   public void setPage(String page)
   {
      _pageName = page;
   }

   /**
    * Accessor method
    */
   public String getPage()
   {
      // An explicit page name wins. Only when it is null or empty does the page component decide:
      // its redirect URL if it is redirecting, otherwise its template file. With neither set, the
      // result is null or the empty name.
      String page = _pageName;
      if (page == null || page.length() == 0)
      {
         if (this._pageComponent != null)
         {
            if (_pageComponent.isRedirect())
               page = _pageComponent.getRedirectURL();
            else
               page = _pageComponent.getTemplateFileName();
         }
      }
      return page;
   }

}
