package com.ralrerix.web.portalkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import com.ralrerix.web.servlets.WebAppContainer;

/**
 * A portal-kit action through the action servlet of the web application: the controller logs in
 * with its init-params, the folder action browses the public reports folder and the page shows it.
 */
class PortalKitActionContainerTest {

    @Test
    void folderActionShowsThePublicReportsFolder() throws Exception {
        HttpResponse<String> folder = WebAppContainer.get("/folder.do");

        assertEquals(200, folder.statusCode(), folder.body());
        assertTrue(folder.body().contains("Revenue by Region"), folder.body());
        assertTrue(folder.body().contains("Units Sold by Year"), folder.body());
    }
}
