package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.web.objects.admin.users.WebUserEntity;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A single access control entry: a trustee, a rights mask, deny and inheritable flags, and an
 * entry type. Every setter marks the owning security object as modified so the change is sent on
 * the next update.
 */
class WebAccessControlEntryImpl implements WebAccessControlEntry
{
    private WebUserEntity trustee;
    private WebObjectSecurityImpl securityObject;
    private WebObjectsFactory factory;
    private int rights;
    private boolean isAccessDenied;
    private boolean isInheritable;
    private int type;

	private static final String  CLASSNAME = "com.ralrerix.web.objects.WebAccessControlEntryImpl";
	  
    ////////////////////////////
    // Access Control Entry wrapper class
    ////////////////////////////

    WebAccessControlEntryImpl(WebObjectsFactory factory1, WebObjectSecurityImpl securityObject, int type) {
        factory = factory1;
        this.securityObject = securityObject;
        this.trustee = null;
        this.rights = 0;
        this.isAccessDenied = false;
        this.isInheritable  = false;
        this.type = type;
    }
    
    /**
     * Copies each field from another entry. The trustee object itself is shared rather than
     * copied, and the new entry reports modifications to the given security object.
     */
    WebAccessControlEntryImpl(WebObjectsFactory factory1, WebObjectSecurityImpl securityObject, WebAccessControlEntry ace) {
        factory = factory1;
        this.securityObject = securityObject;
        this.trustee = ace.getTrustee();
        this.rights = ace.getRights();
        this.isAccessDenied = ace.isAccessDenied();
        this.isInheritable  = ace.isInheritable();
        this.type = ace.getType();
    }
    
    /**
     * method for getting the trustee field
     * @return trustee value
     */
    public  WebUserEntity  getTrustee(){
    
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getTrustee", "Property value", trustee);

        return trustee;
    }
    
    /**
     * method for setting the trustee field
     * @param trustee new trustee value
     */
    public  void  setTrustee(WebUserEntity  trustee){
    
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "setTrustee", "Property value", trustee);
        
        this.trustee = trustee;
        // Marking the object modified is what causes the change to be written out in buildXMLBody.
        securityObject.setModified(true);
    }
    
    
    /**
     * method for getting the rights field
     * @return rights value
     */
    public  int  getRights(){
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getRights", "Property value", String.valueOf(rights));

        return rights;
    }
    
    /**
     * method for setting the rights field
     * @param rights new rights value
     */
    public  void  setRights(int  rights){
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "setRights", "Property value", String.valueOf(rights));

        this.rights = rights;
        securityObject.setModified(true);
    }
    
    
    /**
     * method for getting the isAccessDenied field
     * @return isAccessDenied value
     */
    public  boolean  isAccessDenied(){
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "isAccessDenied", "Property value", String.valueOf(isAccessDenied));

        return isAccessDenied;
    }
    
    /**
     * method for setting the isAccessDenied field
     * @param isAccessDenied new isAccessDenied value
     */
    public  void  setAccessDenied(boolean  isAccessDenied){
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "setAccessDenied", "Property value", String.valueOf(isAccessDenied));

        this.isAccessDenied = isAccessDenied;
        securityObject.setModified(true);
    }
    
    
    /**
     * method for getting the isInheritable field
     * @return isInheritable value
     */
    public  boolean  isInheritable(){
    
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "isInheritable", "Property value", String.valueOf(isInheritable));

        return isInheritable;
    }
    
    /**
     * method for setting the isInheritable field
     * @param isInheritable new isInheritable value
     */
    public  void  setInheritable(boolean  isInheritable){
    
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "setInheritable", "Property value", String.valueOf(isInheritable));

        this.isInheritable = isInheritable;
        securityObject.setModified(true);
    }
    
    
    /**
     * method for getting the type field
     * @return type value
     */
    public  int  getType(){

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getType", "Property value", String.valueOf(type));

        // The type can only be set at construction. There is no setter, so changing it means
        // creating a new entry.
        return type;
    }
    // here is how access control entry xml structure looks like
    /*
    <aco cn="2" modified="1" dirty="false" rfd="QQ;B3D7D1C911D5A3E7003208E12FAE5A44 0 0 B3D7D1C911D5A3E7003208E12FAE5A44 -20000">
    <ace tp="137" inheritable="1" rights="134348423" deny="0" rfd="QQ;EB6526AB5B2D76B377DE48E0A38DDB7A 0 0 EB6526AB5B2D76B377DE48E0A38DDB7A -20000" />
    <ace tp="134" inheritable="0" rights="134348519" deny="0" rfd="QQ;54F3D26011D2896560009A8535DCF09E 0 0 54F3D26011D2896560009A8535DCF09E -20000" />
    </aco>
    */
    void loadFromACENode(Element ace, Node dependents) {
        // Throws NumberFormatException if the rights attribute is missing or not numeric. The same
        // applies to stp further down.
        this.rights = Integer.parseInt(ace.getAttribute("rights"));
        // Only the exact value "1" counts as true. Any other value, including a missing attribute,
        // reads as false.
        this.isInheritable = "1".equals(ace.getAttribute("inheritable"));
        this.isAccessDenied = "1".equals(ace.getAttribute("deny"));
        try {
            NodeList dependentList = DOMSupport.newInstance().getChildren(dependents, "oi");
            Element trustee = null;
            // A missing trustee attribute gives an empty string, which is only matched by an oi
            // element whose id is also empty.
            String trusteeID = ace.getAttribute("trustee");
            for (int index = 0; index < dependentList.getLength(); index++) {
                Element dependent = (Element)dependentList.item(index);
                if (trusteeID.equals(dependent.getAttribute("id"))) {
                    trustee = dependent;
                    break;
                }
            }
            // If no oi element matches the trustee id, the trustee is left as it was, which is
            // null for a new entry.
            if (trustee != null) {
                // object type 34: user
                WebObjectInfoImpl impl = (WebObjectInfoImpl)factory.getObjectSource().getObject(trustee.getAttribute("did"), 34, Integer.parseInt(trustee.getAttribute("stp")), false);
                impl.loadFromOI(trustee);
                this.trustee = (WebUserEntity)impl;
            }
        }
        catch (WebObjectsException exception) {
            // ignored, the trustee stays unset
        }
    }

    /**
     * Used by object build to initialize the ACL for an object
     */
	void setup(int rights, int type, boolean isInheritable, boolean isAccessDenied, WebObjectInfo trustee) {
		this.rights = rights;
        this.isInheritable = isInheritable;
        this.isAccessDenied = isAccessDenied;
        this.trustee = (WebUserEntity) trustee;
	}
}
