/*
 * Object info that also exposes the id of its base language.
 */
package com.ralrerix.web.objects;

public abstract interface WebInterfaceLanguage
  extends WebObjectInfo
{
  public abstract String getBaseLanguageId();
}
