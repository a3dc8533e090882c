/*
 * Asks the server for its ODBC data source names and returns them as a block with a "Dsns" list.
 * Each entry holds "n", "des" and "nU", an upper-cased copy of the name. processRequest checks the
 * user's privilege, and process sends a "gdsns" command with fg="1" through getDSNsJSON.
 * parseDSNsJSON then turns the JSON reply into blocks. getDSNs sends the same command without that
 * flag, and DSNsParser builds the same "Dsns" shape from XML "dsn" elements.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.app.tasks.architect.utils.ParserUtils;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.tasks.AbstractArchitectTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * Returns the ODBC DSNs as a JSON based response.
 */


public class GetODBCDSNsTask
  extends AbstractArchitectTask
{
  public GetODBCDSNsTask()
  {
    this("This task gets all the ODBC DSNs from the IServer");
  }
  
  /**
   * The public constructor delegates here, so both register the session state parameter.
   */
  protected GetODBCDSNsTask(String descr)
  {
    super(descr);
    addSessionStateParam(false, null);
  }
  
  public void processRequest(TaskRequestContext reqContext, TaskOutput taskResponse)
    throws TaskException
  {
    RequestKeys reqkeys = reqContext.getRequestKeys();
    checkForRequiredParameters(reqkeys);
    WebObjectsFactory factory = reqContext.getWebIServerSession("sessionState", null).getFactory();
    // The inherited privilege check runs on the IServer session before any command is sent.
    checkUserPrivilege(factory.getIServerSession());
    Block respBlock = null;
    try
    {
      // Any exception from building or setting the block, TaskException included, is wrapped in a
      // new TaskException.
      respBlock = process(factory);
      reqContext.setRootBlock(respBlock, taskResponse.getPrimaryContent(true));
    }
    catch (Exception e)
    {
      throw new TaskException(e);
    }
  }
  
  /**
   * Needs only a factory, so the block can be built outside a request; session id lookup failures
   * surface as WebObjectsException.
   */
  public Block process(WebObjectsFactory factory)throws TaskException, WebObjectsException
  {
    String cmdResponse = getDSNsJSON(factory.getIServerSession().getSessionID(false));
  
    Block respBlock = BlockFactory.getInstance().newBlock();
    parseDSNsJSON(cmdResponse, respBlock);
    return respBlock;
  }
  
  /**
   * Sends "gdsns" with only the session id and decodes the binary reply with the platform default
   * charset.
   */
  protected String getDSNs(String sessionId)
    throws TaskException
  {
    XMLBuilder xml = ParserUtils.basicXMLBbuilder();
    
    xml.addChild("gdsns");
    XMLUtils.appendResolvedSessionId(sessionId, xml);
    xml.closeAll();
    
    byte[] cmdResponse = null;
    IntWrapper responseLength = new IntWrapper();
    StringWrapper errorMessage = new StringWrapper();
    try
    {
      cmdResponse = DSSXMLClassFactory.getServerSessionInstance().sendBinaryXMLCommand(xml.toString(), sessionId, null,0L, responseLength, errorMessage);
    }
    catch (MSTRWebAPIException e)
    {
      throw new TaskException(e);
    }
    return new String(cmdResponse);
  }
  protected String getDSNsJSON(String sessionId)
    throws TaskException
  {
    XMLBuilder xml = ParserUtils.basicXMLBbuilder();
    
    xml.addChild("gdsns");
    XMLUtils.appendResolvedSessionId(sessionId, xml);
    // fg="1" is the only difference from getDSNs, and its reply is parsed as JSON by the caller.
    xml.addAttribute("fg","1");
    xml.closeAll();
    
    byte[] cmdResponse = null;
    IntWrapper responseLength = new IntWrapper();
    StringWrapper errorMessage = new StringWrapper();
    try
    {
      // The length and error wrappers filled by this call are not read.
      cmdResponse = DSSXMLClassFactory.getServerSessionInstance().sendBinaryXMLCommand(xml.toString(), sessionId, null,0L, responseLength, errorMessage);
    }
    catch (MSTRWebAPIException e)
    {
      throw new TaskException(e);
    }

    return new String(cmdResponse);
  }
  
  /**
   * Expects a reply shaped like {"dsns":{"dsn":[{"n":...,"des":...}]}}. A JSONException is wrapped
   * here, while a failed cast throws ClassCastException, which processRequest still wraps in
   * TaskException.
   */
  private void parseDSNsJSON(String json, Block dsnsList)throws TaskException
  {  
    BlockList dsnsObjList = BlockFactory.getInstance().newBlockList();
    // The list is attached before parsing, and entries are added in array order.
    dsnsList.setOrCreateProperty("Dsns", "List",dsnsObjList);
    try
    {    
      JSONObject jsonDsn = new JSONObject(json);
      JSONObject jso = (JSONObject) jsonDsn.get("dsns");
      JSONArray siblings = (JSONArray) jso.get("dsn");
      
      for (int i=0; i<siblings.length(); i++) 
      {   
        JSONObject dsn = (JSONObject) siblings.get(i); 
        String n = (String) dsn.get("n");
        String des = (String) dsn.get("des");
        Block dsnObj =BlockFactory.getInstance().newBlock();
        dsnObj.setOrCreateProperty("des","String",des);
        dsnObj.setOrCreateProperty("n","String",n);
        // nU uses String.toUpperCase with the default locale.
        dsnObj.setOrCreateProperty("nU","String",n.toUpperCase());
        dsnsObjList.add(dsnObj);
      }
    }
    catch (JSONException e)
    {
      throw new TaskException(e);
    }
  }
  
  /**
   * SAX alternative producing the same entries from the "n" and "des" attributes of each "dsn"
   * element.
   */
  private static class DSNsParser
    extends DefaultHandler
  {
    /**
     * A fresh list per parser, attached to the target block by the constructor so elements land
     * there during the parse.
     */
    BlockList dsnsList = BlockFactory.getInstance().newBlockList();
    private static final String DSNS = "Dsns";
    
    public DSNsParser(Block dsnsTarget) throws Exception
    {
      dsnsTarget.setOrCreateProperty("Dsns", "List", this.dsnsList);
    }
    
    public void startElement(String uri, String localName, String name, Attributes attributes)
      throws SAXException
    {
      if (name.equalsIgnoreCase("dsn"))
      {
        Block dsn = BlockFactory.getInstance().newBlock();
        String n = attributes.getValue("n");
        String des = attributes.getValue("des");
        dsn.setOrCreateProperty("des", "String", des);
        dsn.setOrCreateProperty("n", "String", n);
        // A "dsn" without an "n" attribute makes toUpperCase throw a NullPointerException.
        dsn.setOrCreateProperty("nU", "String", n.toUpperCase());
        
        this.dsnsList.add(dsn);
      }
    }
    
    public void endElement(String uri, String localName, String name)
      throws SAXException
    {}
    
    public void characters(char[] ch, int start, int length)
      throws SAXException
    {}
  }
}
