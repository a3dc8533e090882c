<%@ page contentType="text/html; charset=UTF-8" import="com.ralrerix.web.app.utils.BeanHelper, com.ralrerix.web.beans.Transformable, com.ralrerix.web.beans.FolderBean, com.ralrerix.web.objects.WebFolder, com.ralrerix.web.objects.WebObjectInfo, com.ralrerix.web.portlets.MSTRPortletHelper" %>
<%-- The portal kit's folder and report page (ViewFolderReportAction, "success"): the folder bean "fb"
     (its objects: name, type, id) and the report bean "rb" in the report grid style. --%>
<%
    WebFolder folder = ((FolderBean) request.getAttribute("fb")).getFolderObject();
%>
<html><head><title><%= MSTRPortletHelper.encodeXSS(folder.getName()) %></title></head><body>
<h1><%= MSTRPortletHelper.encodeXSS(folder.getName()) %></h1>
<table id="fb">
<tr><th>Name</th><th>Type</th><th>ID</th></tr>
<% for (int i = 0; i < folder.size(); i++) { WebObjectInfo object = folder.get(i); %>
<tr><td><%= MSTRPortletHelper.encodeXSS(object.getName()) %></td><td><%= object.getType() %></td><td><%= object.getID() %></td></tr>
<% } %>
</table>
<div id="rb"><%
    Transformable report = (Transformable) request.getAttribute("rb");
    BeanHelper.addStyle(report, "ReportGridStyle");
    report.transform("ReportGridStyle").send(out);
%></div>
</body></html>
