/*
 * Browser tab bean contract that stores and reports an attribute remapping error and tells whether
 * a given web object has attribute links.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.objects.WebObjectInfo;

public abstract interface RWWorkingSetBrowserTabBean extends ObjectBrowserTabBean
{
  public abstract void setAttributeRemappingErrorInfo(AttributeRemappingError paramAttributeRemappingError);

  public abstract AttributeRemappingError getAttributeRemappingError();

  public abstract boolean hasAttributeRemappingError();

  public abstract boolean hasAttributeLinks(WebObjectInfo paramWebObjectInfo);
}
