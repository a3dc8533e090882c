<%@ page contentType="text/html; charset=UTF-8" import="com.ralrerix.web.transform.*, com.ralrerix.web.portlets.MSTRPortletHelper" %>
<%-- A style (StyleName) of the catalog being edited renamed (ok_rename_style: the new StyleName, the
     old one as old_StyleName, its StyleDescription and TransformDefinition); cancel_rename_style goes
     back to the styles. --%>
<%
    StyleCatalog catalog = (StyleCatalog) session.getAttribute("StyleCatalog");
    Style style = catalog.getStyles().getStyle(request.getParameter("StyleName"));
    TransformDefns transforms = catalog.getTransformDefns();
    String styleName = MSTRPortletHelper.encodeXSS(style.getName());
    String error = (String) request.getAttribute("ErrorString");
%>
<html><head><title>Rename a style</title></head><body>
<h1>Rename <%= styleName %></h1>
<% if (error != null) { %><p id="error"><%= MSTRPortletHelper.encodeXSS(error) %></p><% } %>
<form action="Styles" method="post"><input type="hidden" name="pageid" value="style_rename">
<input type="hidden" name="old_StyleName" value="<%= styleName %>">
Name <input name="StyleName" value="<%= styleName %>">
Description <input name="StyleDescription" value="<%= MSTRPortletHelper.encodeXSS(style.getDescription()) %>">
Transform <select name="TransformDefinition">
<% for (int i = 0; i < transforms.getCount(); i++) { String name = transforms.getTransformDefn(i).getName(); %>
<option value="<%= MSTRPortletHelper.encodeXSS(name) %>"<%= name.equals(style.getTransformName()) ? " selected" : "" %>><%= MSTRPortletHelper.encodeXSS(name) %></option>
<% } %>
</select>
<input type="submit" name="ok_rename_style" value="OK"> <input type="submit" name="cancel_rename_style" value="Cancel"></form>
</body></html>
