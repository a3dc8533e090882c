/*
 * Builds a gsrcinf XML command, sends it to the server to fetch source objects, and separately
 * rewrites said attributes in an XML fragment. process puts gsrcinf inside the st/sst/st/cmd
 * envelope from basicXMLBbuilder and stamps the resolved session ID. It then picks one of three
 * branches: a url source, an xsrc source, or an oasrc source with optional query, account, user
 * and token data. The finished command goes through sendXMLCommand with the same session ID, and
 * the raw XML reply is returned. processSaid does not depend on process and uses the JDK DOM
 * parser and transformer.
 */
package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FetchSourceObjectsHandler {
	
	/**
	 * Builds a gsrcinf command from the given parameters and sends it to the server.
	 */
	public static String process(WebObjectsFactory webObjectsFactory, String fdn,
			String url, String dbrId, String xsrcFlag, String fg, String qry,String said, String gbqpid, String dsid, String tbid, String acid, String pri, String userName,String lcldn, String sessionToken, String serverUrl, String refreshToken, String clientId, String clientSecret, boolean preConfigOAuth) throws HandlerException {     
		// The builder is left positioned inside cmd, so the gsrcinf element added below nests
		// there.
		XMLBuilder xmlBuilder = basicXMLBbuilder();
		// get session id
		String sessionID = "";
		try { 
			WebIServerSession session =	webObjectsFactory.getIServerSession(); 
			// The session ID is read first because it is both embedded in the command and used to
			// send it.
			sessionID = session.getSessionID(false);
		}catch(WebObjectsException wex){
			throw new HandlerException(wex);
		}
		xmlBuilder.addChild("gsrcinf");
		XMLUtils.appendResolvedSessionId(sessionID,xmlBuilder);		
		
		if (StringUtils.isNotEmpty(fdn)) {
			xmlBuilder.addAttribute("fdn", fdn);
		}
		// Branch order matters: a non-empty url takes precedence over xsrcFlag, and the oasrc
		// branch runs only when both are empty.
		if (StringUtils.isNotEmpty(url)) {
			xmlBuilder.addAttribute("types", "1");
			if (StringUtils.isNotEmpty(dbrId)) {
				xmlBuilder.addAttribute("dbrid", dbrId);
			}
			xmlBuilder.addValueTag("url", url);
		} else if (!StringUtils.isEmpty(xsrcFlag)) {
			// In the xsrc branch, dbrId is written without an emptiness check.
			xmlBuilder.addAttribute("fg", 1);
			xmlBuilder.addAttribute("types", 2);
			xmlBuilder.addChild("xsrc");
			xmlBuilder.addAttribute("dbrid", dbrId);
		} else {
			xmlBuilder.addAttribute("fg", fg);
			xmlBuilder.addChild("oasrc");
			if(preConfigOAuth){
				xmlBuilder.addAttribute("preconfig_oauth", "1");
			}
			xmlBuilder.addAttribute("dbrid", dbrId);
			if(StringUtils.isNotEmpty(qry)) {
				xmlBuilder.addAttribute("qry", qry);
			}
			if(StringUtils.isNotEmpty(said)) {
				xmlBuilder.addAttribute("said", said);
			}
			if(StringUtils.isNotEmpty(gbqpid)) {
				xmlBuilder.addAttribute("gbqpid", gbqpid);
				// dsid is written together with gbqpid without its own check, whereas tbid is
				// added only when non-empty.
				xmlBuilder.addAttribute("dsid", dsid);
				if(StringUtils.isNotEmpty(tbid)){
					xmlBuilder.addAttribute("tbid", tbid);
				}
			}
			// acid and pri must be non-null. Passing the literal text "null" leaves the attribute
			// out.
			if(!acid.equals("null")){
				xmlBuilder.addAttribute("acid", acid);
			}

			if(!pri.equals("null")){
				xmlBuilder.addAttribute("pri", pri);
			}
			
			// userName must also be non-null. An empty string skips the sinf element, and lcldn is
			// added only when it is not exactly empty.
			if(!userName.equals("")){
				xmlBuilder.addChild("sinf");
				xmlBuilder.addAttribute("cn", 5);
				xmlBuilder.addAttribute("un", userName);
				if(!"".equals(lcldn)){
    				xmlBuilder.addAttribute("lcldn",lcldn);
    			}
			}

			if(StringUtils.isNotEmpty(sessionToken))
			{
				xmlBuilder.addChild("stkn");
				xmlBuilder.addAttribute("n", "SESSION_ID");
				xmlBuilder.addAttribute("v", sessionToken);
				xmlBuilder.closeElement();
				// The SERVER_URL token is sent only when gbqpid is exactly empty, and a serverUrl
				// of "undefined" is sent as the text "null".
				if("".equals(gbqpid)){
					xmlBuilder.addChild("stkn");
					xmlBuilder.addAttribute("n", "SERVER_URL");
					if("undefined".equals(serverUrl)){
						xmlBuilder.addAttribute("v", "null");
					}else{
						xmlBuilder.addAttribute("v", serverUrl);
					}
					xmlBuilder.closeElement();
				}

				if(!"".equals(refreshToken)){
					xmlBuilder.addChild("stkn");
					xmlBuilder.addAttribute("n", "REFRESH_TOKEN");
					xmlBuilder.addAttribute("v", refreshToken);
					xmlBuilder.closeElement();			
				}

				// The client ID and client secret tokens are added only as a pair, which requires
				// both to be non-empty.
				if(!clientId.equals("") && ! clientSecret.equals("")){
					xmlBuilder.addChild("stkn");
					xmlBuilder.addAttribute("n","CLIENT_ID");
					xmlBuilder.addAttribute("v", clientId);
					xmlBuilder.closeElement();

					xmlBuilder.addChild("stkn");
					xmlBuilder.addAttribute("n", "CLIENT_SECRET");
					xmlBuilder.addAttribute("v", clientSecret);
				}

			}		
		}
		
		xmlBuilder.closeAll();			
		
		try {	
			// The wrapper out-parameters are created fresh here and are not read afterwards.
			String xmlResponse = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlBuilder.toString(), sessionID, null, 0L, new IntWrapper(), new StringWrapper()); 
			return xmlResponse;
		} catch (MSTRWebAPIException mstre) {		
			throw new HandlerException(mstre);
		}
		
	}

	
	private static XMLBuilder basicXMLBbuilder() {
		XMLBuilder xmlBuilder = new XMLBuilder();
		xmlBuilder.addChild("st");
		xmlBuilder.addChild("sst");
		xmlBuilder.addChild("st");
		xmlBuilder.addChild("cmd");
		return xmlBuilder;
	}

	/*
	 * Prefixes the "said" attribute of every "sinf" element with "#said:".
	 * Returns the input unchanged if it is empty or cannot be processed.
	 */
	public static String processSaid (String said)
	{
		DocumentBuilderFactory factory = null;
	    String processedSaid = null;
	    DocumentBuilder builder = null;
	    Document document = null;
	    NodeList sinfNodes = null;
	    StringWriter docWriter = null;
	    Transformer transformer = null;

		// Null or blank input is returned as is, without parsing.
		if (said == null || said.trim().length() == 0) 
		{   			
			return said;
		}
		
		try 
		{
			factory = DocumentBuilderFactory.newInstance();
			// With DOCTYPE declarations disallowed, any input that contains one fails to parse and
			// falls back to being returned unchanged.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			builder = factory.newDocumentBuilder();
			docWriter = new StringWriter();
			transformer = TransformerFactory.newInstance().newTransformer();
			document = builder.parse(new InputSource(new StringReader(said)));
    	    // The search covers all descendants of the root but not the root itself. For example,
    	    // <r><sinf said="a"/></r> becomes <r><sinf said="#said:a"/></r>.
    	    sinfNodes  = document.getDocumentElement().getElementsByTagName("sinf");
    	    for (int i = 0; i < sinfNodes.getLength(); i++)
    	    {
    	    	Element sinfElement = (Element) sinfNodes.item(i);
    	    	if (sinfElement.hasAttribute("said"))
    	    	{
    	    		sinfElement.setAttribute("said", "#said:"+sinfElement.getAttribute("said"));
    	    	}
    	    }
    	    // Omitting the XML declaration keeps the output a bare fragment, like the input.
    	    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); 
    	    transformer.transform(new DOMSource(document), new StreamResult(docWriter));
    	    processedSaid = docWriter.toString();
		}
		catch (ParserConfigurationException pce) 
		{			
			// Any parse, I/O or transform failure returns the original input unchanged.
			processedSaid = said;
		} 
		catch (SAXException saxe) 
		{			
			processedSaid = said;
		}
		catch (IOException ioe)
		{			
			processedSaid = said;
		}
		catch (TransformerException te) 
		{			
			processedSaid = said;
		}
		
		return processedSaid;
		
	}


}
