<%@ page contentType="text/html; charset=UTF-8" import="com.ralrerix.web.beans.FolderBean, com.ralrerix.web.beans.WebBeanException, com.ralrerix.web.objects.WebFolder, com.ralrerix.web.objects.WebObjectInfo, com.ralrerix.web.portlets.MSTRPortletHelper" %>
<%-- The portal kit's folder and report page (ViewFolderReportAction, "success"): the folder bean "fb"
     (its objects: name, type, id; a report's name runs it) and the report bean "rb"; a folder that cannot
     be read shows the exception's message. --%>
<%@ include file="grid.jspf" %>
<%
    WebFolder folder;
    try {
        folder = ((FolderBean) request.getAttribute("fb")).getFolderObject();
    } catch (WebBeanException e) {
        // e.g. a session the back end refuses (the cookie MSTRSessID of a closed session)
        out.print("<html><body><p>" + MSTRPortletHelper.encodeXSS(e.getMessage()) + "</p></body></html>");
        return;
    }
    // a report's link runs it in the report bean (its execute event, 4001)
    com.ralrerix.web.beans.WebComponent report = (com.ralrerix.web.beans.WebComponent) request.getAttribute("rb");
%>
<html><head><title><%= MSTRPortletHelper.encodeXSS(folder.getName()) %></title></head><body>
<h1><%= MSTRPortletHelper.encodeXSS(folder.getName()) %></h1>
<table id="fb">
<tr><th>Name</th><th>Type</th><th>ID</th></tr>
<% for (int i = 0; i < folder.size(); i++) { WebObjectInfo object = folder.get(i); %>
<tr><td><% if (object.getType() == 3) { %><a href="folderReport.do?evt=4001&amp;src=<%= report.getPath() %>.4001&amp;reportID=<%= object.getID() %>"><%= MSTRPortletHelper.encodeXSS(object.getName()) %></a><% } else { %><%= MSTRPortletHelper.encodeXSS(object.getName()) %><% } %></td><td><%= object.getType() %></td><td><%= object.getID() %></td></tr>
<% } %>
</table>
<div id="rb"><% grid(request.getAttribute("rb"), out); %></div>
</body></html>
