/*
 * Keeps the ordered list of access control entries for one security object and flags that object
 * modified whenever the list changes. Entries arrive in three ways: from a DOM acl node through
 * loadFromACLNode, from a SAX stream through doStart and its nested ACLHandler, or by deep copy
 * from another list. buildOis and buildXMLBody write them back out. The first registers each
 * trustee as a dependent of an object info, and the second emits an acl element with one ace child
 * per entry. Each entry shares the list's factory and security object.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.users.WebUserEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class WebAccessControlListImpl implements WebAccessControlList
{
	private static final String  CLASSNAME = "com.ralrerix.web.objects.WebAccessControlListImpl";
	private ArrayList aceList;
    private WebObjectSecurityImpl securityObject;
    private WebObjectsFactory factory;
    /**
     * Defaults to true. copy sets it from forceOverwrite, ACLHandler sets it from the acl
     * element's overwrite attribute, and buildXMLBody writes it as 1 or 0.
     */
    private boolean isOverwritten = true;

    WebAccessControlListImpl(WebObjectsFactory factory, WebObjectSecurityImpl securityObject) {
        aceList = new ArrayList();
        this.securityObject = securityObject;
        this.factory = factory;
    }
    
    public Enumeration elements() {
        // The enumeration walks the live list through its iterator, so adding or removing entries
        // mid-walk makes it fail with ConcurrentModificationException.
        return Collections.enumeration(aceList);
    }

    public WebAccessControlEntry get(int index) {
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "get", "ENTRY", String.valueOf(index));
        
        // An index outside 0 to size()-1 throws IndexOutOfBoundsException from the list.
        WebAccessControlEntry entry = (WebAccessControlEntry)aceList.get(index);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "get", "RETURN", entry);
        
        return entry;
    }

    public int size() {

        int size = aceList.size();

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value", String.valueOf(size));

        return size;
    }

    public boolean isEmpty() {

        boolean isEmpty = aceList.isEmpty();

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "isEmpty", "Property value", String.valueOf(isEmpty));

        return isEmpty;
    }

    public void clear() {

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "clear", "ENTRY");
        
        aceList.clear();
        // Modification is flagged even when the list was already empty.
        securityObject.setModified(true);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "clear", "RETURN");
    }

    public WebAccessControlEntry add(int aceType){
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "add", "ENTRY", String.valueOf(aceType));
        
        // The new entry starts with no trustee, zero rights, and neither denied nor inheritable;
        // its setters, used to fill it in, each flag the security object again.
        WebAccessControlEntry ace = new WebAccessControlEntryImpl(factory, securityObject, aceType);
        aceList.add(ace);
        securityObject.setModified(true);
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "add", "RETURN", String.valueOf(ace));

        return ace;
    }
    
    public WebAccessControlEntry remove(int index){

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "remove", "ENTRY", String.valueOf(index));
        
        // A bad index throws IndexOutOfBoundsException before the modified flag is touched.
        WebAccessControlEntry ace = (WebAccessControlEntry) aceList.remove(index);

        if (ace != null) {
            securityObject.setModified(true);
        }
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "remove", "RETURN", ace);
        
        return ace;
    }

    public boolean remove(WebAccessControlEntry ace){

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "remove", "ENTRY", ace);

        // Matches by equals and removes only the first occurrence; the flag is set only when
        // something was removed.
        boolean isRemove = aceList.remove(ace);

        if (isRemove) {
            securityObject.setModified(true);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "remove", "RETURN", String.valueOf(isRemove));

        return isRemove;
    }

    /**
     * Load the ACL from an ACLNode
     * @param domSupport - DOMSupport to use
     * @param aclNode - ACL information
     * @param infoNode - Info information
     */
    void loadFromACLNode(DOMSupport domSupport, Node aclNode, Node infoNode) {
        // A null aclNode leaves the list untouched; entries are appended to whatever is already
        // there, since nothing clears the list first.
        if (aclNode != null) {
            NodeList aceElements = domSupport.getChildren(aclNode, "ace");
            if (aceElements.getLength() > 0) {
                for (int index = 0; index < aceElements.getLength(); index++) {
                    Element ace = (Element)aceElements.item(index);
                    if (ace != null) {
                        // A missing or non-numeric tp attribute makes Integer.parseInt throw
                        // NumberFormatException, because DOM getAttribute returns an empty string
                        // for an absent attribute.
                        WebAccessControlEntryImpl entry = new WebAccessControlEntryImpl(factory, securityObject, Integer.parseInt(ace.getAttribute("tp")));
                        // The entry joins the list before loadFromACENode fills its rights, flags
                        // and trustee from the ace element and the oi dependents under infoNode.
                        aceList.add(entry);
                        entry.loadFromACENode(ace, infoNode);
                    }
                }
            }
        }
    }


    /**
     * Build WebObjectInfo structures from this ACL
     * 
     * @param builder - WebXMLBuilder to write to
     * @param objectInfoImpl - structure to ad dependents to.
     */
    void buildOis(WebXMLBuilder builder, WebObjectInfoImpl objectInfoImpl) {
        for (int index = 0; index < aceList.size(); index++) {
            WebUserEntity trustee = ((WebAccessControlEntry)aceList.get(index)).getTrustee();
            // Entries without a trustee add no dependent.
            if (trustee != null) {
                objectInfoImpl.addDependent(builder, (WebObjectInfoImpl)trustee);
            }
        }
    }
    
    /**
     * Fill in ACL for update
     * @param builder  - WebXMLBuilder to use.
     */
    void buildXMLBody(WebXMLBuilder builder) {
        builder.addChild("acl");
        // With two entries this writes cn 2 followed by two ace children, each closed before the
        // next starts; the final closeElement ends the acl element.
        builder.addAttribute("cn", aceList.size());
        builder.addAttribute("overwrite", isOverwritten ? "1" : "0");
        // Reports the security object's current modified flag, which this list and all its entries
        // share.
        builder.addAttribute("modified", securityObject.isModified() ? "1" : "0");
        for (int index = 0; index < aceList.size(); index++) {
            WebAccessControlEntry entry = (WebAccessControlEntry)aceList.get(index);
            builder.addChild("ace");
            builder.addAttribute("tp", entry.getType());
            builder.addAttribute("inheritable", entry.isInheritable()  ? "1" : "0");
            builder.addAttribute("rights", entry.getRights());
            builder.addAttribute("deny", entry.isAccessDenied() ? "1" : "0");
            // Each entry's trustee is cast to WebObjectInfoImpl to read its idAttr, so every entry
            // needs a trustee of that class when this runs.
            builder.addAttribute("trustee", ((WebObjectInfoImpl)entry.getTrustee()).idAttr);
            builder.closeElement();
        }
        builder.closeElement();
    }

	/**
	 * copy an ACL from another ACL object.
	 * @param applyAcl - Object to copy from. If null, nothing happens
	 * @param forceOverwrite - boolean indicating whether ACL should be marked as overwrite.
	 */
	void copy(WebAccessControlList applyAcl, boolean forceOverwrite) {
		if (applyAcl != null) {
			// With forceOverwrite the existing entries are discarded; otherwise the copies are
			// appended after them. A null list is replaced in either case.
			if (forceOverwrite || aceList == null) {
				aceList = new ArrayList();
			}
	
			int aceCount = applyAcl.size();
			if (aceCount > 0) {
				for (int index = 0; index < aceCount; index++) {
					WebAccessControlEntry currentAce = applyAcl.get(index);
					
					// Deep copy (not reference)
					WebAccessControlEntryImpl aceCopy =
						new WebAccessControlEntryImpl(factory, securityObject, currentAce);
					// Each copy takes the source entry's trustee, rights, flags and type but
					// belongs to this list's security object, so later setters on it flag this
					// object rather than the source's.
					aceList.add(aceCopy);
				}
		
				// Modification is flagged only when at least one entry was copied, so copying an
				// empty list with forceOverwrite empties this one without setting the flag.
				securityObject.setModified(true);
			}
			this.isOverwritten = forceOverwrite;
		}
    }
	
	/**
	 * common handler
	 * @param saxSupport - SAXSupport object 
	 */

    void doStart(SAXSupport saxSupport){
        // Clearing first makes a reparse replace the entries instead of appending to them.
        reset();
        new ACLHandler(saxSupport);
    }

    void reset(){
        if(aceList != null)
            aceList.clear();
    }
    
    /**
     * @return aceList - the internal list
     */
    ArrayList getACEList(){
        // Creates the list lazily if it is null; callers get the live list, so their changes do
        // not set the modified flag.
        if(aceList == null)
            aceList = new ArrayList();
        return aceList;
    }
    
    private class ACLHandler extends AbstractHandler{
        ACLHandler(SAXSupport saxSupport){
            super(saxSupport);
        }
        
        protected void doStartElement(String ns, String ln, String qn, AttributesXt attr) throws SAXException {
            // Only ace elements at depth 1 become entries. Their trustee is looked up among the
            // owner's dependents, so those dependents must be loaded before the acl is parsed.
            if(depth == 1 && "ace".equals(ln)){
                int rights = attr.getIntValue("rights");
                int tp = attr.getIntValue("tp");
                boolean inheritable = attr.getBoolValue("inheritable");
                boolean deny = attr.getBoolValue("deny");
                String trusteeId = attr.getValue("trustee");
                WebUserEntity entity = (WebUserEntity)securityObject.getOwner().getDependent(trusteeId);
                WebAccessControlEntryImpl ace = new WebAccessControlEntryImpl(factory, securityObject, tp);
                // setup does not store its type argument, so the entry keeps the tp given to the
                // constructor; setup fills in the rights, flags and trustee.
                ace.setup(rights, tp, inheritable, deny, entity);
                aceList.add(ace);
            }else if("acl".equals(ln)){
                // An acl element without an overwrite attribute counts as overwrite.
                isOverwritten = attr.getBoolValue("overwrite", true);
            }
        }

        protected void doEndElement(String ns, String ln, String qn) throws SAXException {
            
        }
    }
}
