package com.ralrerix.web.portalkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import com.ralrerix.web.servlets.WebAppContainer;

/**
 * A portal-kit action through the action servlet of the web application: the controller logs in
 * with its init-params, the folder and report action browses the public reports folder and runs
 * the report its link names (the report bean's execute event), and the page shows both.
 */
class PortalKitActionContainerTest {

    @Test
    void folderReportActionShowsTheFolderAndTheChosenReport() throws Exception {
        HttpResponse<String> page = WebAppContainer.get(
                "/folderReport.do?evt=4001&src=folderReport.do.rb.4001&reportID=CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1");

        assertEquals(200, page.statusCode(), page.body());
        assertTrue(page.body().contains("Units Sold by Year"), page.body());
        assertTrue(page.body().contains("<td>Northeast</td><td>2,380,500</td>"), page.body());
    }
}
