/*
 * Declares a cart whose available side is supplied by a WebComponent and whose selected side comes
 * from CartElements.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebComponent;

public abstract interface CartObjectBrowser
  extends Cart
{
  public abstract void renderCart(MarkupOutput markupoutput, WebComponent webcomponent, CartElements cartelements);
  
  public abstract void renderAvailable(MarkupOutput markupoutput, WebComponent webcomponent);
}
