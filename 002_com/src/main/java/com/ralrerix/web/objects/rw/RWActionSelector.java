package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebObjectInfo;

/**
 * <P>For internal use only.</P>
 * 
 * <P>Note that this interface extends the RWSelectorControl interface.</P>
 */
public interface RWActionSelector extends RWSelectorControl  {
 
  /**
   * Returns the available actions of this selector.
   * @return the mask of available actions
   * @see com.ralrerix.web.beans.RWControlTypes
   */
  public int getAvailableActions() ;
  
  /**
   * Sets the available actions of this selector.
   */
  public void setAvailableActions( int actions );
  
  /**
   * Returns the subsequent actions of this selector.
   * @return the mask of subsequent actions
   * @see com.ralrerix.web.beans.RWControlTypes
   */
  public int getSubsequentActions();
  
  /** 
   * Sets the subsequent actions of this selector.
   */
  public void setSubsequentActions( int actions );

  /**
   * Sets the object associated with subsequent actions of this selector.
   */
  public void setSubsequentActionObject( WebObjectInfo object );
  
  /**
   * @return the object associated with subsequent actions of this selector 
   */
  public WebObjectInfo getSubsequentActionObject();
  
  /**
   * Sets the confirmation message to be displayed when the selector is clicked.
   * Used primarily for the delete action.
   */
  public void setConfirmMessage( String message );
  

  /**
   * Returns the confirmation message to be displayed when the selector is clicked.
   * Used primarily for the delete action.
   * @return the message
   */
  public String getConfirmMessage();

  /**
   * Returns the display text of this selector.  In general, this
   * text usually represents a menu item when it is shown as a text link or button.
   * This text is only used whenever the client is requesting to display its text.
   * Some out of box renderers might not honor this value.
   * @return the display text
   */
  public String getDisplayText();
  
  /**
   * Sets the display text of this selector.  In general, this
   * text usually represents a menu item when it is shown as a text link or button.
   * This text is only used whenever the client is requesting to display its text.
   * Some out of box renderers might not honor this value.
   */
  public void setDisplayText(String text);
}
