/*
 * Sends a Query Builder expression to the server to be parsed for one column, join or SQL query of
 * a report instance, either to validate it or to set it. processRequest checks the required
 * parameters and passes every value to process. process resolves the session ID and calls
 * ParseExpressionCommand, which wraps the values in a pqbr command. The raw XML response is
 * appended unchanged to the primary content.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.beans.RequestKeys;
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

public class ParseTask extends AbstractAppTask 
{
	/**
	 * PRAM_QUERY_INDEX keeps its name as is and holds the "qindex" request key.
	 */
	public static final String PARAM_MESSAGE_ID = "msgid";
	public static final String PRAM_QUERY_INDEX = "qindex";
	public static final String PARAM_COLUMN_INDEX = "cindex";
	public static final String PARAM_JOIN_INDEX = "jindex";
	public static final String PARAM_EXP = "exp";
	public static final String PARAM_TKNSTRM = "tokenStrm";
	public static final String PARAM_TOKENFOLDER = "tokenFolder";
	public static final String PARAM_QBREX = "qbrex";
	public static final String PARAM_VALIDATE_ONLY = "vo";
	public static final String PARAM_EMMA_TABLEID = "tbid";
	
	public static final String XML_INDEX = "qi";
	
	protected TaskParameterMetadata messageIDTaskParam;
	protected TaskParameterMetadata qIndexTaskParam;
	protected TaskParameterMetadata cIndexTaskParam;
	protected TaskParameterMetadata jIndexTaskParam;
	protected TaskParameterMetadata expTaskParam;
	protected TaskParameterMetadata tokenStrmTaskParam;
	protected TaskParameterMetadata tokenFolderTaskParam;
	protected TaskParameterMetadata qbrexTaskParam;
	protected TaskParameterMetadata validateOnlyTaskParam;
	protected TaskParameterMetadata emmaTableIDTaskParam;

	public ParseTask()
	{
		this("This task validate or set an expression for selected column/join/where clause");
	}
	
	protected ParseTask(String description) 
	{
		super(description);
		
		 addSessionStateParam(false, null);
		 
		 // Only msgid and qbrex are required. The others default to null, and
		 // ParseExpressionCommand omits the attribute or element for any that are absent.
		 this.messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance message ID", true, null);
		 this.qbrexTaskParam = addParameterMetadata(PARAM_QBREX, "Query Builder expression to parse", true, null);
		 
		 // query index, when request from editing SQL section
		 this.qIndexTaskParam = addParameterMetadata(PRAM_QUERY_INDEX, "SQL Query Index", false, null);
		 // column index from QB expression span
		 this.cIndexTaskParam = addParameterMetadata(PARAM_COLUMN_INDEX, "Column Index", false, null);
		 // join index from QB expression span
		 this.jIndexTaskParam = addParameterMetadata(PARAM_JOIN_INDEX, "Join Index", false, null);
		 this.expTaskParam = addParameterMetadata(PARAM_EXP, "Expression", false, null);
		 this.tokenStrmTaskParam = addParameterMetadata(PARAM_TKNSTRM, "Expression token stream", false, null);
		 this.tokenFolderTaskParam = addParameterMetadata(PARAM_TOKENFOLDER, "Expression token folder", false, null);
		 // validate expression only, do not set new expression
		 this.validateOnlyTaskParam = addParameterMetadata(PARAM_VALIDATE_ONLY, "Validate expression only, do not set expression", false, null);
		 this.emmaTableIDTaskParam = addParameterMetadata(PARAM_EMMA_TABLEID, "EMMA Table ID", false, null);
	}

	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output)
			throws TaskException 
	{
		RequestKeys req = context.getRequestKeys();
		checkForRequiredParameters(req);
		// The arguments follow the order of the parameters in process, which are all Strings, so
		// their positions must stay aligned.
		String result = this.process(context.getWebIServerSession("sessionState", null), this.messageIDTaskParam.getValue(req),  this.qIndexTaskParam.getValue(req), this.cIndexTaskParam.getValue(req), 
				this.jIndexTaskParam.getValue(req), this.expTaskParam.getValue(req), this.tokenStrmTaskParam.getValue(req), this.tokenFolderTaskParam.getValue(req), 
				this.qbrexTaskParam.getValue(req), this.validateOnlyTaskParam.getValue(req), this.emmaTableIDTaskParam.getValue(req));
		// The response is appended as text, without being parsed.
		if (result != null)
		{
			output.getPrimaryContent(true).append(result);
		}
		
	}
	/**
	 * Resolves the session ID, then delegates to ParseExpressionCommand. A session failure is
	 * wrapped as a TaskException.
	 */
	public String process(WebIServerSession iserverSession, String messageId, String qIndex, String cIndex, String jIndex, String exp, String tokenStreamText, String tokenFolderText, String qbrex, 
																		String validateOnly, String tableID) throws TaskException
	{
		String result = null;
        try
        {
            String iServerSession = iserverSession.getSessionID(false);
            
            result = ParseExpressionCommand(iServerSession, messageId, qIndex, cIndex, jIndex, exp, tokenStreamText, tokenFolderText, qbrex,
            															validateOnly, tableID);
        }
        catch (WebObjectsException we)
        {
            throw new TaskException(we);
        }

		return result;
	}
	protected String ParseExpressionCommand(String sessionID, String messageID, String qIndex, String cIndex, String jIndex,
				String exp, String tokenStrmTxt, String tokenFolderTxt, String qbrexStr, String validateOnly, String tableID)
			throws TaskException
	{
		// The builder comes back with st > sst > st > cmd already open, so pqbr nests under cmd.
		XMLBuilder builder = basicXMLBbuilder();
		builder.addChild("pqbr");

		XMLUtils.appendResolvedSessionId(sessionID, builder);

	    builder.addAttribute("mid", messageID);
	    
	    // The table ID is checked with isEmpty, which skips both null and "". qindex, cindex,
	    // jindex, vo and exp are skipped only when null, so an empty string is still written as an
	    // empty attribute.
	    if (!StringUtils.isEmpty(tableID))
	    	builder.addAttribute(PARAM_EMMA_TABLEID, tableID);
	    
	    // indexes of the edited part: SQL query, column and join
	    if (qIndex != null)
	    {
	    	builder.addAttribute("qindex", qIndex);
	    }
	    
	    // qbrex is always written, since it is a required parameter.
	    builder.addAttribute(PARAM_QBREX, qbrexStr);
	    
	    if (cIndex != null)
	    	builder.addAttribute("cindex", cIndex);
	    
	    if (jIndex != null)
	    	builder.addAttribute("jindex", jIndex);
	    
	    // This fixed flag value goes out on every request, whatever the parameters are.
	    builder.addAttribute("fg", "983040"); // 0xF0000
	    if (validateOnly != null)
	    	builder.addAttribute("vo", validateOnly);
	    
	    if(exp!=null) {
		    builder.addAttribute(PARAM_EXP, exp); 
	    }
	    if(tokenStrmTxt!=null) {
		    // The token stream goes into its own tknstrm element through addRawText, not into an
		    // attribute.
		    builder.addChild("tknstrm");
		    builder.addRawText(tokenStrmTxt);
            builder.closeElement();
	    }
	    if(tokenFolderTxt!=null) {
		    builder.addChild("lsymfd");
		    builder.addRawText(tokenFolderTxt);
	    	builder.closeElement();
	    }
	    
	    // Closes pqbr and the four wrapper elements opened by basicXMLBbuilder.
	    builder.closeAll();
	
	    try
	    {
	        // The command runs on the same session ID and its response is returned as is. An API
	        // failure becomes a TaskException.
	        String xmlOutput = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(builder.toString(), sessionID, null, 0L, new IntWrapper(), new StringWrapper());
	
	        return xmlOutput;
	    }
	    catch(MSTRWebAPIException e)
	    {
	      throw new TaskException(e);
	    }
	}

	/**
	 * Returns a builder left open four levels deep. The caller must add its command element and
	 * call closeAll before serializing.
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
}
