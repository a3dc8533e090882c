/*
 * Read access to one translated string: its owner object, translation key and key name, locale id
 * and language, and the text.
 */
package com.ralrerix.web.objects;

public abstract interface WebLocaleTranslation
{
  public abstract WebObjectInfo getOwner();

  public abstract String getTranslationKey();

  public abstract String getTranslationKeyName();

  public abstract int getLocaleID();

  public abstract String getLocaleLanguage();

  public abstract String getTranslationString();
}
