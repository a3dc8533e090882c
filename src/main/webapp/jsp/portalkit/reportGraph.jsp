<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="grid.jspf" %>
<%-- The portal kit's "success" page of the graph actions: the data of the report bean "rb" they graph: Report graph. --%>
<html><head><title>Report graph</title></head><body>
<div id="rb"><% grid(request.getAttribute("rb"), out); %></div>
</body></html>
