package com.ralrerix.sdk.samples.transforms.excel97;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.sdk.samples.Samples;

import org.junit.jupiter.api.Test;

/**
 * Runs the sample as the README does, against the stand-in back-end server
 * (stubs/com/ralrerix/standin/backend-data.xml): the transform takes the attributes of its shell div
 * from the application's transform and renders the report's grid.
 */
class ReportHTMLFormatTransformTest {

    @Test
    void rendersTheReportInsideItsShell() throws Exception {
        String html = Samples.run(ReportHTMLFormatTransform::main);

        // the grid's own div, inside the shell of the transform, holds the report's grid (not the
        // message of a datamart): the metrics' headers, then each region with its values in the
        // metrics' number formats
        assertTrue(html.contains("<div scriptclass=\"mstrGridReport\" name=\"UniqueReportID\""), html);
        assertTrue(html.contains("title=\"Profit Margin\" class=\"\" >Profit Margin<BR/></TD></tr>"), html);
        assertTrue(html.contains("<TD  class=\"rowHeader\" >Central&nbsp;</TD><TD  fg=\"topLeftMv\" class=\"m1 nw\" >312,500</TD><TD  class=\"m2 nw\" >25.00%</TD></tr>"), html);
        assertTrue(html.contains("<TD  class=\"rowHeader\" >Web&nbsp;</TD><TD  class=\"m1 nw\" >260,361</TD><TD  class=\"m2 nw\" >27.00%</TD></tr>"), html);
    }

    /** With a wrong password it prints the error of the login failure (its bean has no app context). */
    @Test
    void printsTheLoginFailureOfAWrongPassword() throws Exception {
        System.setProperty("samples.password", "wrong");
        try {
            String html = Samples.run(ReportHTMLFormatTransform::main);
            assertTrue(html.contains("<div class=\"mstrAlertMessage\">Login failure: wrong login or password.<br/></div>"), html);
        } finally {
            System.clearProperty("samples.password");
        }
    }
}
