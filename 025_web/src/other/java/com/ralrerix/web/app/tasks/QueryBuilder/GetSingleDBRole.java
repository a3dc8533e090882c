/*
 * Resolves the warehouse reference of a DB role in two server round trips. It fetches the role
 * object by ID and takes the did of its first ctg child. It then fetches that object and takes the
 * did of its first wh child. That did is passed through SchemaManipulationParser.GetDBRoles with
 * six empty strings. The parser's return value is written as the "dbr" property of a root block
 * named MSG_ID. getObject posts a go command inside the envelope built by basicXMLBbuilder.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.app.tasks.architect.utils.SchemaManipulationParser;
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

public class GetSingleDBRole extends AbstractAppTask { 
    
    /**
     * Request key for the ID of the role object fetched first.
     */
    public static final String PARAM_DBRole_ID = "dbrId";
    protected TaskParameterMetadata dbRoleIDParam;
     
    public GetSingleDBRole()
    {
        this("This task gets the DBRole for a logical database.");
    }
    
    protected GetSingleDBRole (String description) { 
        super(description);
        addSessionStateParam(false, null);
        // Kept so processRequest can read the role ID from the request keys.
        dbRoleIDParam =  addParameterMetadata(PARAM_DBRole_ID, "DBRole ID", true, null); 
    }
    
    public void processRequest(TaskRequestContext context, TaskOutput taskOutput) throws TaskException { 
        RequestKeys requestKeys = context.getRequestKeys();
        checkForRequiredParameters(requestKeys);
        WebIServerSession session = (WebIServerSession)context.getWebIServerSession("sessionState", null);
        
        String result = null;
        try { 
            String sessionID = session.getSessionID(false);  
            // object type 29: DB role
            result = getObject(sessionID, dbRoleIDParam.getValue(requestKeys), 29);  
            
            DOMSupport dom = DOMSupport.newInstance(); 
            String categoryID = null;
            Document doc = null;
            doc = dom.parse(result); 
            Node objNode = doc.getDocumentElement();
            // Descends two first-child levels below the root and scans the children there. For a
            // reply shaped like <r><a><b><ctg did="C7"/></b></a></r>, categoryID becomes "C7".
            NodeList childNodes = objNode.getChildNodes().item(0).getChildNodes().item(0).getChildNodes();
            for (int index = 0; index < childNodes.getLength(); index++ ) {
                // The cast expects every child at this level to be an element.
                Element node = (Element)childNodes.item(index);
                // An exact, case-sensitive name match. The break keeps only the first ctg child.
                if (node.getNodeName().compareTo("ctg")==0) {
                    categoryID = node.getAttribute("did");
                    break;
                }
            }
            
            if (categoryID != null) {
               // object type 24: the referenced "ctg" object
               result = getObject(sessionID, categoryID, 24);
               // Applies the same three-level descent to the category object's reply.
               childNodes = dom.parse(result)
                       .getDocumentElement().getChildNodes().item(0).getChildNodes().item(0).getChildNodes();
               // Cleared so that a reply with no wh child leaves result null, and nothing is
               // written.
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
            // A parse error is printed, not rethrown, and control falls through to the output
            // step.
            e.printStackTrace();
        }
        catch(WebObjectsException e) { 
            throw new TaskException(e);
        } 
        
        // With a null result, the primary content receives nothing.
        if(result != null) { 
            Block rootBlock = BlockFactory.getInstance().newBlock();
            rootBlock.setName("MSG_ID");
            // Unlike the XDA-schema lookup, the wh did is not stored directly. It is stored as the
            // value SchemaManipulationParser.GetDBRoles returns for it, with all six remaining
            // arguments empty.
            rootBlock.setOrCreateProperty("dbr", "String", SchemaManipulationParser.GetDBRoles(result, "", "", "", "", "", ""));
            context.setRootBlock(rootBlock, taskOutput.getPrimaryContent(true)); 
        }
    }
    
    /**
     * Receives any object ID, first the role ID and then the category ID. objectType tells the
     * server which kind to fetch.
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
        // Closes the go element and the envelope so toString produces a complete command.
        builder.closeAll();
        
        String result = null;
        try {
            // API failures are rethrown as TaskException. The fresh wrapper arguments are never
            // read afterwards.
            result = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(builder.toString(), sessionID, null, 0L, new IntWrapper(), new StringWrapper());
        } catch(MSTRWebAPIException e) {
            throw new TaskException(e);
        }
        
        return result;
    }
    
    /**
     * Returns the st > sst > st > cmd envelope still open at cmd for the caller's command.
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
            // Yields the value's string form. A JSONException is caught and ignored, leaving null
            // as the return value.
            value = jsonObj.get(key).toString();
        } catch(JSONException e) {
             
        }
        return value;
    }
}
