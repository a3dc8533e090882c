<%@ page contentType="text/html; charset=UTF-8" import="com.ralrerix.web.transform.StyleCatalog, com.ralrerix.web.transform.TransformDefns, com.ralrerix.web.portlets.MSTRPortletHelper" %>
<%-- A new style of the catalog being edited (session StyleCatalog): its name, description and one of
     the catalog's transforms (ok_AddStyle: StyleName, StyleDescription, TransformDefinition; the
     servlet then shows its parameters); cancel_AddStyle goes back to the styles. --%>
<%
    TransformDefns transforms = ((StyleCatalog) session.getAttribute("StyleCatalog")).getTransformDefns();
    String error = (String) request.getAttribute("ErrorString");
%>
<html><head><title>Add a style</title></head><body>
<h1>Add a style</h1>
<% if (error != null) { %><p id="error"><%= MSTRPortletHelper.encodeXSS(error) %></p><% } %>
<form action="Styles" method="post"><input type="hidden" name="pageid" value="add_style">
Name <input name="StyleName"> Description <input name="StyleDescription">
Transform <select name="TransformDefinition">
<% for (int i = 0; i < transforms.getCount(); i++) { String name = MSTRPortletHelper.encodeXSS(transforms.getTransformDefn(i).getName()); %>
<option value="<%= name %>"><%= name %></option>
<% } %>
</select>
<input type="submit" name="ok_AddStyle" value="OK"> <input type="submit" name="cancel_AddStyle" value="Cancel"></form>
</body></html>
