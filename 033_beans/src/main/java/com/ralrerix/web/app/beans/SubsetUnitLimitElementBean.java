/*
 * Filter element that carries an integer edit mode alongside its filter.
 */
package com.ralrerix.web.app.beans;

public abstract interface SubsetUnitLimitElementBean
  extends FilterElementBean
{
  public abstract int getEditMode();
  
  public abstract void setEditMode(int paramInt);
}
