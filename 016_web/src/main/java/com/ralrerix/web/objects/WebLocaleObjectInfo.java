/*
 * Object info for a locale, giving its Java Locale, numeric LCID and interface language.
 */
package com.ralrerix.web.objects;

import java.util.Locale;

public abstract interface WebLocaleObjectInfo extends WebObjectInfo
{
  public abstract Locale getLocale();

  public abstract int getLCID();

  public abstract WebInterfaceLanguage getInterfaceLanguage();
}
