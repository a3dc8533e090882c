/*
 * Takes a JSON list of join definitions, turns it into a report-manipulation XML document, applies
 * it to an existing report instance and returns the message id of the resulting instance.
 * processRequest reads the parameters registered in the constructor and passes them to process.
 * process parses the JSON, fetches the instance and its manipulator, and sets flags according to
 * whether a table id was given. It then builds the XML by calling AddManipulationHeader, AddJoins
 * once per array element and AddManipulationFooter, in that order. The shared XMLBuilder carries
 * open-element state across these calls, so the header's wrappers stay open until the footer
 * closes them. When the returned message id differs from the original, the original inbox message
 * is removed.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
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
 *
 *
 This task accepts four input parameters

  msgid - the report instance message id
  qIndex - column index
  tbid   - EMMA table id
  joins  - JSON stringified join object (see below)

  sample join object

  {
	"joins": [{
		"srcIndex": "2",
		"destIndex": "1",
		"jtype": "-1",
		"jexp": "[CITizip code].[Zip Code][2] = [Visit Date].[ID Date][1]"
	}]
}

*/
public class AddJoinTask extends AbstractAppTask
  {
    /**
     * Request key for the position index, which is copied into the qindex attribute of the qi
     * element.
     */
    public static final String PARAM_INDEX = "qIndex";
    public static final String PARAM_MESSAGE_ID = "msgid";
    /**
     * Element name used for the optional index block written before each join.
     */
    public static final String XML_INDEX = "qi";
    /**
     * Request key for the table id; whether it is empty also decides which manipulation flags
     * process sets.
     */
    public static final String PARAM_EMMA_TABLEID = "tbid";
    public static final String PARAM_JOINS = "joins";

    /**
     * Metadata handles created in the constructor; processRequest reads request values through
     * them, so they are assigned before any request is handled.
     */
    protected TaskParameterMetadata indexIDTaskParam;
    protected TaskParameterMetadata  joinsTaskParam;
    protected TaskParameterMetadata messageIDTaskParam;
    protected TaskParameterMetadata emmaTableIDTaskParam;
    /**
     * Public constructor.
     */
    public AddJoinTask()
      {
        this( "This task manipulates a report instance" );
      }

    protected AddJoinTask(String description)
      {
        super( description );
        addSessionStateParam(false, null);
        // Only the message id is registered as required, so checkForRequiredParameters rejects a
        // request without msgid while the other three may be absent.
        messageIDTaskParam = addParameterMetadata(AddJoinTask.PARAM_MESSAGE_ID, "Report Instance Message ID", true, null);
        indexIDTaskParam = addParameterMetadata(AddJoinTask.PARAM_INDEX, "Position index", false, null);
        joinsTaskParam = addParameterMetadata(AddJoinTask.PARAM_JOINS, "Emma Table Joins", false, null);
        emmaTableIDTaskParam  = addParameterMetadata(AddJoinTask.PARAM_EMMA_TABLEID, "EMMA Table ID", false, null);
      }

    @Override
    public void processRequest(TaskRequestContext requestContext, TaskOutput responseBuilder) throws TaskException
    {
        RequestKeys reqKeys = requestContext.getRequestKeys();
        // Runs before any value is read, so a missing msgid stops the task here rather than inside
        // process.
        checkForRequiredParameters(reqKeys);
        WebObjectsFactory factory = requestContext.
          getWebIServerSession("sessionState", null).getFactory();
        String qIndex = null;
        String messageID = null;
        String emmaTableID = null;
        String joins = null;
        qIndex = indexIDTaskParam.getValue(reqKeys);
        messageID = messageIDTaskParam.getValue(reqKeys);
        emmaTableID = emmaTableIDTaskParam.getValue(reqKeys);
        joins = joinsTaskParam.getValue(reqKeys);

        // A null result leaves the response without a root block; otherwise the new id is returned
        // in a block named MSG_ID under the property msgid.
        String msgID = process(factory, qIndex, messageID, emmaTableID, joins);
        if (msgID != null) {
           Block block = BlockFactory.getInstance().newBlock();
           block.setName("MSG_ID");
           block.setOrCreateProperty("msgid", "String", msgID);

           requestContext.setRootBlock(block, responseBuilder.getPrimaryContent(true));
          }
    }

    /**
     * Applies the joins and returns the message id of the instance the server hands back; each
     * checked failure from JSON parsing, instance lookup, manipulator access or applying the XML
     * is wrapped in a TaskException, so callers see one exception type.
     */
    public String process(WebObjectsFactory factory, String qIndex, String messageID, String emmaTableID, String joins )
        throws TaskException
      {
        WebReportSource reportSrc = factory.getReportSource();
        WebReportInstance instance = null;
        WebReportManipulation reportManipulator = null;
        XMLBuilder jbuilder = new XMLBuilder();
        String xml = null;
        JSONArray joinsArray = null;
        JSONObject obj = null;

        // de-serialize the joins into the array of JSONObjects
        try {
            // The joins string must be a JSON array; a parse failure aborts before the report
            // instance is touched.
            joinsArray = new JSONArray(joins);
        }  catch (JSONException ex) {
            throw new TaskException(ex);
        }

        try {
            instance = reportSrc.getInstance(messageID);
        } catch (WebObjectsException ex) {
            throw new TaskException(ex);
        }

        try {
            reportManipulator = instance.getReportManipulator();
        } catch (WebObjectsException ex) {
            throw new TaskException(ex);
        }

        // set manipulation flags
        if (StringUtils.isEmpty(emmaTableID)) {
            // Without a table id, these two flag values are passed to the manipulator; with one,
            // only a different execution flag is set and no result flags are set here.
            reportManipulator.setExecutionFlags(65536);
            reportManipulator.setResultFlags(131072);
          }
        else
          {
            reportManipulator.setExecutionFlags(524288);
          }

        if (instance != null)
          {
            // build the report manipulations XML
            AddManipulationHeader(jbuilder);

            // Elements are handled in array order, so the join manipulations appear in the XML in
            // the order the client sent them; an empty array yields only the header and footer.
            int len = joinsArray.length();
            for(int ii = 0; ii < len; ++ii) {
                obj = null;
                try {
                    // Each element is cast to a JSON object; a JSONException from get is rethrown
                    // as TaskException.
                    obj = (JSONObject)joinsArray.get(ii);
                } catch (JSONException ex) {
                    throw new TaskException(ex);
                }

                AddJoins(jbuilder, obj, emmaTableID, qIndex);
            }

            AddManipulationFooter(jbuilder);

          }

        // The builder's text is the complete manipulation document sent to the server.
        xml = jbuilder.toString();
        WebReportInstance rInst = null;
        try {
            rInst = reportManipulator.applyChanges(xml);

            // poll the status of the new instance before returning it
            String newMessageID = rInst.getMessageID();
            // Polls only the status of the new instance, so the status is known before its id is
            // returned.
            rInst.pollStatusOnly();

            // delete the original report instance if a new one was created
            if (messageID.compareToIgnoreCase(newMessageID)!=0)
              {
                // The ids are compared ignoring case, so ids that differ only in letter case count
                // as the same instance and nothing is removed; only a different id causes the
                // original message to be deleted from the inbox.
                factory.getInboxSource().removeInboxMessage(messageID);
              }
            return newMessageID;
        } catch (WebObjectsException ex) {
            throw new TaskException(ex);
        } catch (WebReportValidationException ex) {
            throw new TaskException(ex);
        }
    }

    /**
     * Opens vss, then vpr with an empty vdx attribute, then report_manipulations, and leaves all
     * three open for the join elements that follow.
     */
    protected void AddManipulationHeader(XMLBuilder builder)
        throws TaskException
     {
      builder.addChild("vss");             // <vss>
        builder.addChild("vpr");           // <vpr>
          builder.addAttribute("vdx", ""); // vdx=""
            builder.addChild("report_manipulations");        // <report_manipulations>
     }

    /**
     * Appends two flag elements that each hold 1, then closes every element still open, including
     * the wrappers left open by AddManipulationHeader; it has to be the last call on the builder
     * before toString.
     */
    protected void AddManipulationFooter(XMLBuilder builder)
      throws TaskException
      {
        builder.addChild ("accept_sql_manipulation");  // <accept_sql_manipulation>
        builder.addRawText("1");
        builder.closeElement();
        builder.addChild("accept_partial_result");   // <accept_partial_result>
        builder.addRawText("1");
        builder.closeElement();
        builder.closeAll();
      }

    /**
     * Returns the value under elementName as a string, or null when get throws JSONException; the
     * exception is swallowed, so callers test for null instead.
     */
    protected String GetJSonObjectValue(String elementName, JSONObject joinObject) throws TaskException
    {
    String rt = null;

        try {
            rt = joinObject.get(elementName).toString();
        } catch(JSONException ex) {
        }

        return rt;
    }

    /**
     * Writes one report_manipulation with method 99, an optional qi element and a joi element for
     * a single join object.
     */
    protected void AddJoins(XMLBuilder builder, JSONObject joinObject, String emmaTableID, String qIndex) throws TaskException
      {
        // <report_manipulation>
        //   <report_manipulation_method>99</report_manipulation_method>
        //   <joi ltindex="3" rtindex="4" jt="-1">
        //     <exp><Tokens>...</Tokens></exp>
        //   </joi>
        // </report_manipulation>

        String sourceIndex = GetJSonObjectValue("srcIndex",joinObject);
        String targetIndex = GetJSonObjectValue("destIndex", joinObject);
        String jtype = GetJSonObjectValue("jtype",joinObject);
        String jexp = GetJSonObjectValue("jexp",joinObject);


        builder.addChild("report_manipulation"); // <report_manipulation>
          builder.addChild("report_manipulation_method"); //  <report_manipulation_method>
            builder.addRawText("99");
          builder.closeElement();

          // qi is written only when qIndex or emmaTableID is non-empty, and each attribute only
          // when its own value is non-empty: qIndex "3" with an empty table id gives qi with just
          // qindex="3", and both empty gives no qi at all.
          if (!StringUtils.isEmpty(qIndex) || !StringUtils.isEmpty(emmaTableID))
          {
            // <qi qindex="3" tbid="672A8FF44FE34B9881B0BD280DEEF5E1">
            builder.addChild(AddJoinTask.XML_INDEX);
            if (!StringUtils.isEmpty(qIndex))
            {
              builder.addAttribute("qindex", qIndex);  //  qindex="2"
            }
            if (!StringUtils.isEmpty(emmaTableID))
            {
              builder.addAttribute("tbid", emmaTableID);
          }
            builder.closeElement();
          }

          // <joi ltindex="" rtindex="" jt="" >
          builder.addChild("joi");
            // These three attributes are added without checks, taking whatever GetJSonObjectValue
            // returned, including null for a key the object lacks.
            builder.addAttribute("ltindex", sourceIndex);  //  ltindex="3"
            builder.addAttribute("rtindex", targetIndex);  //  rtindex="4"
            builder.addAttribute("jt", jtype);  //  jt="-1"

            //    <exp>
            if (jexp != null)
            {
              // The expression goes in through addText as element text, and the exp element is
              // left out entirely when the object has no jexp.
              builder.addChild("exp");
               builder.addText(jexp);
              builder.closeElement();
            }
            //    </exp>

          builder.closeElement();
          //</joi>

        builder.closeElement();   // </report_manipulation>
      }

  }
