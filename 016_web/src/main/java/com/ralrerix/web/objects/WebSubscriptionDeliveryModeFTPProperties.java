/*
 * Declares the settings of an FTP delivery: the target file name, whether a backup location is
 * used, whether folders are created and files overwritten, and the delivery mode. It also declares
 * how these settings are saved to and restored from a state string or SAX parsing.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;
import org.xml.sax.Attributes;

public interface WebSubscriptionDeliveryModeFTPProperties {

    /**
     * Declared here so that a copy can be made through the interface type; the result is an Object
     * and must be cast back.
     */
    public Object clone();

    public String getFileName();

    public void setFileName(String fileName);

    /**
     * No setter exists for the backup location, so it stays null unless it is assigned inside this
     * class.
     */
    public String getBackupLocation();

    /**
     * Unlike the backup location itself, this flag has a setter, so it can be true while
     * getBackupLocation returns null.
     */
    public boolean useBackupLocation();

    public void setUseBackupLocation(boolean bool);

    public boolean createFolders();

    public void setCreateFolders(boolean bool);

    public boolean overwriteFiles();

    public void setOverwriteFiles(boolean bool);

    /**
     * Read-only; no setter for the mode is declared.
     */
    public int getMode();

    /**
     * The SAX form of restoring takes the parser support, then three strings and the element's
     * attributes, in the same order as the print delivery settings' namespace, tag, name and
     * attributes.
     */
    public boolean restoreState(SAXSupport support, String arg1, String arg2, String arg3, Attributes arg4);

    /**
     * One form returns the state for the given flags; the next two append it to a buffer, with or
     * without a depth; the last takes no arguments.
     */
    public String saveState(int iFlags);

    /**
     * The buffer forms declare UnsupportedOperationException, so an implementation may refuse them
     * and callers must be ready for it.
     */
    public void saveState(StringBuffer sb, int flags, int depth) throws UnsupportedOperationException;

    public void saveState(StringBuffer sb, int flags) throws UnsupportedOperationException;

    public String saveState();

    /**
     * The string counterpart of the SAX restore above; it returns a boolean result.
     */
    public boolean restoreState(String strState);

    /**
     * The properties from here on are not stored: getters return null, false or 0, and setters
     * discard their argument.
     */
    public String getExpiration();

    public void setExpiration(String time);

    public String getExpirationTimeZone();

    public void setExpirationTimeZone(String time,String id);

    public String getContactSecurity();

    public void setContactSecurity(String option);

    public String getZipFileName();

    public boolean isCompressed();

    public void setCompression(boolean bIsCompressed);

    public void setZipFileName(String zipFileName);

    public void setZipFilePassword(String zipPassword);

    public String getZipFilePassword();

    public int getExecutionFlags();

    public void setExecutionFlags(int iExeceFlags);

    public boolean isZipFileProtected();

    public void setProtectZipFile( boolean bProtectZip);

    public String getSpaceDelimiter ();

    public void setSpaceDelimiter(String spaceDelimiter);
}
