package com.ralrerix.web.beans;

/**
 * WebComponentFactory is a factory class for WebComponent objects.
 * 
 * Web beans can subclass AbstractWebComponent and implement their own 
 * methods, but WebComponentFactory provides Web Application developers a way to create
 * WebComponent objects for those beans which were not designed
 * to be eventing aware before a WebEvent is used with that bean. This is
 * especially useful if an object is creating an object to wrap a new bean (such as a
 * UserBean or ProjectBean) to provide access to the beans WebComponent
 * capabilities and trigger events on such a bean generically.
 *
 */
public class WebComponentFactory
{
  
  /**
   * Created eagerly when the class loads; the private constructor makes this the only instance.
   */
  private static WebComponentFactory factory = new WebComponentFactory();
  
  private WebComponentFactory()
  {
  }
  
  /**
   * Default public method to get an instance of the WebComponentFactory.
   * 
   * @return WebComponentFactory
   */
  public static WebComponentFactory getInstance()
  {
    return factory;
  }
  
  /**
   * newWebComponent provides a publically available way to create a
   * Generic WebComponent
   * 
   * This default implementation of WebComponent is useful when one wants to treat
   * an object that does not implement WebComponent as a WebComponent to use its
   * event handling facilities.
   * 
   * @return a new instance of a WebComponent
   * @see com.ralrerix.web.beans.WebComponent
   */
  public WebComponent newWebComponent()
  {
    // The returned component produces no output, reports XML status 1 and type -10, and handles
    // events through a GenericEventHandler.
    return new AbstractWebComponent()
    {
      public MarkupOutput generateOutput()
      {
        return null;
      }

      public int getXMLStatus()
      {
        return 1;
      }

      public int getType()
      {
        return -10;
      }

      @Override
      protected WebEventHandler newDefaultEventHandler()
      {
        return new GenericEventHandler();
      }
    };
  }

}
