package com.ralrerix.sdk.samples.writeback;

import com.ralrerix.web.app.transforms.ReportGridTransformImpl;
import com.ralrerix.web.beans.MarkupOutput;


public class ReportGridWritebackTransform extends ReportGridTransformImpl {

    public static final int EnumWriteBackDisplayModeTxtBoxOnly = 1;
    public static final int EnumWriteBackDisplayModeTxtBoxAndValue = 2;
    public static final int EnumWriteBackDisplayModeTxtButton = 3;

    /**
     * Renders the status of the write back. It will look in the Request to get the status: success or the error message
     * put it in a div with id is being WritebackResult. Don't render anything if no status code is in the Request
     * @param output
     *            The output stream this object is rendering to
     */
    public void renderWriteBackStatus(MarkupOutput output) {

        String statusCode = this.getRequestKeys().getValue("WriteBackStatusCode");
        if (statusCode == null || statusCode.equals(""))
            return;
        int statusCodeValue = 0;
        try {
            statusCodeValue = Integer.parseInt(statusCode);
        } catch (NumberFormatException e) {
            statusCodeValue = 0;
            e.printStackTrace();
        }
        if (statusCodeValue > 0) {
            String statusDescription = this.getRequestKeys().getValue("WriteBackStatusDesc");
            output.append("<div id=\"WritebackResult\">");
            output.append(statusDescription);
            output.append("</div>");
        }
    }



}
