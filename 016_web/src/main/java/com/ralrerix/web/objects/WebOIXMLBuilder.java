/*
 * Produces the XML that describes a web object and its dependent objects, working for one
 * WebObjectInfoImpl and calling back into that object's methods. getXML takes one of three paths:
 * a fixed placeholder for an object that is not populated but can be, the string cached by the
 * object's SAX parser when nothing is dirty, or a fresh build into a WebXMLBuilder. A fresh build
 * writes an "mi" root holding an "in" list of "oi" elements, followed by ancestors, ACL, prompt
 * instances and the object's own body. The did-keyed id map is shared state: buildOis clears it
 * before dependents are written, and bindId reads it afterwards.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * An internal helper class providing the functionality to create and manage the XML of the objects.
 * It is package visible and works on behalf of a <code>WebObjectInfoImpl</code>.
 */
      
class WebOIXMLBuilder {

    /**
     * Maps a dependent's did to the object whose "oi" element was written first for that did, so
     * later dependents can reuse that element's id. Created lazily by myIdMap or clearIdMap.
     */
    private Map idMap;  

    private WebObjectInfoImpl object;
    
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebOIXMLBuilder";

    WebOIXMLBuilder(WebObjectInfoImpl object){
        this.object = object;
    }
    
    /**
     * Goes through the object's getXML(false), so the result is never encoded.
     */
    public String getXML() {
        return object.getXML(false);  
    }

    public String getXML( boolean encode ) {
        String xml = null;

        // The placeholder is used when the object is unpopulated but populatable; the cached
        // parser string is used when the body, web state and object are all clean.
        try {
            if ( Log.logger.isLoggable(Level.FINE) )
                Log.logger.entering(CLASSNAME, "getXML", new Object[]{ String.valueOf( encode ) });
    
            //first get the case where we do not need to build it altogether
            if ( !object.isPopulated() && ( object.isPopulatable() ) ) {
                xml = getEmptyXML();
            } else if ( !object.isSelfBodyDirty() &&
                 !object.isSelfWebStateDirty() &&
                 !object.isDirty()) {
                //return the cached string
                xml = object.getSAXParser().getObjectXML();
            }

            // A non-null value means a shortcut applied; here encoding is done on the finished
            // string, while the built path hands the encode flag to WebXMLBuilder.
            if ( xml != null ) {
                if ( encode ) 
                    return xml = WebUtils.encodeXMLString( xml );               
                else          
                    return xml;
            }   

            //the last case where it's unavoidable to build it on the fly
            int initSize = object.getSAXParser().getObjectXMLSize();                
            // Starts the buffer at the size of the XML the parser last held.
            WebXMLBuilder xmlBuilder = new WebXMLBuilder( initSize, encode );
            
            object.buildXML( xmlBuilder );          
        
            // Assigning to xml lets the finally block log the value that is returned.
            return xml = xmlBuilder.getBuffer().toString();         
        } finally {
            if ( Log.logger.isLoggable(Level.FINE) )
                Log.logger.exiting( CLASSNAME, "getXML", xml );
        }
    }
    
    //the xml for an object that is not populated yet and has no contents of its own
    protected String getEmptyXML() {
        // The main "oi" has id 0 and carries only did and type; for did "ABC" and type 3 the start
        // is <mi rfd="0"><in><oi mf="1" id="0" did="ABC" tp="3" /></in>, then the object's empty
        // body and </mi>.
        return "<mi rfd=\"0\"><in>" +
               "<oi mf=\"1\" id=\"0\" did=\"" + object.getID() + "\" tp=\"" + object.getType() + "\" />" +
               "</in>"+ object.getEmptyXMLBody() + "</mi>"; 
    }
    
    /**
     * add an object into request xml as dependent
     * @param builder
     * @param object
     */
    void addDependent( WebXMLBuilder builder,
            WebObjectInfoImpl object) {
        // A null dependent writes nothing.
        if ( object != null ){
            // Without a did there is nothing to share by, so a new "oi" element is written on
            // every call.
            if ( object.getDssIDInternally() == null ) 
                    object.addOi( builder, false );
            else {
                // Any instance with a did already in the map reuses the first instance's id, even
                // a different instance; no second element is written.
                WebObjectInfoImpl existedObj = (WebObjectInfoImpl)
                    myIdMap().get( object.getDssIDInternally() );
                if ( existedObj == null ) {
                    object.addOi( builder, false );    
                    //below, after build the "<oi>" element for the dependent,
                    //cache it's did/id's mapping for further reuse
                    myIdMap().put( object.getDssIDInternally(), object ); 
                } else {                                                           
                    //if there's "<oi>" element already and if we can reuset it
                    //then we just copy the id value into the idAttr
                    object.idAttr = existedObj.idAttr; 
                }
            }
        }
    }
    
    /**
     * Unlike addDependent, the object must be non-null, and only the very same instance reuses the
     * cached id; another instance with the same did gets its own "oi", while the map keeps the
     * first one.
     */
    void addUniqueDependent( WebXMLBuilder builder,
            WebObjectInfoImpl object) {
        if ( object.getDssIDInternally() == null ) {
            object.addOi( builder, false );
        } else {
            WebObjectInfoImpl existedObj = (WebObjectInfoImpl)
                myIdMap().get( object.getDssIDInternally() );
            if ( existedObj == null ) {
                object.addOi( builder, false );    
                //below, after build the "<oi>" element for the dependent,
                //cache it's did/id's mapping for further reuse
                myIdMap().put( object.getDssIDInternally(), object ); 
            } else if ( existedObj != object ) {  
                //another object with the same did gets its own "<oi>" element
                object.addOi( builder, false );
            } else {                                                           
                //if there's "<oi>" element already and if we can reuset it
                //then we just copy the id value into the idAttr
                object.idAttr = existedObj.idAttr; 
            }
        }        
    }
    
    /**
     * Creates the map on first use so callers never see null.
     */
    private Map myIdMap(){
        if ( idMap == null  )
            idMap = new HashMap();
        return idMap;
    }
    
    //get the "did <--> oi's id" relationship
    String bindId( String objDid ){
        // Reads idMap directly, so myIdMap, clearIdMap or buildOis must have run first; returns
        // null for a did that has no element in this build.
        if ( idMap.containsKey( objDid ) )
            return ( (WebObjectInfoImpl) idMap.get( objDid ) ).getIdAttrInternally();
        else
            return null;
    }
    
    /**
     * Leaves an empty map in either case, so bindId can be called right after.
     */
    void clearIdMap(){
        if ( idMap == null )
            idMap = new HashMap();
        else
            idMap.clear();
    }

    /**
     * The "mi" rfd is the fresh builder id given to the object for this build; the ancestor "a"
     * entries point, through buildObjectNode, at ids the ancestors got while their "oi" elements
     * were written.
     */
    void buildXML( WebXMLBuilder builder ) {
        // The old id is put back at the end only if it was non-empty; if it was null or empty, the
        // id from this build stays on the object.
        String oldId = object.getIdAttrInternally();           // save off and restore the original idAttr
        object.setIDAttrInternally( builder.getId() );
                
        builder.addChild( "mi" ).addAttribute ( "rfd", object.getIdAttrInternally() );
        builder.addChild( "in" );
        
        // Must run before the ancestor, ACL and prompt sections, because it assigns the ids those
        // sections reference.
        object.buildOis( builder );

        builder.closeElements( "in", true );
        
        //add Ancestors list only when there are ancestors
        if ( object.getAncestorListInternally() != null && object.getAncestorListInternally().size() > 0 ) {
            builder.addChild( "as" );
            for ( int n = 0; n < object.getAncestorListInternally().size(); n++ ) {
                builder.addChild( "a" ); 
                
                ( (WebObjectInfoImpl) object.getAncestorListInternally().item(n)  ).buildObjectNode( builder );
            }        
            builder.closeElements( "as", true );
        }

        // With security present the ACL body is always written, except while saving, when it is
        // written only if the security is marked modified.
        if ( object.getSecurityInternally() != null &&
             ( !object.duringSavingObj || object.getSecurityInternally().isModified() ) ) {
            //using ACL's own way of saving its XML
            ( (WebAccessControlListImpl) object.getSecurityInternally().getACL() ).buildXMLBody( builder );
        }
        
        // include the prompt instances, if there are any
        if ( object.getPromptInstances().size() > 0  )
            ((WebPromptInstancesImpl) object.getPromptInstances()).buildXMLBody( builder );

        //now build the xml body that is this object"s own xml.
        buildXMLBody( builder );   
                
        builder.closeElements( "mi", true );         

        // Restores the id saved before the build.
        if ( StringUtils.isNotEmpty( oldId ) ) {
            object.setIDAttrInternally( oldId );
        }
    }
    
    //build the "oi" elements only
    void buildOis( WebXMLBuilder builder ) {   
        // Clearing first keeps dids from an earlier build from being reused. The main object goes
        // in first with mainFlag true, then ancestors through addDependent, then the ACL and
        // prompt dependents; the main object is put into the map only at the end, so a dependent
        // sharing its did does not find it and gets its own element.
        myIdMap().clear();
        object.addOi( builder, true );
        
        if ( object.getAncestorListInternally() != null && object.getAncestorListInternally().size() > 0 ) {
            for ( int n = 0; n < object.getAncestorListInternally().size(); n++ ) 
                object.addDependent( builder, (WebObjectInfoImpl) object.getAncestorListInternally().item(n) ); 
            
        }   
        if ( object.getSecurityInternally() != null    ) {
            //add the dependency oi as the "acl" xml also contains "oi"s,
            ( (WebAccessControlListImpl) object.getSecurityInternally().getACL() ).buildOis( builder,
                    object );            
        }
        
        //the prompt instances have OIs also
        if ( object.getPromptInstances().size() > 0  )
            ((WebPromptInstancesImpl) object.getPromptInstances()).buildOis( builder, object );
            
        //cache this object by its did for later lookups
        myIdMap().put( object.getDssIDInternally(), object );
    }
    
    //the object's own xml body
    void buildXMLBody( WebXMLBuilder builder ){
        object.buildXMLBody( builder );
    }
    
    /**
     * Passing -1 means no disp_id attribute is written.
     */
    void buildObjectNode( WebXMLBuilder builder ) {
        object.buildObjectNode( builder, -1 );
    }
    
    /**
     * The element name comes from the object's type; disp_id is written only when positive, so 0
     * and -1 both omit it.
     */
    void buildObjectNode( WebXMLBuilder builder, int disp_id ) {        
        builder.addChild( WebUtils.getObjectNodeName( object.getTypeInternally() ) );
        builder.addAttribute("rfd", object.getIdAttrInternally());
        
        if ( disp_id > 0 )            
            builder.addAttribute("disp_id", disp_id);
        
        builder.closeElement();
    }
    
    /**
     * A dependent always gets the builder's next id; the main object keeps an existing id and gets
     * a new one only when it has none. E.g. a main object with id "5" stays "5", while a dependent
     * holding "5" is renumbered.
     */
    void addOi( WebXMLBuilder builder, boolean mainFlag ){
        if ( !mainFlag || object.getIdAttrInternally() == null ) {
            object.setIDAttrInternally( builder.getId() );
        }
        object.addOi( builder, object.getIdAttrInternally(), mainFlag, false );
    }

    /**
     * Writes the children by default.
     */
    void addOi( WebXMLBuilder builder, String id,
                               boolean mainFlag, boolean leaveOpen ) {
        addOi( builder, id, mainFlag, leaveOpen, true );
    }    

    /**
     * Writes the tag, then the optional children, and closes the element unless leaveOpen asks to
     * keep it open for the caller to add more.
     */
    void addOi( WebXMLBuilder builder, String id,
                               boolean mainFlag, boolean leaveOpen, boolean buildOIChildren ) {
        buildOITag( builder, id, mainFlag );

        if ( buildOIChildren ) buildOIChildren( builder );

        if ( !leaveOpen )
            builder.closeElement();
    }    

    /**
     * String attributes appear only when non-null, and disp_n must also be non-empty; tp, stp,
     * acg, sta, ext_type and hid are always written, hid as "1" or "0".
     */
    void buildOITag( WebXMLBuilder builder, String id, boolean mainFlag ){
    
        String     pDid           = object.getDssIDInternally();
        String     pAbbrev        = object.getAbbrevInternally();
        String     pIconPath      = object.getIconPath();
        String     pVersionID     = object.getVersionID();
        String     pDesc          = object.getDescInternally();
        boolean    pOIDirty       = object.isSelfOIDirty();
        boolean    bodyDirty      = object.isSelfBodyDirty();
        String     pOldName       = object.getNameInternally();
        String     pDisp_n        = object.getDisplayNameInternally();
        String     pNct           = object.getCreationTimeInternally();
        String     pNmdt          = object.getModificationTimeInternally();
        int        pType          = object.getTypeInternally();
        int        pSubType       = object.getSubType();
        int        pAg            = object.getAccessGrantedInternally(); 
        int        pExtType       = object.getExtendedType(); 
        boolean    pHidden        = object.getHiddenInternally(); 
        int        pState         = object.getState();            
        String     pContainerDid  = object.getContainerDid();
        String     pContainerType = object.getContainerType();
        
        // The view media settings must be a WebViewMediaSettingsImpl, or the cast throws
        // ClassCastException.
        int        pViewMedia   = ( (WebViewMediaSettingsImpl) 
                                      object.getViewMediaSettings() ).getViewMedia();    
                
        builder.addChild( "oi" );
        builder.addAttribute( "id", id );

        // When excludeDssId is set, did is left out, and so are the container did and type further
        // down.
        if ( pDid != null && !object.excludeDssId()) {
            builder.addAttribute( "did", pDid );
        }
        if ( pAbbrev != null ) {
            builder.addAttribute( "ab", pAbbrev );      
        }  
        if ( pIconPath != null ) {
            builder.addAttribute( "icp", pIconPath );
        }                 
        if ( pVersionID != null ) {
            builder.addAttribute( "vr", pVersionID );
        }                 
        if ( pDesc != null ) {
            builder.addAttribute( "des", pDesc );
        }                 
        // Both dirty flags are written as "1" only when set and left out otherwise.
        if ( pOIDirty ) {
            builder.addAttribute( "modified", "1" );
        }        

        if ( bodyDirty ) {
            builder.addAttribute( "bodyDirty", "1" );
        }        

        if ( pOldName != null ) {
            builder.addAttribute( "n", pOldName );
        }        
        if ( pDisp_n != null && pDisp_n.length() > 0 ){
            builder.addAttribute( "disp_n", pDisp_n );
        }           
        if ( pNct != null ) {
            builder.addAttribute( "nct", pNct );
        }         
        if ( pNmdt != null ) {
            builder.addAttribute( "nmdt", pNmdt );
        }                 
        builder.addAttribute( "tp", pType );
        builder.addAttribute( "stp", pSubType );
        builder.addAttribute( "acg", pAg );
        builder.addAttribute( "sta", pState );
        builder.addAttribute( "ext_type", pExtType );
        builder.addAttribute( "hid", pHidden? "1" : "0" );

        // The mf attribute marks only the main object's element.
        if( mainFlag ) 
            builder.addBoolAttribute( "mf" );

        // The "dirty" attribute reflects internalIsStale, not isDirty.
        builder.addBoolAttribute( "dirty", object.internalIsStale() );
        builder.addBoolAttribute( "new", object.isNew() );
                             
        // A view media value of 0 writes no vwm attribute.
        if ( pViewMedia != 0 ) {
            builder.addAttribute( "vwm", pViewMedia );           
        }

        //container did/type are only written when the did is not excluded
        if ( object.excludeDssId() == false ) {
            if (StringUtils.isNotEmpty( pContainerDid )) {
                builder.addAttribute( "cont_did", pContainerDid );
            }
            if (StringUtils.isNotEmpty( pContainerType )) {
                builder.addAttribute( "cont_tp", pContainerType );
            }
        }
    }

    /**
     * The owner element is written only for a non-empty owner did, with the owner name as text
     * when present; each property set writes its own body; comments are wrapped with their count,
     * so two comments give a cn="2" wrapper around two "comment" elements.
     */
    void buildOIChildren( WebXMLBuilder builder ){  
        String                 pOId       = object.getOwnerDIDInternally();
        String                 pOOldName  = object.getOwnerNameInternally();
        WebPropertyGroup       ps         = object.getPropertySetsInternally();
        String []                  comments     = object.getComments();
        
        if ( pOId != null && pOId.length() > 0 ) {
            builder.addChild( "ow" ).addAttribute("did", pOId);     
    
            if ( pOOldName != null ) {
                builder.addText( pOOldName );
    
            }
    
            builder.closeElement();
        }
        
        if ( ps != null ){
            for ( Enumeration e=ps.elements(); e.hasMoreElements(); ) {
                ( (WebPropertySetImpl) e.nextElement() ).buildXMLBody( builder );
            }
        }
        
        if ( comments != null && comments.length > 0)
        {
            builder.addChild("comments").addAttribute("cn", comments.length);

            for (int i = 0; i < comments.length; i++) {
                builder.addChild("comment").addText(comments[i]);
                builder.closeElement();
            }
            
            builder.closeElements("comments", true);
        }
    }

    /**
     * Closes the element by default.
     */
    void buildShortObjectElt( WebXMLBuilder builder ) {  
        object.buildShortObjectElt( builder, true );
    }

    /**
     * Passing false leaves the element open so the caller can add children.
     */
    void buildShortObjectElt( WebXMLBuilder builder, boolean closeElement ) {  
        builder.addChild( WebUtils.getObjectNodeName( object.getType() ) );
        object.buildShortObjectAttributes( builder );
        if ( closeElement ) builder.closeElement();
    }
}
