/*
 * Print delivery-mode properties: copy count, collation, orientation, a page range and a read-only
 * flag. Values can be stored in two formats. The flat state holds the mode code 4 and then the
 * fields in a fixed order. The trans-props form is a string of key="value" attributes, written by
 * getTransProps and parsed back through PrintTransPropsParser by restoreTransProps. Most getters
 * and setters log the value at FINE when that level is enabled. Print-range use is fixed at false
 * even though the range values are kept and saved in both formats.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.Properties;

import org.xml.sax.Attributes;

class WebSubscriptionDeliveryModePrintPropertiesImpl
  implements WebSubscriptionDeliveryModePrintProperties, Cloneable
{
  /**
   * Defaults are one copy, portrait and not collated; the range bounds start at 0.
   */
  private int _copies = 1;
  private boolean _isPortrait = true;
  private boolean _isCollated = false;
  private int _rangeStart;
  private int _rangeEnd;
  /**
   * Copied by clone but written by neither saveState nor getTransProps.
   */
  private boolean _isReadOnly = false;
  private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionDeliveryModePrintPropertiesImpl";
  
  /**
   * Copies all six fields, including the read-only flag that neither serial format holds.
   */
  public Object clone()
  {
    WebSubscriptionDeliveryModePrintPropertiesImpl dup = new WebSubscriptionDeliveryModePrintPropertiesImpl();
    dup._copies = _copies;
    dup._isPortrait = _isPortrait;
    dup._isCollated = _isCollated;
    dup._rangeStart = _rangeStart;
    dup._rangeEnd = _rangeEnd;
    dup._isReadOnly = _isReadOnly;
    return dup;
  }
  
  /**
   * Must equal the first token written by saveState and the factory's case 4.
   */
  public int getMode()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSubscriptionDeliveryModePrintPropertiesImpl", "getMode", "Property value", String.valueOf(4));
    }
    return 4;
  }
  
  public int getCopies()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSubscriptionDeliveryModePrintPropertiesImpl", "getCopies", "Property value", String.valueOf(_copies));
    }
    return _copies;
  }
  
  public void setCopies(int copies)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSubscriptionDeliveryModePrintPropertiesImpl", "setCopies", "Property value", String.valueOf(copies));
    }
    _copies = copies;
  }
  
  /**
   * The flag is discarded and usePrintRange always reports false, yet the range values are still
   * stored and serialized.
   */
  public void setUsePrintRange(boolean usePrintRange) {}
  
  public boolean usePrintRange()
  {
    return false;
  }
  
  public void setRangeStart(int rangeStart)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSubscriptionDeliveryModePrintPropertiesImpl", "setRangeStart", "Property value", String.valueOf(rangeStart));
    }
    _rangeStart = rangeStart;
  }
  
  public void setRangeEnd(int rangeEnd)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSubscriptionDeliveryModePrintPropertiesImpl", "setRangeEnd", "Property value", String.valueOf(rangeEnd));
    }
    _rangeEnd = rangeEnd;
  }
  
  public int getRangeStart()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSubscriptionDeliveryModePrintPropertiesImpl", "getRangeStart", "Property value", String.valueOf(_rangeStart));
    }
    return _rangeStart;
  }
  
  public int getRangeEnd()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSubscriptionDeliveryModePrintPropertiesImpl", "getRangeEnd", "Property value", String.valueOf(_rangeEnd));
    }
    return _rangeEnd;
  }
  
  public boolean isPortrait()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSubscriptionDeliveryModePrintPropertiesImpl", "isPortrait", "Property value", String.valueOf(_isPortrait));
    }
    return _isPortrait;
  }
  
  public void setPortrait(boolean isPortrait)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSubscriptionDeliveryModePrintPropertiesImpl", "setPortrait", "Property value", String.valueOf(isPortrait));
    }
    _isPortrait = isPortrait;
  }
  
  public boolean isCollated()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSubscriptionDeliveryModePrintPropertiesImpl", "isCollated", "Property value", String.valueOf(_isCollated));
    }
    return _isCollated;
  }
  
  public void setCollate(boolean isCollated)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSubscriptionDeliveryModePrintPropertiesImpl", "setCollate", "Property value", String.valueOf(isCollated));
    }
    _isCollated = isCollated;
  }
  
  /**
   * Example: with 2 copies, collated, landscape and a range of 1 to 5, the result is
   * NumberOfCopies="2" Collate="yes" Orientation="Landscape" PrintRangeMin="1" PrintRangeMax="5".
   * Attributes are separated by single spaces, and there is no space after the last one.
   */
  String getTransProps()
  {
    StringBuilder buf = new StringBuilder();
    buf.append("NumberOfCopies").append("=\"").append(_copies).append("\" ");
    buf.append("Collate").append("=\"").append(_isCollated ? "yes" : "no").append("\" ");
    buf.append("Orientation").append("=\"").append(_isPortrait ? "Portrait" : "Landscape").append("\" ");
    buf.append("PrintRangeMin").append("=\"").append(_rangeStart).append("\" ");
    buf.append("PrintRangeMax").append("=\"").append(_rangeEnd).append("\"");
    return buf.toString();
  }
  
  /**
   * Values are applied through the public setters, so FINE logging fires here. Each numeric field
   * is parsed in its own try block, so a missing or non-numeric value leaves only that field at
   * its current value.
   */
  void restoreTransProps(String transProps)
  {
    Properties parsedProps = PrintTransPropsParser.getProperties(transProps);
    try
    {
      setCopies(Integer.parseInt(parsedProps.getProperty("NumberOfCopies")));
    }
    catch (NumberFormatException nfex) {}
    // Collation is set only for the exact string yes; a missing key turns it off rather than
    // keeping the old value.
    setCollate("yes".equals(parsedProps.getProperty("Collate")));
    // Portrait is assumed unless the value is exactly Landscape, so a missing or misspelled
    // orientation gives portrait.
    setPortrait(!"Landscape".equals(parsedProps.getProperty("Orientation")));
    try
    {
      setRangeStart(Integer.parseInt(parsedProps.getProperty("PrintRangeMin")));
    }
    catch (NumberFormatException nfex) {}
    try
    {
      setRangeEnd(Integer.parseInt(parsedProps.getProperty("PrintRangeMax")));
    }
    catch (NumberFormatException nfex) {}
  }
  
  public String saveState(int saveStateFlags)
  {
    return saveState();
  }
  
  /**
   * The token order here must match the order restoreState reads them. Example: the default object
   * saves as 4, 1, false, true, 0, 0.
   */
  public String saveState()
  {
    FlatStateSerializer ss = new FlatStateSerializer();
    ss.addInt(4);
    ss.addInt(_copies);
    ss.addBoolean(_isCollated);
    ss.addBoolean(_isPortrait);
    ss.addInt(_rangeStart);
    ss.addInt(_rangeEnd);
    return ss.getState();
  }
  
  /**
   * Unlike the email and file classes, this method has no catch block: tokenizer errors propagate
   * to the caller, and true is returned whenever it finishes. Fields are assigned directly, which
   * skips the setters' logging. A failure partway through leaves the fields already read
   * overwritten.
   */
  public boolean restoreState(String stateString)
  {
    FlatStateTokenizer st = new FlatStateTokenizer(stateString);
    st.nextInt();
    _copies = st.nextInt();
    _isCollated = st.nextBoolean();
    _isPortrait = st.nextBoolean();
    _rangeStart = st.nextInt();
    _rangeEnd = st.nextInt();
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
   * A null buffer is skipped here, while the email and file classes append to it without a null
   * check.
   */
  public void saveState(StringBuffer sXML, int saveStateFlags)
    throws UnsupportedOperationException
  {
    if (sXML != null) {
      sXML.append(saveState());
    }
  }
  
  /**
   * Only the flat string and trans-props formats can be restored; SAX input always throws.
   */
  public boolean restoreState(SAXSupport saxs, String nameSpaceURI, String localName, String qName, Attributes attrs)
  {
    throw new UnsupportedOperationException();
  }
  
  /**
   * Expiration, contact security and execution flags are fixed at null or 0, and their setters
   * discard input.
   */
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
  
  public int getExecutionFlags()
  {
    return 0;
  }
  
  public void setExecutionFlags(int flags) {}
}
