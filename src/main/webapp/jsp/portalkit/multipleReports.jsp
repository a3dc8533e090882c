<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="grid.jspf" %>
<%-- The portal kit's "success" page of ViewMultipleReportsAction: the report beans "rb1" and "rb2": Reports. --%>
<html><head><title>Reports</title></head><body>
<div id="rb1"><% grid(request.getAttribute("rb1"), out); %></div>
<div id="rb2"><% grid(request.getAttribute("rb2"), out); %></div>
</body></html>
