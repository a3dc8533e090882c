/*
 * Declares the settings of a print delivery: the number of copies, a page range, orientation and
 * collation, plus expiration, contact security and execution flags. It also declares the same
 * saveState and restoreState forms as the FTP delivery settings.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;
import org.xml.sax.Attributes;

public interface WebSubscriptionDeliveryModePrintProperties extends WebSubscriptionDeliveryModeProperties {

    /**
     * Redeclared so that a copy can be made through this interface; cast the result back.
     */
    public Object clone();

    public int getMode();

    public int getCopies();

    public void setCopies(int copies);

    /**
     * The start and end of the range are set separately, and this interface checks no order
     * between them.
     */
    public void setRangeStart(int rangeStart);

    public void setRangeEnd(int rangeEnd);

    public int getRangeStart();

    public int getRangeEnd();

    public boolean isPortrait();

    /**
     * The print range flag is not stored; usePrintRange always returns false, even when a range is
     * set.
     */
    public void setUsePrintRange(boolean printRange);

    /**
     * Because this flag is not stored, a caller that needs the range must read getRangeStart and
     * getRangeEnd itself.
     */
    public boolean usePrintRange();

    public void setPortrait(boolean portrait);

    public boolean isCollated();

    public void setCollate(boolean collate);

    public String getExpiration();

    public void setExpiration(String time);

    public String getExpirationTimeZone();

    /**
     * Takes two strings, a time and an id, while the getter returns only one string.
     */
    public void setExpirationTimeZone(String time,String id);

    public String getContactSecurity();

    public void setContactSecurity(String option);

    public String saveState(int iFlagValues);

    public String saveState();

    public boolean restoreState(String strState);

    /**
     * The buffer forms may throw UnsupportedOperationException.
     */
    public void saveState(StringBuffer buffer, int flags, int depth) throws UnsupportedOperationException;

    public void saveState(StringBuffer buffer, int flags) throws UnsupportedOperationException;

    /**
     * The SAX form gets the parser support plus the namespace, tag, name and attributes of the
     * element being read.
     */
    public boolean restoreState(SAXSupport support, String ns, String tag, String name, Attributes attributes);

    public int getExecutionFlags();

    public void setExecutionFlags(int iExeceFlags);
}
