/*
 * Email delivery-mode properties whose only stored value is the subject. The mode code 1 is both
 * returned by getMode and written as the first token of the flat state, which is how the factory
 * picks this class when restoring. Most other accessors from the shared interfaces return fixed
 * values and their setters discard input, so a set followed by a get does not round-trip for them.
 * XML output appends the flat string, while XML restore is not supported.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;

public class WebSubscriptionDeliveryModeEmailPropertiesImpl
  implements WebSubscriptionDeliveryModeEmailProperties
{
  private String _subject;
  private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionDeliveryModeEmailPropertiesImpl";
  
  /**
   * Only the subject is copied, since it is the sole field this class stores.
   */
  public Object clone()
  {
    WebSubscriptionDeliveryModeEmailPropertiesImpl dup = new WebSubscriptionDeliveryModeEmailPropertiesImpl();
    dup._subject = _subject;
    return dup;
  }
  
  public String getEmailSubject()
  {
    return _subject;
  }
  
  public void setEmailSubject(String subject)
  {
    _subject = subject;
  }
  
  /**
   * Logs at FINE before returning; the constant must stay equal to the first token written by
   * saveState and to the factory's case 1.
   */
  public int getMode()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSubscriptionDeliveryModeEmailPropertiesImpl", "getMode", "Property value", String.valueOf(1));
    }
    return 1;
  }
  
  /**
   * The flags are ignored; every save produces the same flat string.
   */
  public String saveState(int saveStateFlags)
  {
    return saveState();
  }
  
  /**
   * Example: a subject of Weekly is written as the integer 1 followed by the string Weekly.
   */
  public String saveState()
  {
    FlatStateSerializer ss = new FlatStateSerializer();
    ss.addInt(1);
    ss.addStr(getEmailSubject());
    return ss.getState();
  }
  
  /**
   * The leading mode token is read and discarded without being checked. Any exception logs a
   * warning with the input and returns false; the subject is then left unchanged, because the
   * failure comes before setEmailSubject is reached.
   */
  public boolean restoreState(String stateString)
  {
    try
    {
      FlatStateTokenizer st = new FlatStateTokenizer(stateString);
      st.nextInt();
      setEmailSubject(st.nextStr());
    }
    catch (Exception e)
    {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebSubscriptionDeliveryModeEmailPropertiesImpl", "restoreState", "Could not restore string state: " + stateString, e);
      return false;
    }
    return true;
  }
  
  /**
   * newFlag is not used; the call falls through to the two-argument form.
   */
  public void saveState(StringBuffer sXML, int saveStateFlags, int newFlag)
    throws UnsupportedOperationException
  {
    saveState(sXML, saveStateFlags);
  }
  
  public void saveState(StringBuffer sXML, int saveStateFlags)
    throws UnsupportedOperationException
  {
    sXML.append(saveState());
  }
  
  /**
   * Only the flat string format can be restored; SAX input always throws.
   */
  public boolean restoreState(SAXSupport saxs, String nameSpaceURI, String localName, String qName, Attributes attrs)
  {
    throw new UnsupportedOperationException();
  }
  
  /**
   * The link, data and inbox options are fixed at false, and their setters drop the value.
   */
  public boolean isLinkIncluded()
  {
    return false;
  }
  
  public void setIncludeLink(boolean includeLink) {}
  
  public boolean isDataIncluded()
  {
    return false;
  }
  
  public void setIncludeData(boolean includeData) {}
  
  public boolean isSendToInbox()
  {
    return false;
  }
  
  public void setSendToInbox(boolean sendToInbox) {}
  
  /**
   * The expiration, zip, file name, execution-flag, overwrite, contact-security and delimiter
   * accessors below return null, false or 0, and their setters do nothing.
   */
  public String getExpiration()
  {
    return null;
  }
  
  public String getZipFileName()
  {
    return null;
  }
  
  public void setZipFileName(String zipFileName) {}
  
  public String getFileName()
  {
    return null;
  }
  
  public void setFileName(String fileName) {}
  
  public void setExpiration(String expirationDate) {}
  
  public boolean isCompressed()
  {
    return false;
  }
  
  public void setCompression(boolean compress) {}
  
  public void setZipFilePassword(String password) {}
  
  public String getZipFilePassword()
  {
    return null;
  }
  
  public void setHistoryLinkURL(String historyLinkURL) {}
  
  public void setHistoryLinkWebServer(String historyLinkWebServer) {}
  
  public int getExecutionFlags()
  {
    return 0;
  }
  
  public void setExecutionFlags(int flags) {}
  
  public boolean isZipFileProtected()
  {
    return false;
  }
  
  public void setProtectZipFile(boolean protectZipFile) {}
  
  public boolean isOverwriteOlderVersion()
  {
    return false;
  }
  
  public void setOverwriteOlderVersion(boolean overwriteOlderVersion) {}
  
  public String getContactSecurity()
  {
    return null;
  }
  
  public void setContactSecurity(String contactSecurity) {}
  
  public String getSpaceDelimiter()
  {
    return null;
  }
  
  public void setSpaceDelimiter(String spaceDelimiter) {}
}
