package com.ralrerix.web.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import com.ralrerix.standin.BackEndServer;
import com.ralrerix.webapi.StandIn;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Runs a report through the web objects against the stand-in back-end server and reads the grid
 * parsed from its result document (stubs/com/ralrerix/standin/backend-data.xml).
 */
class ReportGridAgainstStandInTest {

    private static final String REVENUE_BY_REGION = "CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1";

    /** The report source of a session on the server the web application connected at its start. */
    private static WebReportSource reports() throws Exception {
        WebObjectsFactory factory = WebObjectsFactory.getInstance();
        factory.getClusterAdmin().connect(StandIn.HOST, StandIn.server().getPort());
        WebIServerSession session = factory.getIServerSession();
        session.setServerName(StandIn.HOST);
        session.setServerPort(StandIn.server().getPort());
        session.setLogin("analyst");
        session.setPassword("analyst1");
        session.setProjectName("Tutorial");
        return factory.getReportSource();
    }

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void executedReportGivesItsGrid() throws Exception {
        WebReportInstance report = reports().getNewInstance(REVENUE_BY_REGION);

        // the instance polls until the job is done, then parses the result document
        assertEquals(1, report.pollStatus());
        WebReportGrid grid = report.getResults().getWebReportGrid();
        WebGridRows rows = grid.getGridRows();
        List<String> regions = new ArrayList<String>();
        for (int i = 0; i < rows.size(); i++) {
            regions.add(rows.get(i).getHeaderElements().get(0).getDisplayName());
        }

        assertEquals(List.of("Central", "Northeast", "South", "Web"), regions);
        assertEquals("Revenue", grid.getColumnHeaders().get(0).get(0).getDisplayName());
        assertEquals("2,380,500", rows.get(1).get(0).getValue());
        assertEquals("2380500", rows.get(1).get(0).getRawValue());
    }

    @Test
    void executingAnUnknownReportFailsWithTheServerError() throws Exception {
        WebReportSource source = reports();

        WebObjectsException e = assertThrows(WebObjectsException.class,
                () -> source.getNewInstance("00000000000000000000000000000000"));
        assertEquals(BackEndServer.ERROR_NOT_FOUND, e.getErrorCode());
    }
}
