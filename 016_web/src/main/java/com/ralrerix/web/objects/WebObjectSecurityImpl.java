/*
 * Holds the security side of one web object: it obtains the ACL lazily, changes ownership by
 * sending a small object XML to the object server, and lets parsing code reset and refill the ACL.
 * The ACL is created on first need by getACL from the owning object's node, by populateACL, or by
 * resetACL, and that instance is reused afterwards. The modified flag is set from outside and
 * decides whether the ACL body is written while the object is being saved.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * Object security is a way to ensure that only members within a project can use a
 * certain object. For example, a user who has read access on a report can run that report
 * but not modify its contents.
 */
class WebObjectSecurityImpl
       implements WebObjectSecurity {    

    /**
     * The web object this security belongs to, not the user who owns that object.
     */
    private WebObjectInfoImpl owner;

    private boolean isModified; // to control properties in cases do not want to save them.
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebObjectSecurityImpl";

    private WebAccessControlListImpl acl;
    private WebObjectsFactory factory;
    
    /**
     * The parameter named folder is the factory that supplies the server session; the ACL starts
     * out null.
     */
    WebObjectSecurityImpl(WebObjectsFactory folder, WebObjectInfoImpl owner) {
        this.factory = folder;
        this.owner = owner;
        this.isModified = false;
        this.acl = null;
    }   

    /**
     * {@inheritDoc}
    */
    @Override
    public WebAccessControlList getACL() {
        try {
            if ( Log.logger.isLoggable(Level.FINE) )
                Log.logger.entering( CLASSNAME, "getACL" );

            // If the node yields null, acl stays null and the next call tries again.
            if ( acl == null )
                this.acl = owner.getACLFromNode();
            
            return acl;
        } finally {
            if ( Log.logger.isLoggable(Level.FINE) )
                Log.logger.exiting( CLASSNAME, "getACL", acl );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setNewOwner( String userID )
        throws WebObjectsException {
        
        // An object that is neither populated nor populatable is skipped without error; otherwise
        // it is populated first, so the name, description and times sent below come from loaded
        // data.
        if (!owner.isPopulated() && !owner.isPopulatable())
            return;
        
        if (!owner.isPopulated()) {
            owner.populate();
        }
        
        // Same mi/in/oi layout as the placeholder XML, main object with id 0 and mf 1, plus a
        // new_owner attribute carrying userID.
        XMLBuilder builder = new XMLBuilder();
        builder.addChild("mi").addAttribute("rfd", 0);
        builder.addChild("in").addChild("oi");

        builder.addAttribute("id", 0).addAttribute("mf", 1).addAttribute("did", owner.getID()).addAttribute(
                "tp", owner.getType()).addAttribute("stp", owner.getSubType());

        builder.addAttribute("new_owner", userID);

        builder.addAttribute("n", owner.getName());
        builder.addAttribute("ab", owner.getAbbreviation());
        builder.addAttribute("des", owner.getDescription());

        builder.addAttribute("nct", owner.getCreationTime());
        builder.addAttribute("nmdt", owner.getModificationTime());

        builder.addAttribute("acg", owner.getAccessGranted());

        // hid is written only for hidden objects.
        if (owner.isHidden())
            builder.addAttribute("hid", "1");  

        builder.closeAll();

        IDSSXMLObjectServer server = WebUtils.getObjectServer();

        try {
            // API failures are rethrown as WebObjectsException.
            server.SaveObject(factory.getIServerSession().getSessionID(), owner.getID(), owner.getType(),
                    builder.getBuffer().toString(), 2);

        } catch (MSTRWebAPIException mwe) {
            throw new WebObjectsException(mwe);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void takeOwnership()
        throws WebObjectsException {
        // Hands the current session user's id to setNewOwner.
        setNewOwner(factory.getIServerSession().getUserInfo().getID());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void populateACL( WebAccessControlList newACL, boolean clearOldACL ) {    
        // Creates an empty ACL bound to this security when none exists yet, then copies the given
        // entries into it.
        if (acl == null){
            this.acl = new WebAccessControlListImpl(factory, this);
        }
        acl.copy( newACL, clearOldACL );
    }
    
    WebObjectInfoImpl getOwner(){
        return this.owner;
    }
    
    void setModified( boolean isModified ) {
        this.isModified = isModified;
    }
    
    //starts reading the ACL from the parsed xml
    void handleACL( SAXSupport saxSupport ) {
        // Resetting first drops entries from an earlier parse before the new ones are read.
        resetACL();
        acl.doStart( saxSupport );
    }
    
    //called before it is used in parsing/reparsing
    void resetACL() {
        // Reuses the existing list by clearing it, or creates one on the first parse.
        if ( acl != null )
            acl.reset(); //just clear the collection and reuse it
        else
            this.acl = new WebAccessControlListImpl( factory, this);
    }
    
    boolean isModified() {
        return isModified;
    }
}
