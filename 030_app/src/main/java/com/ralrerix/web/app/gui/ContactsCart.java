/*
 * Declares a contacts cart that takes a SimpleList of devices and renders from five separate
 * enumerations in a single renderCart call.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.SimpleList;

import java.util.Enumeration;

public abstract interface ContactsCart
  extends Cart
{
  public abstract void setDevices(SimpleList simplelist);
  
  public abstract void renderCart(MarkupOutput markupoutput, Enumeration enumeration1, Enumeration enumeration2, Enumeration enumeration3, Enumeration enumeration4, Enumeration enumeration5);
}
