<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="grid.jspf" %>
<%-- The portal kit's "success" page of ViewFrameReportAction and ViewFrameReportGraphAction: the report of the report frame bean "rfb": Report frame. --%>
<html><head><title>Report frame</title></head><body>
<div id="rfb"><% grid(((com.ralrerix.web.beans.WebComponent) request.getAttribute("rfb")).searchChild("rb"), out); %></div>
</body></html>
