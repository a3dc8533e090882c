/*
 * Resolves the warehouse reference behind an XDA schema in two server round trips. It fetches the
 * schema object by its ID and takes the did of its first ctg child. It then fetches that object
 * and takes the did of its first wh child. Both fetches go through getObject, which posts a go
 * command inside the shared envelope. The final did is written as the "dbr" property of a root
 * block named MSG_ID. If no wh child is found, no block is written.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetXDASchemaDBRoleTask extends AbstractAppTask { 
    
    /**
     * Request key carrying the ID of the schema object fetched first.
     */
    public static final String PARAM_XDA_SCHEMA = "xdaid";
    protected TaskParameterMetadata xdaSchemaIDParam;
     
    public GetXDASchemaDBRoleTask()
    {
        this("This task gets the DBRole for the XDA schema.");
    }
    
    protected GetXDASchemaDBRoleTask (String description) { 
        super(description);
        addSessionStateParam(false, null);
        // The returned metadata is kept so processRequest can read the schema ID value from the
        // request keys.
        xdaSchemaIDParam =  addParameterMetadata(PARAM_XDA_SCHEMA, "XDA Schema ID", true, null); 
    }
    
    public void processRequest(TaskRequestContext context, TaskOutput taskOutput) throws TaskException { 
        RequestKeys requestKeys = context.getRequestKeys();
        checkForRequiredParameters(requestKeys);
        WebIServerSession session = (WebIServerSession)context.getWebIServerSession("sessionState", null);
        
        String result = null;
        try { 
            String sessionID = session.getSessionID(false);  
            // object type 22: XDA schema
            result = getObject(sessionID, xdaSchemaIDParam.getValue(requestKeys), 22);  
            
            DOMSupport dom = DOMSupport.newInstance(); 
            String categoryID = null;
            Document doc = null;
            doc = dom.parse(result); 
            Node objNode = doc.getDocumentElement();
            // Descends to the first child of the root, then to its first child, and scans that
            // element's children. For a reply shaped like <r><a><b><x/><ctg
            // did="C1"/></b></a></r>, the scan visits x and then ctg, giving categoryID "C1".
            NodeList childNodes = objNode.getChildNodes().item(0).getChildNodes().item(0).getChildNodes();
            for (int index = 0; index < childNodes.getLength(); index++ ) {
                // The cast expects every child at this level to be an element.
                Element node = (Element)childNodes.item(index);
                // compareTo equal to zero means an exact, case-sensitive name match. The break
                // keeps the first ctg child only.
                if (node.getNodeName().compareTo("ctg")==0) {
                    categoryID = node.getAttribute("did");
                    break;
                }
            }
            
            if (categoryID != null) {
               // object type 24: the referenced "ctg" object
               result = getObject(sessionID, categoryID, 24);
               // Applies the same three-level descent to the reply for the category object.
               childNodes = dom.parse(result)
                       .getDocumentElement().getChildNodes().item(0).getChildNodes().item(0).getChildNodes();
               // Cleared so that, when no wh child exists, result stays null and the block-writing
               // step is skipped.
               result = null; 
               for (int index = 0; index < childNodes.getLength(); index++ ) {
                   Element node = (Element)childNodes.item(index);
                   if (node.getNodeName().compareTo("wh")==0) {
                       result = node.getAttribute("did");
                       break;
                   }
               } 
            }
        }
        catch(XMLSupportException e) {
            // A parse error is printed, not rethrown, and control continues to the output step
            // with whatever result holds.
            e.printStackTrace();
        }
        catch(WebObjectsException e) { 
            throw new TaskException(e);
        } 
        
        // Only a non-null result produces output. Otherwise the task writes nothing to the primary
        // content.
        if(result != null) { 
            Block rootBlock = BlockFactory.getInstance().newBlock();
            rootBlock.setName("MSG_ID");
            // Stores the wh element's did unchanged as a String property named "dbr".
            rootBlock.setOrCreateProperty("dbr", "String", result);
            context.setRootBlock(rootBlock, taskOutput.getPrimaryContent(true)); 
        }
    }
    
    /**
     * Despite the parameter name, any object ID is passed here: the schema ID first, then the
     * category ID. objectType selects which kind the server looks up.
     */
    private String getObject(String sessionID, String DBRoleId, int objectType) throws TaskException {
        XMLBuilder builder = basicXMLBbuilder(); 
        builder.addChild("go");
        XMLUtils.appendResolvedSessionId(sessionID, builder);
        builder.addAttribute("oid", DBRoleId);
        builder.addAttribute("xfg", 1);
        builder.addAttribute("ot", objectType);
        builder.addAttribute("os", 3);  
        builder.addAttribute("lv", -1); 
        builder.addAttribute("bb", 1); 
        builder.addAttribute("bc", -1);
        // Seals the go element and the enclosing envelope before the command is serialized.
        builder.closeAll();
        
        String result = null;
        try {
            // Server API failures surface as TaskException. The wrapper arguments are created
            // fresh and discarded.
            result = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(builder.toString(), sessionID, null, 0L, new IntWrapper(), new StringWrapper());
        } catch(MSTRWebAPIException e) {
            throw new TaskException(e);
        }
        
        return result;
    }
    
    /**
     * Same open st > sst > st > cmd envelope as elsewhere; callers append their command under cmd.
     */
    private XMLBuilder basicXMLBbuilder()
    {
        XMLBuilder builder = new XMLBuilder();  
        builder.addChild("st"); 
        builder.addChild("sst");
        builder.addChild("st");
        builder.addChild("cmd");
        return builder;
    }
    
    /*
     * Get value of a key from JSON object
     */
    
    protected String GetJSonObjectValue(String key, JSONObject jsonObj) throws TaskException {  
        String value = null;
        try {
            // Returns the value's string form. A JSONException is swallowed, so the method then
            // returns null.
            value = jsonObj.get(key).toString();
        } catch(JSONException e) {
             
        }
        return value;
    }
}
