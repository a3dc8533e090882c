package com.pelvirex.collector.plugin.ralrerix.cube;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.pelvirex.collector.plugin.pluginterface2.entity.ExternalReport;
import com.pelvirex.collector.plugin.pluginterface2.response.ExternalReportListResponse;
import com.pelvirex.collector.plugin.pluginterface2.response.ExternalReportResponse;
import com.pelvirex.collector.plugin.pluginterface2.response.QueryResponse;
import com.pelvirex.collector.plugin.pluginterface2.response.StatusResponse;
import com.pelvirex.collector.plugin.ralrerix.CollectorHost;
import com.pelvirex.collector.plugin.settings.CommandType;
import com.ralrerix.standin.CubeRestServer;
import com.ralrerix.webapi.StandIn;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The cube plug-in ("mstrcube") as the collector runs it against the web application and the
 * stand-in back-end: the project's cubes through the cube cache monitor, a cube's schema and rows
 * through the stand-in's cube REST API on the port of the setting ralrerix.rest.port.
 */
class MSTRCubePluginTest {

    /**
     * The cube's ID uses the type number 8210 after the bar.
     */
    private static final String CUBE = "E1D2C3B4A5964F7E8D9C0B1A2F3E4D5C|8210";

    @BeforeAll
    static void startRestApi() throws Exception {
        // Port 0 is passed in, so the real port is read back with getPort instead of assumed.
        CubeRestServer rest = new CubeRestServer(StandIn.server(), 0);
        System.setProperty("ralrerix.rest.port", String.valueOf(rest.getPort()));
    }

    @Test
    void cubesAreListedWithTheirSchemaAndRows() throws Exception {
        List<ExternalReport> cubes = ((ExternalReportListResponse) CollectorHost.run("mstrcube",
                CommandType.getObjects)).getReports();
        assertEquals(1, cubes.size());
        assertEquals(CUBE + " Sales Cube", cubes.get(0).getId() + " " + cubes.get(0).getName());

        ExternalReport schema = ((ExternalReportResponse) CollectorHost.run("mstrcube", CommandType.getSchema,
                "external_report_id", CUBE)).getReport();
        // Attributes come before metrics, and Year counts as a NUMBER column.
        assertEquals("[Region (STRING), Year (NUMBER), Revenue (NUMBER), Units Sold (NUMBER)]", schema.getColumns().toString());

        QueryResponse data = (QueryResponse) CollectorHost.run("mstrcube", CommandType.query, "external_report_id", CUBE);
        assertEquals(6, data.getData().size());
        // The fourth of the six rows, with every number, the year included, returned as a Double.
        assertEquals(Arrays.asList("Northeast", 2025.0, 1230500.0, 13940.0), data.getData().get(3));
    }

    @Test
    void wrongPasswordIsRefusedByTheRestApi() throws Exception {
        // The wrong password fails at the token step of the REST API with 401 before any cube data
        // is asked for, and the status carries that message.
        StatusResponse status = (StatusResponse) CollectorHost.run("mstrcube", CommandType.query,
                "external_report_id", CUBE, "password", "wrong");
        assertFalse(status.isSuccess());
        assertEquals("Can not get token. Invalid http status, status code - 401, error message - Unauthorized", status.getError());
    }
}
