package com.ralrerix.web.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.webapi.StandIn;

import org.junit.jupiter.api.Test;

/**
 * The working set of a report, or of a document's dataset, run on the stand-in back-end server: its units (the report's
 * columns in stubs/com/ralrerix/standin/backend-data.xml) answer the technical name, data type,
 * pass-through, lock and arity the server sends with them, and false or 0 for what it doesn't send.
 */
class WorkingSetAgainstStandInTest {

    private static WebObjectsFactory factory() throws Exception {
        WebObjectsFactory factory = WebObjectsFactory.getInstance();
        factory.getClusterAdmin().connect(StandIn.HOST, StandIn.server().getPort());
        WebIServerSession session = factory.getIServerSession();
        session.setServerName(StandIn.HOST);
        session.setServerPort(StandIn.server().getPort());
        session.setLogin("analyst");
        session.setPassword("analyst1");
        session.setProjectName("Tutorial");
        return factory;
    }

    @Test
    void unitsAnswerWhatTheServerSendsWithThem() throws Exception {
        WebObjectsFactory factory = factory();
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
        // the data's Region column is pass-through, locked and of arity 1; Revenue is none of these
        assertTrue(workingSet.isPassThrough(region));
        assertFalse(workingSet.isPassThrough(revenue));
        assertTrue(workingSet.isLockedAttribute((WebAttribute) region));
        assertEquals(1, workingSet.getArity((WebAttribute) region));
    }

    /**
     * The datasets of a document ("Sales Overview", its reports Revenue by Region and Units Sold by
     * Year) come with its definition, each with the units of its working set, as the document's
     * pages list them.
     */
    @Test
    void documentDatasetsHoldTheUnitsOfTheirReports() throws Exception {
        RWInstance document = factory().getRWSource().getNewInstance("A4B3C2D1E0F94E8D7C6B5A4938271605");
        document.pollStatus();

        RWDataSets datasets = document.getDefinition().getDataSets();
        assertEquals(2, datasets.size());
        RWDataSet units = datasets.get(1);
        assertEquals("Units Sold by Year", units.getSourceObject().getName());
        WebWorkingSet workingSet = units.getWorkingSet();
        WebFolder objects = workingSet.getWorkingSetObjects();
        assertEquals(2, objects.size());
        WebObjectInfo year = workingSet.getObjectByName("Year", 12);
        WebObjectInfo sold = workingSet.getObjectByName("Units Sold", 4);
        assertEquals("Units Sold", workingSet.getXDATechnicalName(sold));
        assertEquals(1, workingSet.getObjectDataType(sold));
        assertFalse(workingSet.isLockedAttribute((WebAttribute) year));
        assertEquals(0, workingSet.getArity((WebAttribute) year));
        assertEquals("Revenue", datasets.get(0).getWorkingSet().getXDATechnicalName(
                datasets.get(0).getWorkingSet().getObjectByName("Revenue", 4)));
    }
}
