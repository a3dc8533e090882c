package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebExpressionParser;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * This task sets filter to the incremental refresh report request instance
 *
 */
public class DISetEmmaIRRFilterTask extends AbstractAppTask
{
	protected TaskParameterMetadata messageIDTaskParam;
	protected TaskParameterMetadata expressionTaskParam;
	
	public static final String PARAM_MESSAGE_ID = "msgid";
	public static final String PARAM_EXPRESSION = "exp";

    /**
     * Constructor
     */
    public DISetEmmaIRRFilterTask()
    {
    	// The handler call in processRequest builds a fresh instance with this constructor to run
    	// process.
    	this("This task sets the filter on the incremental refresh report instance");
    }

    /**
     * Constructor
     */
    protected DISetEmmaIRRFilterTask(String taskDesc)
    {
    	super(taskDesc);
    	addSessionStateParam(false, null);
    	messageIDTaskParam = addParameterMetadata(
                PARAM_MESSAGE_ID,
                "Report Instance Message ID",
                true,
                null,
                "guid",
                null);
    	expressionTaskParam = addParameterMetadata(
                PARAM_EXPRESSION,
                "Filter Expression",
                true,
                "",
                "string",
                null);
    }

    @Override
    public void processRequest(TaskRequestContext requestContext, TaskOutput taskOutput) throws TaskException
    {
    	final RequestKeys requestKeys = requestContext.getRequestKeys();

        checkForRequiredParameters(requestKeys);
        
        // Use 'sessionState' to get a valid instance of a WebObjectsFactory
        final WebIServerSession webIServerSession = requestContext.getWebIServerSession("sessionState", null);
        final WebObjectsFactory factory = webIServerSession.getFactory();

        // parse the request keys
        final String msgID = messageIDTaskParam.getValue(requestKeys);
        final String expression = expressionTaskParam.getValue(requestKeys);

        //invoke handler to set the filter and process the report instance
        Block rootBlock = (Block) HandlerTaskUtils.execute(new HandlerCall<Block>(){
			@Override
			public Block execute() throws HandlerException, TaskException {
				// A new task instance is used only to reach process, which reads no instance
				// fields.
				DISetEmmaIRRFilterTask task = new DISetEmmaIRRFilterTask();
				return task.process(factory, msgID, expression);
			}       	
        });

        if (rootBlock != null){
        	requestContext.setRootBlock(rootBlock, taskOutput.getPrimaryContent(true));
        }
    }
    
    /**
     * Internal process method
     * @param factory
     * @param messageIdIn
     * @param expression
     * @return Block
     * @throws TaskException 
     */
    public Block process(WebObjectsFactory factory, String messageIdIn, String expression) throws TaskException{

    	WebObjectSource objectSource = factory.getObjectSource();
        WebReportSource reportSource = factory.getReportSource();
        
        //create filter
        WebReportInstance instance = null; 
        WebFilter emmaFilter=null; 
        Block rootBlock = null;
        emmaFilter=(WebFilter)objectSource.getNewObject(1, 256);
		WebExpressionParser expParser = new WebExpressionParser(factory,WebExpressionParser.ExpressionXMLTypes.SIMPLIFIED , expression, emmaFilter);
		try {
			// Any parse failure is wrapped so callers only see TaskException.
			expParser.parse();
		} catch (Exception ex){
			throw new TaskException(ex);
		}
		
		// The exact serialized form of that specific expression node is swapped for an empty
		// expression. Any other serialization passes through unchanged, so the literal must match
		// getXML output character for character.
		String filterXML = emmaFilter.getXML().replace(
				"<exp dirty=\"1\"><nd et=\"14\" nt=\"4\" dmt=\"1\" ddt=\"-1\" disp_id=\"2\" is_indp_csi=\"0\"><op fnt=\"19\"/></nd></exp>", 
				"<exp></exp>");
		// Wrapped in an f element because SetFilterTaskManipulation embeds this as raw XML inside
		// the manipulation.
		filterXML = "<f>" + filterXML + "</f>";
			
		String msgID = "";
		try {
			WebReportInstance reportInstance = reportSource.getInstance(messageIdIn);
			// Use the full execution packet when getting report instance for report manipulation;
			WebReportManipulation reportManipulator = reportInstance.getReportManipulator();
			reportManipulator.setExecutionFlags(524288);
			instance = reportManipulator.applyChanges(SetFilterTaskManipulation(filterXML));
			msgID = instance.getMessageID();
			instance.pollStatusOnly();
			// The comparison ignores case. The original message is removed only when applyChanges
			// returned a different instance.
			if (messageIdIn.compareToIgnoreCase(msgID) != 0) {
                // Delete the original instance when filter manipulation creates a new instance
                factory.getInboxSource().removeInboxMessage(messageIdIn);
            }
		} catch (WebObjectsException ex) {
			throw new TaskException(ex);
		} catch (WebReportValidationException ex){
			throw new TaskException(ex);
		}

		// A null message ID gives a null block, and processRequest then sets no output.
		if (msgID != null)
		{
			rootBlock = BlockFactory.getInstance().newBlock();
			// Set the result name.
			rootBlock.setName("MSG_ID");
			// Set the message ID. The return message block will contain one property that is the message ID.
			rootBlock.setOrCreateProperty("msgid", "String", msgID);
		}
      	
		return rootBlock;
    }

    /**
     * helper method for generating XML to define manipulation that overrides existing filter
     */
	protected String SetFilterTaskManipulation(String filterXML) throws TaskException
    {
        XMLBuilder xmlBuilder = new XMLBuilder();

        // root xml tag
        xmlBuilder.addChild("vss");

        // viewpoint report settings
        xmlBuilder.addChild("vpr");

        // remove viewpoint definition from template
        xmlBuilder.addAttribute("vdx", "");

        // manipulations container
        xmlBuilder.addChild("report_manipulations");

        // manipulation
        xmlBuilder.addChild("report_manipulation");

        // set the report manipulation method
        xmlBuilder.addValueTag("report_manipulation_method", 39);

        // add custom filter XML
        xmlBuilder.addRawXML(filterXML);

        // close the child
        xmlBuilder.closeElement();

        // accept_sql_manipulation
        xmlBuilder.addChild("accept_sql_manipulation");
        // Text must be added before closeElement, or the tag would be written empty.
        xmlBuilder.addRawText("1");
        xmlBuilder.closeElement();

        // accept_partial_result
        xmlBuilder.addChild("accept_partial_result");
        xmlBuilder.addRawText("1");
        // closeAll closes vss and every element still open, so nothing is left unclosed before
        // toString.
        xmlBuilder.closeAll();

        return xmlBuilder.toString();
    }
};
