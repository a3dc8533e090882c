<%@ page contentType="text/html; charset=UTF-8" import="com.ralrerix.web.portlets.MSTRPortletHelper" %>
<%-- A transform (TransformDefinition) of the catalog being edited renamed (ok_rename_transform: the new
     TransformDefinition, the old one as old_TransformDefinition; the servlet asks to confirm a new
     name); cancel_rename_transform goes back to the transforms. --%>
<%
    String transformName = MSTRPortletHelper.encodeXSS(request.getParameter("TransformDefinition"));
    String error = (String) request.getAttribute("ErrorString");
%>
<html><head><title>Rename a transform</title></head><body>
<h1>Rename <%= transformName %></h1>
<% if (error != null) { %><p id="error"><%= MSTRPortletHelper.encodeXSS(error) %></p><% } %>
<form action="Styles" method="post"><input type="hidden" name="pageid" value="transform_rename">
<input type="hidden" name="old_TransformDefinition" value="<%= transformName %>">
Name <input name="TransformDefinition" value="<%= transformName %>">
<input type="submit" name="ok_rename_transform" value="OK"> <input type="submit" name="cancel_rename_transform" value="Cancel"></form>
</body></html>
