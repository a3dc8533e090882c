/*
 * Builds an XML manipulation script that adds a join between two tables of a report instance,
 * applies it, and returns the message ID of the resulting instance. The constructor registers the
 * request parameters. processRequest reads them, looks up the instance by its message ID, takes
 * its manipulator and passes the values to AddJoinTaskManipulation to build the script. The script
 * goes to applyChanges, which yields an instance with its own message ID. The old inbox message is
 * removed only after that step, and the new ID is written as the msgid property of a block named
 * MSG_ID.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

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

/**
 * Task that adds a join between two tables of a query builder report instance.
 */
public class AddJoinTask extends AbstractAppTask
{
    /**
     * Request keys for the task parameters; the message ID, both table indexes and the join type
     * are registered as required, while the position index and the join expression are optional.
     */
    public static final String PARAM_INDEX = "qIndex";
    public static final String PARAM_SRC_TABLE = "srcIndex";
    public static final String PARAM_DST_TABLE = "dstIndex";
    public static final String PARAM_JOIN_TYPE = "jtype";
    public static final String PARAM_JOIN_EXPRESSION = "jexp";
    public static final String PARAM_MESSAGE_ID = "msgid";
    /**
     * Element name of the position element, added to the script only when qIndex has a value.
     */
    public static final String XML_INDEX = "qi";

    protected TaskParameterMetadata indexIDTaskParam;
    protected TaskParameterMetadata srcTableTaskParam;
    protected TaskParameterMetadata dstTableTaskParam;
    protected TaskParameterMetadata joinTypeTaskParam;
    protected TaskParameterMetadata joinExpressionTaskParam;
    protected TaskParameterMetadata messageIDTaskParam;

    public AddJoinTask()
    {
        this("This task manipulates a report instance");
    }

    /**
     * Lets a subclass give its own description while keeping the same parameter set; the public
     * constructor passes a fixed description here.
     */
    protected AddJoinTask(String taskDescription)
    {
        super(taskDescription);
        // Registers the session-state parameter that processRequest later reads back as the
        // sessionState session.
        addSessionStateParam(true,null);
        messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID,"Report Instance Message ID",true,null);
        indexIDTaskParam = addParameterMetadata(PARAM_INDEX,"Position index",false,null);
        srcTableTaskParam = addParameterMetadata(PARAM_SRC_TABLE,"Source Table Index",true,null);
        dstTableTaskParam = addParameterMetadata(PARAM_DST_TABLE,"Destination Table Index",true,null);
        joinTypeTaskParam = addParameterMetadata(PARAM_JOIN_TYPE,"Join type",true,null);
        joinExpressionTaskParam = addParameterMetadata(PARAM_JOIN_EXPRESSION,"Join expression",false,null);
    }

    /**
     * Applies the join manipulation to the report instance and returns the new message ID.
     */
    public void processRequest(TaskRequestContext trc, TaskOutput taskOut) throws TaskException
    {
        RequestKeys rk = trc.getRequestKeys();
        checkForRequiredParameters(rk);
        WebIServerSession iss = trc.getWebIServerSession("sessionState",null);
        WebObjectsFactory iFactory = iss.getFactory();
        WebReportSource rs = iFactory.getReportSource();

        String script = null;
        WebReportInstance ri = null;
        WebReportManipulation repman = null;
        // When qIndex or jexp yields null, AddJoinTaskManipulation leaves the matching element out
        // of the script.
        String index = this.indexIDTaskParam.getValue(rk);
        String srcTab = this.srcTableTaskParam.getValue(rk);
        String dstTab = this.dstTableTaskParam.getValue(rk);
        String jtype = this.joinTypeTaskParam.getValue(rk);
        String jexp = this.joinExpressionTaskParam.getValue(rk);
        String msgid = this.messageIDTaskParam.getValue(rk);

        try
        {
            // Finds the report instance by the message ID the client sent; a lookup failure is
            // rethrown wrapped in TaskException.
            ri = rs.getInstance(msgid);
        }
        catch (WebObjectsException e)
        {
            throw new TaskException(e);
        }

        try
        {
            repman = ri.getReportManipulator();
        }
        catch (WebObjectsException e)
        {
            throw new TaskException(e);
        }
        // The flags are set on the manipulator before applyChanges, so they take part in the run
        // that produces the new instance.
        repman.setExecutionFlags(65536);
        repman.setResultFlags(131072);

        if(ri != null)
        {
            script = this.AddJoinTaskManipulation(ri,index,srcTab,dstTab,jtype,jexp);
        }

        WebReportInstance newWri = null;
        String newKey = null;
        try
        {
            // removeInboxMessage runs last, so an exception from applyChanges, getMessageID or
            // pollStatusOnly leaves the original inbox message in place.
            newWri = repman.applyChanges(script);
            newKey = newWri.getMessageID();
            newWri.pollStatusOnly();
            iFactory.getInboxSource().removeInboxMessage(msgid);
        }
        catch (WebObjectsException wex)
        {
            throw new TaskException(wex);
        }
        catch (WebReportValidationException vex)
        {
            throw new TaskException(vex);
        }

        // The result block is set only when a message ID came back; otherwise the primary content
        // is left as it was.
        if (newKey != null)
        {
            Block results = BlockFactory.getInstance().newBlock();
            results.setName("MSG_ID");
            results.setOrCreateProperty("msgid", "String", newKey);
            trc.setRootBlock(results, taskOut.getPrimaryContent(true));
        }
    }

    /**
     * Nests vss, vpr, report_manipulations and one report_manipulation with method code 99, then a
     * joi element and the accept flags. For srcTab "1", dstTab "2", jtype "0" and a null index and
     * expression, joi carries ltindex 1, rtindex 2 and jt 0, and no qi or exp element is written.
     */
    protected String AddJoinTaskManipulation(WebReportInstance iReport,
                                                     String index,
                                                     String srcTab,
                                                     String dstTab,
                                                     String jtype,
                                                     String jex) throws TaskException
    {
        XMLBuilder script = new XMLBuilder();

        script.addChild("vss");
            script.addChild("vpr");
            script.addAttribute("vdx","");
                script.addChild("report_manipulations");
                    script.addChild("report_manipulation");
                        script.addChild("report_manipulation_method");
                        script.addRawText("99");
                            script.closeElement(); // report_manipulation_method
                        // The position element is written before the join element, and only when a
                        // position index was supplied.
                        if (index != null)
                        {
                            script.addChild(XML_INDEX);
                            script.addAttribute("qindex", index);
                            script.closeElement();// XML_INDEX
                        }
                        script.addChild("joi");
                        // The source table index goes to ltindex and the destination to rtindex;
                        // the required join type is always written as jt.
                        script.addAttribute("ltindex",srcTab);
                        script.addAttribute("rtindex",dstTab);
                        script.addAttribute("jt",jtype);
                        // The expression becomes the text of an exp child inside joi, so it must
                        // be added before joi is closed.
                        if (jex != null)
                        {
                            script.addChild("exp");
                            script.addText(jex);
                            script.closeElement();// exp
                        }
                        script.closeElement();// joi
                    script.closeElement(); // report_manipulation
        // report_manipulations is still open at this point, so both accept flags nest inside it;
        // closeAll then closes accept_partial_result and every element still open.
        script.addChild("accept_sql_manipulation");
        script.addRawText("1");
            script.closeElement(); // accept_sql_manipulation
        script.addChild("accept_partial_result");
        script.addRawText("1");
        script.closeAll();

        return script.toString();
    }
}
