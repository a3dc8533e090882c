/*
 * Holds one user's license record filled from a user_license_info element during SAX parsing.
 * handleUserLicenseInfo reads the enabled flag from the element's own attributes, then creates a
 * nested handler for the element's direct children. That handler resolves the u child's reference
 * to a user through the container's dependents and collects every license_type value. The getters
 * only report what was parsed, logging each value at FINE.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.IntArrayList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.licensing.UserLicenseInfo;
import com.ralrerix.web.objects.admin.users.WebUserEntity;

import org.xml.sax.SAXException;

class UserLicenseInfoImpl implements UserLicenseInfo
{
    private static final String CLASSNAME = "com.ralrerix.web.objects.UserLicenseInfoImpl";
    private WebUserEntity user;
    private boolean isEnabled;
    /**
     * Filled only by the nested handler, one entry per license_type child in document order;
     * duplicate values are kept.
     */
    private IntArrayList licenseTypes = new IntArrayList();

    public int[] getLicenseTypes()
  {
    int[] returnVal = licenseTypes.toArray();
    
    if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASSNAME, "getLicenseTypes", "Property value", returnVal);
    
    return returnVal;
  }

  public boolean isEnabled()
  {
    if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASSNAME, "isEnabled", "Property value", String.valueOf(isEnabled));
    
    return isEnabled;
  }

  public WebUserEntity getUser()
  {
    if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASSNAME, "getUser", "Property value", user);
    
    return user;
  }

  public String getUserName()
  {
    // Null while user is unset, for example before parsing or when no u child was seen, so both
    // the name and ID getters fall back to null.
    String returnVal = (user != null ? user.getName() : null);
    
    if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASSNAME, "getUserName", "Property value", returnVal);
    
    return returnVal;
  }

  public String getUserID()
  {
    String returnVal = (user != null ? user.getID() : null);
    
    if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASSNAME, "getUserID", "Property value", returnVal);
        
    return returnVal;
  }
  
  /**
   * populate UserLicenseInfo details. Note that the user dependency must
   * be populated
   */
  

  // here is how the XML structure for User License info looks like. Define nested handlers for each child XML nodes 
  /*
  <user_license_info enabled="false">
      <u rfd="5lllle11sre4 0 0 EE370707 -20000" />
      <license_type v="2" />
  </user_license_info>
  */

  void handleUserLicenseInfo(SAXSupport saxSupport, AttributesXt attributes, WebObjectInfoImpl objectInfoImpl) throws SAXException {
      // A missing enabled attribute counts as false; for the sample element above isEnabled ends
      // false.
      this.isEnabled = attributes.getBoolValue("enabled", false);

      // The handler's reference is not kept; it works through saxSupport and writes straight into
      // this object's fields.
      new UserLicenseInfoHandler(saxSupport, objectInfoImpl);
  }

  private class UserLicenseInfoHandler extends AbstractHandler {
      private WebObjectInfoImpl container;

      UserLicenseInfoHandler(SAXSupport saxSupport, WebObjectInfoImpl objectInfoImpl) {
          super(saxSupport);
          this.container = objectInfoImpl;
      }

      protected void doStartElement(String ns, String ln, String qn, AttributesXt attributes) throws SAXException {
          // Only direct children are read, so the sample yields user from its u element and
          // licenseTypes [2] from its single license_type.
          if (depth == 1) {
              if ("u".equals(ln)) {
                  String refIDStr = attributes.getStrValue("rfd");
                  // The user must already be registered as a dependent of the container under this
                  // reference, and a later u child would replace an earlier one.
                  user = (WebUserEntity) container.getDependent(refIDStr);
              } else if ("license_type".equals(ln)) {
                  int intValue = attributes.getIntValue("v");
                  licenseTypes.append(intValue);
              }
          }
      }

      protected void doEndElement(String ns, String ln, String qn) throws SAXException {

      }
  }
}
