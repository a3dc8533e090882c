<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="grid.jspf" %>
<%-- The portal kit's "success" page of ViewReportAction: the report bean "rb": Report. --%>
<html><head><title>Report</title></head><body>
<div id="rb"><% grid(request.getAttribute("rb"), out); %></div>
</body></html>
