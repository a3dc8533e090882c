package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.standin.BackEndServer;
import com.ralrerix.webapi.paramsobject.ReportExecuteParams;

import org.junit.jupiter.api.Test;

class CDSSXMLReportServerTest {

    private static final String REVENUE_BY_REGION = "CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1";

    /**
     * Only the session and the report differ between calls; the flags, extended parameter and
     * timeout are the same in both tests.
     */
    private static ReportExecuteParams params(String sessionID, String reportID) {
        return new ReportExecuteParams.Builder().sessionId(sessionID).reportId(reportID).executionFlags(0x180)
                .resultFlags(0).extParam("<ep/>").requestTimeout(-1).build();
    }

    @Test
    void executeWithParamsGivesTheMessageWhoseResultsAreTheReport() throws Exception {
        IDSSXMLServerSession session = StandIn.session();
        String sid = session.CreateSession("analyst", "analyst1", null, "Tutorial", 1033, "test", 1, 0);
        IDSSXMLReportServer reports = session.getReportServer();
        StringWrapper messageID = new StringWrapper();
        IntWrapper status = new IntWrapper();

        // Execute fills messageID and status through the wrappers, and the message id then names
        // the results to fetch, so the two calls must come in this order.
        reports.Execute(params(sid, REVENUE_BY_REGION), messageID, status, new IntWrapper());
        String xml = reports.GetExecutionResultsEx(sid, messageID.getString(), 0, "", -1, 0, "", status);

        assertEquals(32, messageID.getString().length());
        assertTrue(xml.contains("n=\"Revenue by Region\""));
        assertTrue(xml.contains("Northeast"));
    }

    @Test
    void executeOfAnUnknownReportFailsWithTheServerError() throws Exception {
        IDSSXMLServerSession session = StandIn.session();
        String sid = session.CreateSession("analyst", "analyst1", null, "Tutorial", 1033, "test", 1, 0);

        // The failure comes from Execute itself, before any results are asked for.
        MSTRWebAPIException e = assertThrows(MSTRWebAPIException.class, () -> session.getReportServer()
                .Execute(params(sid, "00000000000000000000000000000000"), new StringWrapper(), new IntWrapper(), new IntWrapper()));
        // The server's error code is carried unchanged in the exception.
        assertEquals(BackEndServer.ERROR_NOT_FOUND, e.getErrorCode());
    }
}
