/*
 * Mutable holder for one translation, with setters visible only to the package and subclasses. The
 * no-argument constructor gives a null owner, empty key, locale 0 and empty text. The
 * four-argument form leaves the key name empty.
 */
package com.ralrerix.web.objects;

public class WebLocaleTranslationImpl
  implements WebLocaleTranslation
{
  private WebObjectInfo owner;
  private String translationKey;
  private int localeID;
  private String translationString;
  private String translationKeyName;

  public WebLocaleTranslationImpl()
  {
    this(null, "", 0, "");
  }

  public WebLocaleTranslationImpl(WebObjectInfo owner, String translationKey, int localeID, String translationString, String translationKeyName)
  {
    this.owner = owner;
    this.translationKey = translationKey;
    this.localeID = localeID;
    this.translationString = translationString;
    this.translationKeyName = translationKeyName;
  }

  public WebLocaleTranslationImpl(WebObjectInfo owner, String translationKey, int localeID, String translationString)
  {
    this(owner, translationKey, localeID, translationString, "");
  }

  public WebObjectInfo getOwner()
  {
    return this.owner;
  }

  protected void setOwner(WebObjectInfo owner)
  {
    this.owner = owner;
  }

  public String getTranslationKey()
  {
    return this.translationKey;
  }

  protected void setTranslationKey(String translationKey)
  {
    this.translationKey = translationKey;
  }

  public int getLocaleID()
  {
    return this.localeID;
  }

  public String getLocaleLanguage() {
    return null;
  }

  protected void setLocaleID(int localeID)
  {
    this.localeID = localeID;
  }

  public String getTranslationString()
  {
    return this.translationString;
  }

  protected void setTranslationString(String translationString)
  {
    this.translationString = translationString;
  }

  public String getTranslationKeyName()
  {
    return this.translationKeyName;
  }

  protected void setTranslationName(String keyName)
  {
    this.translationKeyName = keyName;
  }
}
