/*
 * Removes one or more selected columns from an existing report instance and returns the message ID
 * of the resulting instance. processRequest reads the message ID, column index, column count,
 * query index and table ID from the request and passes them to process. process looks up the
 * instance, sets execution flags according to whether a table ID was supplied, and applies an XML
 * manipulation built by RemoveSelectedColumnTaskManipulation. When the applied changes produce a
 * new message ID, the old inbox message is removed, and the new ID is written to a MSG_ID root
 * block.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class RemoveSelectedColumnTask extends AbstractAppTask {
    public static final String PARAM_QUERY_INDEX = "qindex";
    public static final String PARAM_COLUMN_INDEX = "cindex";
    /**
     * The count defaults to 1, so a request without it emits exactly one removal.
     */
    public static final String PARAM_COLUMNS_COUNT = "count";
    public static final String PARAM_MESSAGE_ID = "msgid";
    public static final String PARAM_EMMA_TABLEID = "tbid";

    protected TaskParameterMetadata queryIndexTaskParam;
    protected TaskParameterMetadata columnCountTaskParam;
    protected TaskParameterMetadata columnIndexTaskParam;
    protected TaskParameterMetadata messageIDTaskParam;
    protected TaskParameterMetadata emmaTableIDTaskParam;

    /**
     * Element name that wraps the query index and table ID attributes in each manipulation.
     */
    public static final String XML_INDEX = "qi";

    public RemoveSelectedColumnTask() {
        this("This task removes a selected column");
    }

    protected RemoveSelectedColumnTask(String desc) {
        super(desc);
        addSessionStateParam(false, null);
        this.messageIDTaskParam =
                addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance Message ID", true, null);
        this.columnIndexTaskParam =
                addParameterMetadata(PARAM_COLUMN_INDEX, "Selected column index", false, null);
        this.columnCountTaskParam =
                addParameterMetadata(PARAM_COLUMNS_COUNT, "Count of Selected columns", false, 1);
        this.queryIndexTaskParam =
                addParameterMetadata(PARAM_QUERY_INDEX, "Query index", false, null);
        this.emmaTableIDTaskParam =
               addParameterMetadata(PARAM_EMMA_TABLEID,"EMMA Table ID",false,null);
    }

    @Override
    public void processRequest(TaskRequestContext context, TaskOutput output)
                                                                             throws TaskException {
        RequestKeys requestKeys = context.getRequestKeys();
        checkForRequiredParameters(requestKeys);

        WebIServerSession session =
                context.getWebIServerSession("sessionState", null);
        
        WebObjectsFactory factory = session.getFactory();

        String queryIndex = this.queryIndexTaskParam.getValue(requestKeys);
        String columnIndex = this.columnIndexTaskParam.getValue(requestKeys);
        // parseInt throws NumberFormatException on a non-numeric count, and nothing here catches
        // it or converts it to TaskException.
        int columnCount =
                Integer.parseInt(this.columnCountTaskParam.getValue(requestKeys));
        String messageID = this.messageIDTaskParam.getValue(requestKeys);
        String emmaTableID = this.emmaTableIDTaskParam.getValue((requestKeys));

        String removeMessageID = process(factory,queryIndex, columnIndex, columnCount, messageID,emmaTableID);

        if (removeMessageID != null) {
            Block messageIDBlock = BlockFactory.getInstance().newBlock();
            messageIDBlock.setName("MSG_ID");
            messageIDBlock.setOrCreateProperty("msgid", "String", removeMessageID);
            context.setRootBlock(messageIDBlock, output.getPrimaryContent(true));
        }
    }
    
    /**
     * Public so callers can run the removal with their own factory; every checked failure surfaces
     * as TaskException.
     */
    public String process(WebObjectsFactory factory,String queryIndex, String columnIndex,
			int columnCount, String messageID, String emmaTableID)
			throws TaskException {
		WebReportSource webReportSource = factory.getReportSource();

		WebReportInstance instance = null;
		WebReportManipulation webReportManipulation = null;

		try {
			instance = webReportSource.getInstance(messageID);
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}
		try {
			webReportManipulation = instance.getReportManipulator();
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}

		// An empty or absent table ID sets one execution flag plus a result flag. A supplied table
		// ID sets a different execution flag and leaves the result flags unset here.
		if (StringUtils.isEmpty(emmaTableID)) {
			webReportManipulation.setExecutionFlags(65536);
			webReportManipulation.setResultFlags(131072);
		} else {
			webReportManipulation.setExecutionFlags(524288);
		}

		String removeMessageID = null;
		String rmColumnTask = null;

		if (null != instance) {
			rmColumnTask = RemoveSelectedColumnTaskManipulation(queryIndex,
					columnIndex, columnCount, emmaTableID);
		}

		WebReportInstance resultInstance = null;
		String resultMessageID = null;
		try {
			// applyChanges returns the instance produced by the manipulation, and its message ID
			// may differ from the input one.
			resultInstance = webReportManipulation.applyChanges(rmColumnTask);
			resultMessageID = resultInstance.getMessageID();

			resultInstance.pollStatusOnly();
			// The comparison ignores case, so "ABC" and "abc" count as the same message and the
			// original is kept. Only a different result ID deletes the original inbox message.
			if (messageID.compareToIgnoreCase(resultMessageID) != 0) {
				factory.getInboxSource().removeInboxMessage(messageID);
			}
			// The messageID should be set from the resultMessageID.
			removeMessageID = resultMessageID;
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		} catch (WebReportValidationException e) {
			throw new TaskException(e);
		}

		return removeMessageID;
	}
    
    protected String RemoveSelectedColumnTaskManipulation(String queryIndex,
            String columnIndex, int columnCount, String emmaTableID) throws TaskException {
        XMLBuilder xmlBuilder = new XMLBuilder();
        xmlBuilder.addChild("vss");
        xmlBuilder.addChild("vpr");
        xmlBuilder.addAttribute("vdx", "");
        xmlBuilder.addChild("report_manipulations");
        int i;
        
        // Only a null index gets the default "1"; an empty string passes unchanged into the cindex
        // attribute.
        if(columnCount>0 && columnIndex == null)
        {
        	columnIndex="1";
        }
        // Each pass emits one report_manipulation with the same cindex. A count of 3 with cindex 2
        // yields three identical entries naming column 2, and a count of 0 or less yields none.
        for (i = 0; i < columnCount; i++) {
            // remove-column manipulation
            xmlBuilder.addChild("report_manipulation");
            xmlBuilder.addChild("report_manipulation_method");
            xmlBuilder.addRawText(Integer.toString(103));
            xmlBuilder.closeElement();

            // The qi element is written only when the query index or the table ID is non-empty,
            // and it carries only the non-empty values.
            if (!StringUtils.isEmpty(queryIndex) || !StringUtils.isEmpty(emmaTableID)) {
            	xmlBuilder.addChild(XML_INDEX);
            	
            	if (!StringUtils.isEmpty(queryIndex)) {
                    xmlBuilder.addAttribute(PARAM_QUERY_INDEX, queryIndex);
            	}
            	if (!StringUtils.isEmpty(emmaTableID)) {
                    xmlBuilder.addAttribute(PARAM_EMMA_TABLEID, emmaTableID);
            	}
                xmlBuilder.closeElement();
            }

            xmlBuilder.addChild("cli"); // Col index
            xmlBuilder.addAttribute("cindex", columnIndex);
            xmlBuilder.closeElement();

            // Closes report_manipulation, leaving report_manipulations open for the next pass.
            xmlBuilder.closeElement();
        }

        // These accept flags are added after the loop, inside the still-open report_manipulations.
        xmlBuilder.addChild("accept_sql_manipulation");
        xmlBuilder.addRawText("1");
        xmlBuilder.closeElement();

        xmlBuilder.addChild("accept_partial_result");
        xmlBuilder.addRawText("1");

        // closeAll closes accept_partial_result, which was left open above, together with the
        // enclosing elements.
        xmlBuilder.closeAll();
        return xmlBuilder.toString();
    }

}
