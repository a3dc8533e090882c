/*
 * Runs GetWebServiceCatalogHandler with the session's object factory, request flags, DB role,
 * OAuth code and optional Google Analytics and BigQuery identifiers, and writes its result to the
 * task output. A result whose first character is '{' is appended as JSON text unchanged. Any other
 * non-empty result is treated as XML: processSaid prefixes each "said" attribute on "sinf"
 * elements, and the XML-to-JSON converter fills the output. An empty or null result writes
 * nothing.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.ParserParameters;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.tasks.actions.GetWebServiceCatalogHandler;
import com.ralrerix.web.app.tasks.architect.XMLJSONFactory;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.io.StringWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetWebServiceCatalogTask extends AbstractAppTask {
    protected TaskParameterMetadata flagsParam;
    protected TaskParameterMetadata dbRoleIDparam;
    
    protected TaskParameterMetadata sourceAccountIDparam;

	protected TaskParameterMetadata gaAccountID;
	protected TaskParameterMetadata gaWebPropertyID;
	protected TaskParameterMetadata bigQueryProjectIDParam;
	protected TaskParameterMetadata bigQueryDatasetIDParam;
	protected TaskParameterMetadata bigQueryTableIDParam;
	
	protected TaskParameterMetadata authCodeParam;
    
    public GetWebServiceCatalogTask() {
        this("This task gets the catalog of objetcs that can be imported from a web service.");
    }
    
    protected GetWebServiceCatalogTask(String description) {
        super(description);
        // Registers the optional session state parameter that processRequest reads through
        // getWebIServerSession("sessionState", ...).
        addSessionStateParam(false,null);        
        // Flags and dbRoleID are required, so checkForRequiredParameters rejects the request
        // without them.
        flagsParam = addParameterMetadata("flags", "flags", true, "", "int", null);
        dbRoleIDparam = addParameterMetadata("dbRoleID", "dbRoleID", true, null, "guid", null);

        // The OAuth code is also required, with an empty-string default.
        authCodeParam = addParameterMetadata("code", "OAuth code",  true,"","string", null);
        
        // for GA
		sourceAccountIDparam = addParameterMetadata("sourceAccountID", "sourceAccountID", false, null, "guid", null);
		gaAccountID = addParameterMetadata("gaAccountID", "gaAccountID", false, null, "guid", null);
		gaWebPropertyID = addParameterMetadata("gaWebPropertyID", "gaWebPropertyID", false, null, "guid", null);
		// for BQ 
		bigQueryProjectIDParam = addParameterMetadata("gbqpid", "bigQueryProjectID", false, null, "guid", null);
		bigQueryDatasetIDParam = addParameterMetadata("dsid", "bigQueryDatasetID", false, null, "guid", null);
		bigQueryTableIDParam = addParameterMetadata("tbid", "bigQueryTableID", false, null, "guid", null);
		
    }

    @Override
    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {

        RequestKeys requestKeys = context.getRequestKeys();
        checkForRequiredParameters(requestKeys);

        WebIServerSession session = context.getWebIServerSession("sessionState", null);
        final String dbRoleID = dbRoleIDparam.getValue(requestKeys);      
        final String flags = flagsParam.getValue(requestKeys);         
        final String sourceAccountID = sourceAccountIDparam.getValue(requestKeys);
        
        final String bigQueryProjectID = bigQueryProjectIDParam.getValue(requestKeys);
        final String bigQueryDatasetID = bigQueryDatasetIDParam.getValue(requestKeys);
        final String bigQueryTableID = bigQueryTableIDParam.getValue(requestKeys);
        
        final String gaAccountIDValue = gaAccountID.getValue(requestKeys);
        final String gaWebPropertyIDValue = gaWebPropertyID.getValue(requestKeys);
        
        final String authCode = authCodeParam.getValue(requestKeys);

		WebObjectsFactory factory = session.getFactory();

		// The anonymous HandlerCall captures the final locals and the effectively final factory;
		// HandlerTaskUtils runs it and returns its string.
		String handleJSONResult = HandlerTaskUtils.execute(new HandlerCall<String>() {
            @Override
            public String execute() throws HandlerException
            { 
				return GetWebServiceCatalogHandler.process(factory, flags, dbRoleID, sourceAccountID, bigQueryProjectID, bigQueryDatasetID,
                        bigQueryTableID, gaAccountIDValue, gaWebPropertyIDValue, authCode);
            }
          });
		
		if(StringUtils.isNotEmpty(handleJSONResult)) {
			// Only the first character decides the format, so a JSON reply with leading whitespace
			// would take the XML branch.
			if (handleJSONResult.charAt(0) == '{') { 
				output.getPrimaryContent(true).append(handleJSONResult);
			} else { 			
				String said_indexedSinf = processSaid(handleJSONResult); 

				XMLJSONFactory.getInstance().getXMLJSONConverter().populateTaskOutputFromXML(context, output, said_indexedSinf);
			}
		}
    }


    /**
     * Prefixes the "said" attribute of every "sinf" element with "#said:";
     * returns the input unchanged if it cannot be parsed or serialized.
     */
    private String processSaid(String in) {
    	// Null or blank input is returned as is, with no parse attempt.
    	if ( in == null || in.trim().length() ==0 )
    		return in;

    	String out = null;

    	
    	try { 
    		final ParserParameters params = new ParserParameters();
	        // The entity resolver is set on the parameters before parse so that parsing uses it.
	        params.setEntityResolver(new XMLUtils.DefaultEntityResolver());
	        	    		
    		Document doc = XMLUtils.parse(in, params);

    		// getElementsByTagName on the root returns matching descendants at any depth but not
    		// the root itself.
    		NodeList ipsNodes = doc.getDocumentElement().getElementsByTagName("sinf");
    		for (int i = 0; i < ipsNodes.getLength(); i++) { 
    			Element e = (Element) ipsNodes.item(i);
    			// For example, said="A1" becomes "#said:A1"; sinf elements without a said
    			// attribute are left untouched.
    			if(e.hasAttribute("said"))
    				e.setAttribute("said", "#said:" + e.getAttribute("said"));
			}

        	StringWriter writer = new StringWriter();
        	StreamResult res = new StreamResult(writer);
        	
        	// Serializes the changed DOM back to a string through the StringWriter.
        	XMLUtils.newInstance().transform(doc, res);
        	
        	out = writer.toString();
    	} catch (TransformerException | XMLSupportException ex) {
    		// On a parse or transform failure the original text is returned, so the converter
    		// still receives the unmodified XML.
    		out = in;
    	}
    	
    	return out;
	}
}
