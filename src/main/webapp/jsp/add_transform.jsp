<%@ page contentType="text/html; charset=UTF-8" import="com.ralrerix.web.transform.StyleCatalog, com.ralrerix.web.transform.LayoutParserDefns, com.ralrerix.web.portlets.MSTRPortletHelper" %>
<%-- A new transform of the catalog being edited: its name, class and, if any, one of the catalog's
     layout parsers (ok_AddTransform with AddTransform: TransformDefinition, ClassName,
     LayoutParserDefinition); cancel_AddTransform goes back to the transforms. --%>
<%
    LayoutParserDefns parsers = ((StyleCatalog) session.getAttribute("StyleCatalog")).getLayoutParserDefns();
    String error = (String) request.getAttribute("ErrorString");
%>
<html><head><title>Add a transform</title></head><body>
<h1>Add a transform</h1>
<% if (error != null) { %><p id="error"><%= MSTRPortletHelper.encodeXSS(error) %></p><% } %>
<form action="Styles" method="post"><input type="hidden" name="pageid" value="add_transform">
<input type="hidden" name="AddTransform" value="yes">
Name <input name="TransformDefinition"> Class <input name="ClassName" size="60">
Layout parser <select name="LayoutParserDefinition"><option value=""></option>
<% for (int i = 0; i < parsers.getCount(); i++) { String name = MSTRPortletHelper.encodeXSS(parsers.getLayoutParserDefn(i).getName()); %>
<option value="<%= name %>"><%= name %></option>
<% } %>
</select>
<input type="submit" name="ok_AddTransform" value="OK"> <input type="submit" name="cancel_AddTransform" value="Cancel"></form>
</body></html>
