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
 * attributes of its shell div from the application's transform and renders the report's grid.
 */
class ReportHTMLFormatTransformTest {

    @Test
    void rendersTheReportInsideItsShell() throws Exception {
        WebObjectsFactory.getInstance().getClusterAdmin().connect(StandIn.HOST, StandIn.server().getPort());
        System.setProperty("samples.server", StandIn.HOST);
        WebIServerSession session;
        try {
            session = ReportHTMLFormatTransform.getSession();
        } finally {
            System.clearProperty("samples.server");
        }
        ReportBean reportBean = WebBeanFactory.getInstance().newReportBean();
        reportBean.setSessionInfo(session);
        reportBean.setObjectName("Revenue by Region");
        reportBean.addTransformByClass(ReportHTMLFormatTransform.class.getName());

        String html = reportBean.transform().getCopyAsString();

        // the grid's own div, inside the shell of the transform, holds the report's grid (not the
        // message of a datamart): the metric's header, then each region with its revenue in the
        // metric's number format
        assertTrue(html.contains("<div scriptclass=\"mstrGridReport\" name=\"UniqueReportID\""), html);
        assertTrue(html.contains("title=\"Revenue\" class=\"\" >Revenue<BR/></TD></tr>"), html);
        assertTrue(html.contains("<TD  class=\"rowHeader\" >Central&nbsp;</TD><TD  fg=\"topLeftMv\" class=\"m1 nw\" >1,250,000</TD></tr>"), html);
        assertTrue(html.contains("<TD  class=\"rowHeader\" >Web&nbsp;</TD><TD  class=\"m1 nw\" >964,300</TD></tr>"), html);
    }
}
