/*
 * Declares the accessors a file delivery mode adds to the common delivery-mode properties: the
 * output file name, zip naming, compression, password and protection settings, a space delimiter
 * and a burst subfolder.
 */
package com.ralrerix.web.objects;

public abstract interface WebSubscriptionDeliveryModeFileProperties
  extends WebSubscriptionDeliveryModeProperties
{
  public abstract String getFileName();
  
  public abstract void setFileName(String paramString);
  
  /**
   * Compression is read with isCompressed but written with setCompression, so the pair does not
   * share one property name.
   */
  public abstract boolean isCompressed();
  
  public abstract void setCompression(boolean paramBoolean);
  
  public abstract void setZipFilePassword(String paramString);
  
  public abstract String getZipFileName();
  
  public abstract void setZipFileName(String paramString);
  
  public abstract String getZipFilePassword();
  
  public abstract void setProtectZipFile(boolean paramBoolean);
  
  public abstract boolean isZipFileProtected();
  
  public abstract String getSpaceDelimiter();
  
  public abstract void setSpaceDelimiter(String paramString);

  public abstract String getBurstSubFolder();

  public abstract void setBurstSubFolder(String burstSubFolder);
}
