/*
 * File delivery-mode properties holding a file name plus backup-location, create-folders and
 * overwrite settings. Only the mode code 2 and the file name go into the flat state, so the other
 * fields are carried over by clone but not by saveState and restoreState. The zip, expiration,
 * contact-security, execution-flag and delimiter accessors return fixed values and ignore what is
 * set. As in the email class, XML output appends the flat string and XML restore is not supported.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;

class WebSubscriptionDeliveryModeFilePropertiesImpl
  implements WebSubscriptionDeliveryModeFileProperties, Cloneable
{
  private String _backupLocation;
  private boolean _useBackupLocation;
  private boolean _createFolders;
  private boolean _overwriteFiles;
  private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionDeliveryModeFilePropertiesImpl";
  private String _fileName;
  
  /**
   * Copies all five stored fields, which is more than the flat state keeps.
   */
  public Object clone()
  {
    WebSubscriptionDeliveryModeFilePropertiesImpl dup = new WebSubscriptionDeliveryModeFilePropertiesImpl();
    dup._backupLocation = _backupLocation;
    dup._useBackupLocation = _useBackupLocation;
    dup._createFolders = _createFolders;
    dup._overwriteFiles = _overwriteFiles;
    dup._fileName = _fileName;
    return dup;
  }
  
  public String getFileName()
  {
    return _fileName;
  }
  
  public void setFileName(String fileName)
  {
    _fileName = fileName;
  }
  
  public String getBackupLocation()
  {
    return _backupLocation;
  }
  
  public boolean useBackupLocation()
  {
    return _useBackupLocation;
  }
  
  public void setUseBackupLocation(boolean useBackupLocation)
  {
    _useBackupLocation = useBackupLocation;
  }
  
  public boolean createFolders()
  {
    return _createFolders;
  }
  
  public void setCreateFolders(boolean createFolders)
  {
    _createFolders = createFolders;
  }
  
  public boolean overwriteFiles()
  {
    return _overwriteFiles;
  }
  
  public void setOverwriteFiles(boolean overwriteFiles)
  {
    _overwriteFiles = overwriteFiles;
  }
  
  /**
   * Must match the first token written by saveState and the factory's case 2.
   */
  public int getMode()
  {
    return 2;
  }
  
  public boolean restoreState(SAXSupport saxs, String nameSpaceURI, String localName, String qName, Attributes attrs)
  {
    throw new UnsupportedOperationException();
  }
  
  public String saveState(int saveStateFlags)
  {
    return saveState();
  }
  
  /**
   * Example: a file name of out.csv is written as 2 followed by out.csv. The backup location and
   * the folder and overwrite flags are not written, and restoreState leaves their current values
   * in place.
   */
  public String saveState()
  {
    FlatStateSerializer ss = new FlatStateSerializer();
    ss.addInt(2);
    ss.addStr(getFileName());
    return ss.getState();
  }
  
  /**
   * The mode token is skipped without a check. On any exception a warning is logged with the input
   * and false is returned, and the file name keeps its previous value.
   */
  public boolean restoreState(String stateString)
  {
    try
    {
      FlatStateTokenizer st = new FlatStateTokenizer(stateString);
      st.nextInt();
      setFileName(st.nextStr());
    }
    catch (Exception e)
    {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebSubscriptionDeliveryModeFilePropertiesImpl", "restoreState", "Could not restore string state: " + stateString, e);
      return false;
    }
    return true;
  }
  
  /**
   * newFlag is not used.
   */
  public void saveState(StringBuffer sXML, int saveStateFlags, int newFlag)
    throws UnsupportedOperationException
  {
    saveState(sXML, saveStateFlags);
  }
  
  /**
   * The flags are ignored, so the appended text is the same flat string that saveState() returns.
   */
  public void saveState(StringBuffer sXML, int saveStateFlags)
    throws UnsupportedOperationException
  {
    sXML.append(saveState());
  }
  
  public String getExpiration()
  {
    return null;
  }
  
  public void setExpiration(String expirationDate) {}
  
  public String getContactSecurity()
  {
    return null;
  }
  
  public void setContactSecurity(String contactSecurity) {}
  
  /**
   * The zip settings are fixed: after setCompression(true), isCompressed still returns false, and
   * a zip file name or password that is set cannot be read back.
   */
  public String getZipFileName()
  {
    return null;
  }
  
  public boolean isCompressed()
  {
    return false;
  }
  
  public void setCompression(boolean compress) {}
  
  public void setZipFileName(String zipFileName) {}
  
  public void setZipFilePassword(String password) {}
  
  public String getZipFilePassword()
  {
    return null;
  }
  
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
  
  public String getSpaceDelimiter()
  {
    return null;
  }
  
  public void setSpaceDelimiter(String spaceDelimiter) {}
}
