/*
 * Answers a request for metadata about one or more objects, given as parallel comma-separated ID
 * and numeric type lists, by writing one block per object into an "objects" list on the task's
 * root output block. processRequest checks the parameters, pairs IDs with types through
 * parseObjectIDsTypes, runs the ACL privilege check, then fetches each object from the session's
 * object source and hands it to createWebObjectInfoBlock. That method builds the common fields
 * through createBasicObjectInfoBlock and, as the includeACL and includeParentFolder flags ask,
 * adds access-control entries and a parent folder block. includeDetails makes attributes also
 * carry their forms, through addAttributeInfo and createAttrFormBlock. The parameter metadata
 * fields are set once in the constructor and read again for every request.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.audit.InsufficientPrivilegeAuditEvent;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAccessControlEntry;
import com.ralrerix.web.objects.WebAccessControlList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebViewMediaSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ObjectInfoTask extends AbstractBaseTask {

	// metadata for task input.
	private final static String PARAM_NAME_OBJECT_IDS = "objectIDs";
	private final static String PARAM_NAME_OBJECT_TYPES = "objectTypes";
	private final static String PARAM_NAME_INCLUDE_ACL = "includeACL";
    private final static String PARAM_NAME_INCLUDE_PARENT_FOLDER = "includeParentFolder";
    private final static String PARAM_NAME_INCLUDE_DETAILS = "includeDetails";
		
	// Task description
    private final static String TASK_DESC = "This returns information about a set of one or more objects in metadata.";
	
    // Block property keys.
	private final static String BLP_ROOT_OBJECTS = "objects";  

	// Block keys
	private final static String BLK_WEBOBJECTINFO = "WebObjectInfo";
	/**
	 * Short property keys shared by several block kinds: the ID, name, abbreviation, subtype and
	 * type keys are reused for object, ACL-entry and attribute-form blocks.
	 */
	private final static String BLP_WEBOBJECTINFO_ABBREVIATION = "ab";
	private final static String BLP_WEBOBJECTINFO_DESC = "desc";
	private final static String BLP_WEBOBJECTINFO_DSSID = "did";
	private final static String BLP_WEBOBJECTINFO_NAME = "n";
	private final static String BLP_WEBOBJECTINFO_SUBTYPE = "st";
	private final static String BLP_WEBOBJECTINFO_TYPE = "t";
	private final static String BLP_WEBOBJECTINFO_ACCESS_GRANTED = "acg";
	private final static String BLP_WEBOBJECTINFO_OWNER = "own";
	private final static String BLP_WEBOBJECTINFO_ACLS = "acls";	
	/**
	 * Block kind created once per access-control entry; each one is added to the list stored under
	 * the "acls" key of the object block.
	 */
	private final static String BLK_WEBOBJECTACL = "WebObjectACL";
	private final static String BLP_WEBOBJECTACL_RIGHT = "rgt";
	private final static String BLP_WEBOBJECTACL_INHERITABLE = "inh";
	private final static String BLP_WEBOBJECTACL_DENY = "den";
	private final static String BLP_WEBOBJECTINFO_DEFAULT_VIEW_MEDIA = "dvm";
	private final static String BLP_WEBOBJECTINFO_AVAILABLE_VIEW_MEDIA = "avm";
    private final static String BLP_PARENT_FOLDER = "pf";
	private final static String BLP_ATTRIBUTE_FORMTYPE = "formType";
	private final static String BLP_ATTRIBUTE_FORMS = "fs";
	private final static String BLK_ATTRIBUTE_FORM = "AttributeForm";
	private final static String BLP_ATTRIBUTEFORM_DATA_TYPE = "dtp";
	private final static String BLP_ATTRIBUTE_BASEFORM_TYPE = "bftp";
	private final static String BLP_ATTRIBUTE_BASEFORM_ID = "bfid";
	private final static String BLP_ATTRIBUTEFORM_IS_BROWSE_FORM = "ibf";
    private final static String BLP_ATTRIBUTEFORM_IS_TEMPLATE_FORM = "itf";
    private final static String BLP_ATTRIBUTEFORM_IS_OBJECT_BASE_FORM = "obf";
    private final static String BLP_ATTRIBUTEFORM_IS_COMPOUND_FORM = "icf";
    private final static String BLP_ATTRIBUTEFORM_IS_ID_FORM = "idf";

    // A quick class to encapsulate a object type/id pair
    private static class ObjectIDTypePair
    {
        /**
         * Holds one GUID-checked object ID and its parsed numeric type, kept in the order they
         * appeared in the request lists.
         */
        String id;
        int type;
        
        public ObjectIDTypePair( String id, int type )
        {
            this.id = id;
            this.type = type;
        }
    }
    
    // Input parameter metadata
    private TaskParameterMetadata objectIDsParam;
    /**
     * These metadata fields are assigned in the constructor and then read through getValue or
     * getBooleanValue against each request's keys, so a single task instance serves many requests.
     */
    private TaskParameterMetadata objectTypesParam;
    private TaskParameterMetadata includeACL;
    private TaskParameterMetadata includeParentFolder;
    private TaskParameterMetadata includeDetails;
    
	public ObjectInfoTask() {
		
		// addSessionStateParam sets up the inherited sessionStateParam, whose name processRequest
		// later uses to look up the server session.
		super(TASK_DESC);
		
		// Add metadata for session.
		addSessionStateParam(false, null);

		// Add additional parameters.
		objectIDsParam = this.addParameterMetadata(PARAM_NAME_OBJECT_IDS, 
                                    "This is a list of object IDs separated by commas",
                                        true, null, "simplestring", null);
		// The two list parameters use the same comma separator and are paired by position, so the
		// Nth type describes the Nth ID.
		objectTypesParam = this.addParameterMetadata(PARAM_NAME_OBJECT_TYPES, 
                                    "This is a list of numeric object types (see EnumDSSXMLObjectTypes) that correspond positionally with the object IDs. Multiple are separated by commas.",
                                        true, null, "simplestring", null);
		// The three flag parameters are booleans with a default of false, so a request that omits
		// them gets only the basic object fields.
		includeACL = this.addParameterMetadata(PARAM_NAME_INCLUDE_ACL, 
                                    "This parameter indicates whether object ACL information shall be included in task output.",
                                        false, false, "boolean", null);
        includeParentFolder = this.addParameterMetadata(PARAM_NAME_INCLUDE_PARENT_FOLDER, 
                                    "This parameter indicates whether the parent folder shall be included in task output.",
                                        false, false, "boolean", null);
        includeDetails = this.addParameterMetadata(PARAM_NAME_INCLUDE_DETAILS, 
                                      "This parameter indicates whether the object specific details shall be included in task output.",
                                          false, false, "boolean", null);
		
	}

	public void processRequest(TaskRequestContext requestContext, TaskOutput taskOutput) throws TaskException
	{
		// Required parameters are checked before parsing, so the tokenizers below always receive
		// both list strings.
		RequestKeys tmpRequestKeys = requestContext.getRequestKeys();
		checkForRequiredParameters(tmpRequestKeys); // make sure the required parameters are present
		
		// pull out our objectIDs/types pairs from our parameters
		List<ObjectIDTypePair> objectIDs = parseObjectIDsTypes(objectIDsParam.getValue(tmpRequestKeys), objectTypesParam.getValue(tmpRequestKeys));

		// Grab session in order to get the IServerSession.
		WebIServerSession sessionInfo = requestContext.getWebIServerSession(sessionStateParam.getName(), null);
		
        // Now figure out the user rights, if the user wants ACL information, then we need to make sure he has the right access/privs
        checkUserPrivilege( sessionInfo, tmpRequestKeys);
        
        // now that we've checked privileges, then figure out what we want to return
		WebObjectSource objectSource = sessionInfo.getFactory().getObjectSource();

		// Now that we know what objects we want to return, figure out the output format
        // First get the root content block.
        BlockFactory blkFactory = BlockFactory.getInstance();
        // The "objects" list is attached to the root block before any object is fetched, so the
        // blocks added in the loop become part of the output.
        Block rootBlk = requestContext.getRootBlock("", taskOutput.getPrimaryContent(true));
        
        // The top level will just be a list
        BlockList objs = blkFactory.newBlockList();
        // The privilege check above runs before this line, so a refused ACL request fails before
        // this list is created.
        rootBlk.setOrCreateProperty(BLP_ROOT_OBJECTS, "List", objs);

        // now just loop and get a copy of the metadata object corresponding to the provided ID/type
        for (ObjectIDTypePair curObj : objectIDs)
        {
            // Objects are fetched one at a time in request order; the first failure ends the whole
            // request, and no partial result is handed back by this method.
            try
            {
           		// getObject is called with the ID and type taken from the pair; the third argument
           		// is true for every lookup.
           		objs.add( createWebObjectInfoBlock(blkFactory, objectSource.getObject( curObj.id, curObj.type, true ), tmpRequestKeys ));
            }
            catch (WebObjectsException woe)
            {
                // A metadata lookup failure becomes an internal task error.
                throw new TaskInternalException(woe);
            }
            catch(IllegalArgumentException ae)
            {
            	// An IllegalArgumentException from the lookup is reported as a malformed request
            	// that names the offending ID and type.
            	throw new TaskRequestMalformedException("Unable to retrieve the object with id=" + curObj.id + " and type="+ curObj.type);
            }
        }
	}
	
	private Block createWebObjectInfoBlock(BlockFactory blkFactory, WebObjectInfo info, RequestKeys tmpRequestKeys ) throws TaskException
	{
		try
		{
            // The details flag reaches only the requested object itself; the parent folder block
            // below is always built with details turned off.
            Block blkObjInfo = createBasicObjectInfoBlock( blkFactory, info, includeDetails.getBooleanValue(tmpRequestKeys));
			
            if (includeACL.getBooleanValue(tmpRequestKeys))
			{
                // Add the list of access rights
                BlockList blkACLs = blkFactory.newBlockList();
				
                // ACL blocks describe the trustee of each entry (ID, name, abbreviation, subtype)
                // together with its rights value and its inheritable and deny flags.
                WebAccessControlList acl = info.getSecurity().getACL();
				
                Block blkACE = null;
                
                // jj holds the ACL size read once before the loop; a fresh WebObjectACL block is
                // created for each entry.
                for (int ii=0, jj=acl.size(); ii < jj; ii++)
				{
					WebAccessControlEntry ace = (WebAccessControlEntry)acl.get(ii);
					
					blkACE = blkFactory.newBlock(BLK_WEBOBJECTACL);
					
                    blkACE.getProperty(BLP_WEBOBJECTINFO_DSSID).setValue(ace.getTrustee().getID());
                    
					blkACE.getProperty(BLP_WEBOBJECTINFO_NAME).setValue(ace.getTrustee().getName());
					
                    blkACE.getProperty(BLP_WEBOBJECTINFO_ABBREVIATION).setValue(ace.getTrustee().getAbbreviation());
					
                    blkACE.getProperty(BLP_WEBOBJECTINFO_SUBTYPE).setValue(ace.getTrustee().getSubType());
                    
                    blkACE.getProperty(BLP_WEBOBJECTACL_RIGHT).setValue(ace.getRights());
                    
                    blkACE.getProperty(BLP_WEBOBJECTACL_INHERITABLE).setValue(ace.isInheritable());

                    blkACE.getProperty(BLP_WEBOBJECTACL_DENY).setValue(ace.isAccessDenied());

					blkACLs.add(blkACE);
				}
				
				// The ACL list is stored even when it is empty, so a request with includeACL gets
				// an "acls" property whenever this branch completes.
				blkObjInfo.getProperty(BLP_WEBOBJECTINFO_ACLS).setValue(blkACLs);
			}
            
            if (includeParentFolder.getBooleanValue(tmpRequestKeys))
            {
                SimpleList ancestors = info.getAncestors();
                if (ancestors != null && ancestors.size() > 0)
                {
                    // The last entry of the ancestor list is used as the parent folder; an object
                    // with no ancestors gets no "pf" property.
                    WebFolder curFolder = (WebFolder)ancestors.item(ancestors.size()-1);
                    // The folder is described with the same basic fields as any object, using no
                    // ACLs and no attribute details.
                    Block blkFolderInfo = createBasicObjectInfoBlock(blkFactory, curFolder, false);
                    
                    blkObjInfo.getOrCreateProperty(BLP_PARENT_FOLDER, "Block").setValue(blkFolderInfo);
                }
            }

			return blkObjInfo;
		}
		catch (Exception e)
		{
			// Every exception raised while building the block, including metadata lookup errors,
			// is logged at SEVERE with its stack and then turned into a configuration error that
			// names the WebObjectInfo block.
			Log.logger.logp(Level.SEVERE, getClass().getName(), "createWebObjectInfoBlock", e.getMessage(), e);
			throw new TaskConfigurationException("Unable to find a required Block: " + BLK_WEBOBJECTINFO);
		}
	}
	
    /**
     * Fills the fields that every object block carries; the owner's name is read through getOwner,
     * so an owner is expected to be present.
     */
    private Block createBasicObjectInfoBlock( BlockFactory blkFactory, WebObjectInfo info, boolean extraDetails ) throws Exception, WebObjectsException
    {
        Block blkObjInfo = blkFactory.newBlock(BLK_WEBOBJECTINFO);
        
        blkObjInfo.getProperty(BLP_WEBOBJECTINFO_DSSID).setValue(info.getID());
        
        blkObjInfo.getProperty(BLP_WEBOBJECTINFO_TYPE).setValue(info.getType());

        blkObjInfo.getProperty(BLP_WEBOBJECTINFO_SUBTYPE).setValue(info.getSubType());
        
        blkObjInfo.getProperty(BLP_WEBOBJECTINFO_NAME).setValue(info.getName());
        
        blkObjInfo.getProperty(BLP_WEBOBJECTINFO_DESC).setValue(info.getDescription());
        
        blkObjInfo.getProperty(BLP_WEBOBJECTINFO_ABBREVIATION).setValue(info.getAbbreviation());
        
        blkObjInfo.getProperty(BLP_WEBOBJECTINFO_ACCESS_GRANTED).setValue(info.getAccessGranted());
        
        blkObjInfo.getProperty(BLP_WEBOBJECTINFO_OWNER).setValue(info.getOwner().getName());

        WebViewMediaSettings vms = info.getViewMediaSettings();
        // The default view mode is written only when the settings are not the default ones, while
        // the available modes are always written.
        if (!vms.isDefault()) //don't bother putting down prop if it's default, the default means there's no custom
        {
        	blkObjInfo.getProperty(BLP_WEBOBJECTINFO_DEFAULT_VIEW_MEDIA).setValue(vms.getDefaultMode());
        }
        
        blkObjInfo.getProperty(BLP_WEBOBJECTINFO_AVAILABLE_VIEW_MEDIA).setValue(vms.getAvailableModes());
        
        // now if the extraDetails flag is set and the object is attribute
        // add forms
        if (extraDetails && info instanceof WebAttribute)
        {
            // Only attributes can carry forms, so any other object type ignores extraDetails.
            addAttributeInfo(blkObjInfo, (WebAttribute)info);
        }

        return blkObjInfo;
    }
    
    /**
     * Writes a form type and a list of form blocks for an attribute; when getForms returns null,
     * nothing is added.
     */
    private void addAttributeInfo( Block blkObjInfo, WebAttribute attr ) throws Exception
	{
        WebAttributeForms forms = attr.getForms();
        if (forms != null)
        {
            // with more than one form, the form type is 3
            int formType = 3;
            // With exactly one form the attribute takes that form's base type, e.g. a single form
            // whose base type is 2 gives formType 2; with zero forms or two or more forms the
            // value stays 3.
            if (forms.size() == 1)
            {
            	WebAttributeForm form = forms.get(0);
                formType = form.getBaseAttributeFormType();
            }
            blkObjInfo.getOrCreateProperty(BLP_ATTRIBUTE_FORMTYPE, "Integer").setValue( formType );
            
            // now be sure to create the form block
            BlockList lstForms = BlockFactory.getInstance().newBlockList();
            for( int jj=0; jj<forms.size(); jj++ )
            {
                WebAttributeForm aForm = forms.get(jj);
                Block blkAForm = createAttrFormBlock(attr, aForm);
            
                lstForms.add( blkAForm );
            }
            
            // An attribute with no forms still gets formType 3 but no "fs" list, since the list
            // stays empty.
            if ( lstForms.size() > 0 )
            {
                blkObjInfo.getOrCreateProperty(BLP_ATTRIBUTE_FORMS, "List").setValue(lstForms);
            }
		}
	}

    /**
     * Builds one AttributeForm block; the optional flags are set only when true, so a missing flag
     * in the output means false.
     */
    private Block createAttrFormBlock( WebAttribute attr, WebAttributeForm aForm ) throws Exception
    {
        final BlockFactory blkFactory = BlockFactory.getInstance();
        
        Block blkAForm = blkFactory.newBlock(BLK_ATTRIBUTE_FORM);
        
        // fill out the various properties
        blkAForm.getProperty(BLP_WEBOBJECTINFO_DSSID).setValue( aForm.getID() );
        blkAForm.getProperty(BLP_WEBOBJECTINFO_NAME).setValue( aForm.getDisplayName() );
        blkAForm.getProperty(BLP_WEBOBJECTINFO_TYPE).setValue( aForm.getType() );
        blkAForm.getProperty(BLP_ATTRIBUTEFORM_DATA_TYPE).setValue( aForm.getBaseAttributeFormDataType() );
        
        // see if it's a browse or template form
        if ( attr.getBrowseForms() != null && attr.getBrowseForms().contains(aForm) )
        {
            blkAForm.getProperty(BLP_ATTRIBUTEFORM_IS_BROWSE_FORM).setValue( true );
        }

        // Browse and template membership are tested against the attribute's own form collections,
        // and each test is skipped when the collection is null.
        if ( attr.getTemplateForms() != null && attr.getTemplateForms().contains(aForm) )
        {
            blkAForm.getProperty(BLP_ATTRIBUTEFORM_IS_TEMPLATE_FORM).setValue( true );
        }
        
        // A form without a base form is a compound form, so just set the isCompoundForm flag;
        // otherwise send down the base form ID and type
        if ( !aForm.hasBaseAttributeForm() )
        {
            // A form with no base form gets only the compound flag; the base form ID and type are
            // written only when a base form exists.
            blkAForm.getProperty(BLP_ATTRIBUTEFORM_IS_COMPOUND_FORM).setValue( true );
        }
        else 
        {
            blkAForm.getOrCreateProperty(BLP_ATTRIBUTE_BASEFORM_ID, "Integer").setValue( aForm.getBaseAttributeFormID() );
            blkAForm.getOrCreateProperty(BLP_ATTRIBUTE_BASEFORM_TYPE, "Integer").setValue( aForm.getBaseAttributeFormType() );
        }
        
        // if it's an id form, set the flags properly
        if (aForm.isIDForm())
        {
            // An ID form is marked as a template form as well, even when it is not in the
            // attribute's template forms.
            blkAForm.getProperty(BLP_ATTRIBUTEFORM_IS_ID_FORM).setValue( true );
            blkAForm.getProperty( BLP_ATTRIBUTEFORM_IS_TEMPLATE_FORM).setValue( true );
        }
        
        return blkAForm;
    }
	
	/**
	 * Checks to see if the user has the right to get this task:
     * If he's getting ACL information about an object, then he needs to have the 'Use Object Sharing editor' privilege.
     * @param sessionInfo  
     * @param request
	 * @throws TaskException if the user doesn't have any of the required privileges
	 */
    protected void checkUserPrivilege(WebIServerSession sessionInfo, RequestKeys request) throws TaskException
	{
		// The privilege is required only when includeACL is true; requests without ACLs pass
		// without any privilege lookup.
		try {
		
			WebObjectsFactory objFactory = sessionInfo.getFactory();
			
            // if they wants ACL info, they must have the object sharing editor privl
            if (includeACL.getBooleanValue(request) && !objFactory.checkUserPrivilege(232))
			{
                // The refusal carries an InsufficientPrivilegeAuditEvent alongside the message.
                throw new TaskException("Please make sure that the user has been granted the following privilege to use this task: Web use object sharing editor",
                	new InsufficientPrivilegeAuditEvent());
			}
		}
		catch (WebObjectsException e) {
			// A failure of the privilege lookup itself is rethrown as a TaskException carrying
			// only the original message.
			throw new TaskException(e.getMessage());
		}
	}
    
    /**
     * Turns the two comma lists into ordered ID/type pairs; StringTokenizer drops empty tokens, so
     * "a,,b" counts as two IDs.
     */
    private List<ObjectIDTypePair> parseObjectIDsTypes( String rawObjectIDs, String rawObjectTypes ) throws TaskException
    {
        List<ObjectIDTypePair> objects = new ArrayList<ObjectIDTypePair>();
        
        StringTokenizer tokenizerForIDs = new StringTokenizer( rawObjectIDs, ",");
        StringTokenizer tokenizerForTypes = new StringTokenizer( rawObjectTypes, ",");
        
        // check to see that we have an equal no. of IDs and types
        if ( tokenizerForIDs.countTokens() != tokenizerForTypes.countTokens())
        {
            // The counts are compared before any token is read, e.g. IDs "A,B" with types "4" fail
            // with "(2)" and "(1)" in the message.
            throw new TaskRequestMalformedException("The number of IDs ("+tokenizerForIDs.countTokens()+") does not match up with the number of types ("+tokenizerForTypes.countTokens()+").");
        }
        
        while (tokenizerForIDs.hasMoreTokens())
        {
            // convert the current token into numeric
            String objID = tokenizerForIDs.nextToken();
            
            boolean isValidID = XMLUtils.isValidGUID(objID);
    		// Each ID must pass the GUID check before its type is parsed, so a bad ID is reported
    		// ahead of a bad type in the same position.
    		if ( !isValidID) 
    		{ 
    			throw new IllegalArgumentException("Invalid input format: objectIDs ");
    		} 
            
            int objectType = -1;
            try
            {
                // Types are parsed as base-10 integers, e.g. IDs "A,B" with types "4,3" give the
                // pairs (A,4) and (B,3); a token such as "x" raises the IllegalArgumentException
                // below.
                objectType = Integer.valueOf(tokenizerForTypes.nextToken(), 10).intValue();
            }
            catch ( NumberFormatException nfe )
            {
                throw new IllegalArgumentException("Invalid input format: objectTypes ");
            }
            ObjectIDTypePair pair = new ObjectIDTypePair(objID, objectType);
            
            objects.add( pair );
        }
        
        return objects;
    }
}
