package com.ralrerix.web.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ralrerix.webapi.StandIn;

import org.junit.jupiter.api.Test;

/**
 * The working set of a report run on the stand-in back-end server: its units (the report's
 * columns in stubs/com/ralrerix/standin/backend-data.xml) answer the technical name and data type
 * the server sends with them, and false or 0 for what it doesn't send.
 */
class WorkingSetAgainstStandInTest {

    @Test
    void unitsAnswerWhatTheServerSendsWithThem() throws Exception {
        WebObjectsFactory factory = WebObjectsFactory.getInstance();
        factory.getClusterAdmin().connect(StandIn.HOST, StandIn.server().getPort());
        WebIServerSession session = factory.getIServerSession();
        session.setServerName(StandIn.HOST);
        session.setServerPort(StandIn.server().getPort());
        session.setLogin("analyst");
        session.setPassword("analyst1");
        session.setProjectName("Tutorial");
        WebReportInstance report = factory.getReportSource().getNewInstance("CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1");
        report.pollStatus();

        WebWorkingSet workingSet = report.getWorkingSet();
        WebObjectInfo region = workingSet.getObjectByName("Region", 12);
        WebObjectInfo revenue = workingSet.getObjectByName("Revenue", 4);
        assertEquals("Region", workingSet.getXDATechnicalName(region));
        assertEquals("Revenue", workingSet.getXDATechnicalName(revenue));
        // the revenue of every row is a whole number
        assertEquals(1, workingSet.getObjectDataType(revenue));
        assertEquals(0, workingSet.getObjectDataType(region));
        assertFalse(workingSet.isPassThrough(revenue));
        assertFalse(workingSet.isLockedAttribute((WebAttribute) region));
        assertEquals(0, workingSet.getArity((WebAttribute) region));
    }
}
