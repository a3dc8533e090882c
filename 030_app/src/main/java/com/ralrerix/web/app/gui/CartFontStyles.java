/*
 * Declares a cart whose available list is rendered from a ShortcutList or, through deprecated
 * overloads, from a String. The cart takes an enumeration of selected values and also has an area
 * for additional information.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.beans.MarkupOutput;

import java.util.Enumeration;

public abstract interface CartFontStyles
  extends Cart
{
  public abstract void renderCart(MarkupOutput markupoutput, ShortcutList shortcutlist, Enumeration enumeration);
  
  /**
   * @deprecated
   */
  @Deprecated
  public abstract void renderAvailable(MarkupOutput markupoutput, String s);
  
  public abstract void renderAvailable(MarkupOutput markupoutput, ShortcutList shortcutlist);
  
  public abstract void renderAdditionalInfo(MarkupOutput markupoutput);
  
  /**
   * @deprecated
   */
  @Deprecated
  public abstract void renderCart(MarkupOutput markupoutput, String s, Enumeration enumeration);
}
