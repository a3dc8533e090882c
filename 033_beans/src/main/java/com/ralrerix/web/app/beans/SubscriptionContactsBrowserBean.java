package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectsException;

/**
 *  This bean encapsulates client side data and functionality for
 *  interacting with the contacts browser of a subscription.
 */
public interface SubscriptionContactsBrowserBean extends ContactsBrowserBean{

  /**
   * These are the values meant for setDisplayMode and returned by getDisplayMode, selecting the
   * shared or personal contact directory.
   */
  public static final int DISPLAY_MODE_SHARED_DIRECTORY = 0;
  public static final int DISPLAY_MODE_PERSONAL_DIRECTORY = 1;

  /**
  * Retrieves a list of exact personal contact folders and addresses
  **/
  public abstract SimpleList getPersonalLocations() throws WebObjectsException;

  /**
   * Returns the selected contact elements.
   *
   * @return SimpleList
   */
  public abstract SimpleList getSelectedContactElements (); 
  /**
   * This overload limits the selection to a single contact source, unlike the no-argument form.
   */
  public abstract SimpleList getSelectedContactElements ( int contactSource ); 

  /**
  * Returns the SubscriptionBean for this subscription
  * @return SubscriptionBean
  **/
  public abstract SubscriptionBean getSubscriptionBean() throws WebBeanException;

  public abstract boolean isContactBrowserOpen();

  public abstract void setSubscriptionBeanName (String str);

  public abstract String getEditorErrorMessage();

  public abstract int getDisplayMode();

  public abstract void setDisplayMode(int mode);

  }
