/*
 * Loads an object by ID and type and applies the ACL described in the request XML to it. It saves
 * the object with the object source flags temporarily set to 64, then writes the saved object's
 * id, name and type as a quoted literal. When asked, it then pushes the ACL down to the object's
 * children. Parameters are read and the privilege is checked before any object is loaded.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebACLParser;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;

/**
 * This class saves object ACL back to metadata.
 *
 */
public class SaveObjectACLTask extends AbstractBaseTask {
	private static final String TASK_DESC = "This task saves object ACL back to metadata.";
    private static final String PARAM_NAME_OBJECT_TYPE = "objectType";
    private static final String PARAM_NAME_OBJECT_XML = "objectXml";
    private static final String PARAM_NAME_PROPAGATE_TO_CHILDREN = "propagateToChildren";

    private TaskParameterMetadata objectXmlParam;
    private TaskParameterMetadata objectTypeParam;
    private TaskParameterMetadata objectIDParam;
    private TaskParameterMetadata propagateToChildren;

    /**
     * Constructor.
     */
    public SaveObjectACLTask(){
        super(TASK_DESC);
        addSessionStateParam(false, null);
        // objectID, objectType and objectXml are registered as required, and
        // checkForRequiredParameters is called before any of them is read.
        objectIDParam = addParameterMetadata("objectID", "This is an object ID.", true, null);
        objectTypeParam = addParameterMetadata(PARAM_NAME_OBJECT_TYPE, "This is an object type (see EnumDSSXMLObjectTypes).", true, null, "int", null);
        objectXmlParam = addParameterMetadata(PARAM_NAME_OBJECT_XML, "This is the xml representation of the object", true, null, "xml", null);
        propagateToChildren = addParameterMetadata(PARAM_NAME_PROPAGATE_TO_CHILDREN, "propagate ACL to children", false, 0,"int", null);
    }
    
	/**
	 * Process the request. The ACL in the given XML is applied to the object, the object is saved
	 * and its id, name and type are written to the output.
	 */
	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
	    RequestKeys requestKeys = context.getRequestKeys();
        checkForRequiredParameters(requestKeys);

        String objectID = objectIDParam.getValue(requestKeys);
        int objectType = objectTypeParam.getIntValue(requestKeys);
        String objectXml = objectXmlParam.getValue(requestKeys);
        // An absent value counts as 0. Only exactly 1 triggers propagation, so a value such as 2
        // behaves like 0.
        int propagate = propagateToChildren.getValue(requestKeys)==null?0:propagateToChildren.getIntValue(requestKeys);
        
        WebIServerSession webIServerSession = context.getWebIServerSession("sessionState", null);

        // The privilege check needs the session, so it runs after the parameters are read but
        // before the object source is touched.
        checkUserPrivilege(webIServerSession);
        
        WebObjectsFactory factory = webIServerSession.getFactory();
        WebObjectSource objectSource = factory.getObjectSource();
        WebObjectInfo webObjectInfo=null;

        try {
            WebObjectInfo wobi = objectSource.getObject(objectID, objectType,true);
            // The parse result is not kept. Its effect has to land on wobi, which is the object
            // saved below.
            new WebACLParser(factory, objectXml, wobi).parse();
            
            //save ACL on itself
            int flag = objectSource.getFlags();            
            // The current flags are stored in flag and restored right after the save, so later
            // users of this object source see its original flags.
            objectSource.setFlags(64);
            webObjectInfo = objectSource.save(wobi);
            objectSource.setFlags(flag);
            // escape the name so it cannot break out of the quoted value
            String name = webObjectInfo.getName();
            // Backslashes must be doubled before quotes are escaped. Otherwise the backslash added
            // for each quote would be doubled too. For example, O'Brien becomes O\'Brien.
            if (name != null) {
                name = name.replace("\\", "\\\\").replace("'", "\\'");
            }
            // The output has the form {did: 'ID',n:'name',tp:'type'}, with the type written as its
            // number.
            output.getPrimaryContent(true).append("{" + "did: '" + webObjectInfo.getID() + "'," +
                                                        "n:'" + name + "'," +
                                                        "tp:'" + webObjectInfo.getType() + "'" +
                                                        "}");
            
            // Propagation runs after the output has been appended. A failure here is still wrapped
            // in TaskInternalException.
            if(propagate==1)
            {
            	//propagate ACL to children                       	
            	objectSource.propagateACLToChildren(webObjectInfo, 4);
            }
        } catch (WebObjectsException e) {
            throw new TaskInternalException(e);
        }
	}
	
	/**
	 * Asks the session's factory for privilege 232. A WebObjectsException from the check is turned
	 * into a TaskException that keeps only its message.
	 */
	protected void checkUserPrivilege(WebIServerSession theSession) throws TaskException {
        try {
            WebObjectsFactory factory = theSession.getFactory();
            if (!factory.checkUserPrivilege(232)) {
                throw new TaskException(
                        "Please make sure that the user has been granted the following privilege to use this task: Web use object sharing editor");
            }
        } catch (WebObjectsException woe) {
            throw new TaskException(woe.getMessage());
        }
    }

}
