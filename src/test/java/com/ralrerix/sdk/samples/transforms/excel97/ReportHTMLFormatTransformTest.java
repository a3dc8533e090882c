package com.ralrerix.sdk.samples.transforms.excel97;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.webapi.StandIn;

import org.junit.jupiter.api.Test;

/**
 * Renders a report of the stand-in back-end server (stubs/com/ralrerix/standin/backend-data.xml)
 * through the sample transform, as the sample's main does with its report: the transform takes the
 * attributes of its shell div from the application's transform and renders the grid's div.
 */
class ReportHTMLFormatTransformTest {

    @Test
    void rendersTheReportInsideItsShell() throws Exception {
        WebObjectsFactory.getInstance().getClusterAdmin().connect(StandIn.HOST, StandIn.server().getPort());
        System.setProperty("samples.server", StandIn.HOST);
        System.setProperty("samples.port", String.valueOf(StandIn.server().getPort()));
        WebIServerSession session;
        try {
            session = ReportHTMLFormatTransform.getSession();
        } finally {
            System.clearProperty("samples.server");
            System.clearProperty("samples.port");
        }
        ReportBean reportBean = WebBeanFactory.getInstance().newReportBean();
        reportBean.setSessionInfo(session);
        reportBean.setObjectName("Revenue by Region");
        reportBean.addTransformByClass(ReportHTMLFormatTransform.class.getName());

        String html = reportBean.transform().getCopyAsString();

        // the grid's own div, inside the shell of the transform
        assertTrue(html.contains("<div scriptclass=\"mstrGridStatic\" name=\"UniqueReportID\" id=\"UniqueReportID\">"), html);
    }
}
