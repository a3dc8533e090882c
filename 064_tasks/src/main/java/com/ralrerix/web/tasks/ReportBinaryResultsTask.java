/*
 * Supplies the report-specific server calls for the binary-results task base. getStatus polls the
 * execution status of a message, getBinaryResults returns the results as a byte array and
 * sendBinaryResults streams them to a consumer. All three go through a report server that is
 * fetched on first use and cached in a field.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IContentConsumer;
import com.ralrerix.webapi.IDSSXMLReportServer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * ReportBinaryResultsTask retrieves the binary results of a previously
 * executed report directly from the report server.
 */
public class ReportBinaryResultsTask extends AbstractResultSetBinaryResultsTask
{

    private static final String CLASS_NAME =
        "com.ralrerix.web.tasks.ReportBinaryResultsTask";
    private static final String TASK_DESC =
        "This retrieves the binary results of a " + "previously executed report.";

    private IDSSXMLReportServer reportServer = null;

    public ReportBinaryResultsTask()
    {
        super(TASK_DESC);

        super.addMessageIDParam(true, null);

        // Reassigns the inherited resultFlagsParam field to a required parameter whose default is
        // "2".
        this.resultFlagsParam =
            addParameterMetadata("resultFlags", "The results flag "
                + "to be supplied when retrieving data for the Report "
                + "Writer Document from the Intelligence Server. "
                + "See EnumDSSXMLBinaryContextFlags for details.", true,
                String.valueOf(2));
    }

    /*
     * @see com.ralrerix.web.tasks.AbstractResultSetBinaryResultsTask#getClassName()
     */
    protected String getClassName()
    {
        return CLASS_NAME;
    }

    /*
     * @see com.ralrerix.web.tasks.AbstractResultSetBinaryResultsTask#getBinaryResults(com.ralrerix.web.beans.RequestKeys,
     *      java.lang.String, java.lang.String, int, int, int, com.ralrerix.webapi.IntWrapper)
     */
    @Override
    protected byte[] getBinaryResults(RequestKeys requestKeys,
        String sessionID, String messageID, int binaryFlags, int resultFlags,
        int offset, IntWrapper statusWrap) throws MSTRWebAPIException
    {
        // Sets bit 0x20 on top of whatever the caller passed, so a caller value of 0x01 becomes
        // 0x21 and 0x20 stays 0x20. sendBinaryResults sets the same bit, so both paths send the
        // same flag set.
        binaryFlags |= 0x20;
        return getReportServer().GetExecutionResultsInBinary(sessionID,
            messageID, binaryFlags, resultFlags, offset, null, statusWrap);
    }

    /*
     * @see com.ralrerix.web.tasks.AbstractResultSetBinaryResultsTask#sendBinaryResults(com.ralrerix.web.beans.RequestKeys,
     *      java.lang.String, java.lang.String, int, int, int, com.ralrerix.webapi.IntWrapper,
     *      com.ralrerix.webapi.IContentConsumer)
     */
    @Override
    protected void sendBinaryResults(RequestKeys requestKeys,
        String sessionID, String messageID, int binaryFlags, int resultFlags,
        int offset, IntWrapper statusWrap, IContentConsumer consumer)
        throws MSTRWebAPIException
    {
        binaryFlags |= 0x20;
        getReportServer().SendExecutionResultsInBinary(sessionID, messageID,
            binaryFlags, resultFlags, offset, null, statusWrap, consumer);
    }

    /*
     * @see com.ralrerix.web.tasks.AbstractResultSetBinaryResultsTask#getStatus(com.ralrerix.web.beans.RequestKeys,
     *      java.lang.String)
     */
    @Override
    protected int getStatus(RequestKeys requestKeys, String sessionID)
        throws MSTRWebAPIException
    {
        // Only the message contents are requested while polling
        int flags = 33554432;

        // Starts at -1, so the returned status is -1 if the server call writes no value into the
        // wrapper.
        IntWrapper statusWrap = new IntWrapper(-1);

        // Only the status placed in statusWrap is used from this call.
        getReportServer().GetExecutionResultsEx(sessionID,
            this.msgIDParam.getValue(requestKeys), flags, null, 0, null,
            statusWrap);

        return statusWrap.getInt();
    }

    /**
     * Lazily obtains the report server.
     */
    private IDSSXMLReportServer getReportServer()
    {
        // The report server is fetched on the first call and reused for every later call on this
        // task.
        if (this.reportServer == null)
        {
            this.reportServer =
                DSSXMLClassFactory.getServerSessionInstance().getReportServer();
        }
        return this.reportServer;
    }

    /**
     * Returns the file name suffix for the definition binary (type 1) or the
     * data binary.
     */
    protected String getFileName(WebIServerSession session, String messageID,
        int binaryType)
    {
        String result = null;
        // Type 1 maps to "-Def.bin", and any other value, such as 0 or 2, maps to "-Data.bin"; the
        // session and message ID do not change the suffix.
        if (binaryType == 1)
        {
            result = "-Def.bin";
        }
        else
        {
            result = "-Data.bin";
        }

        return result;
    }
}
