<%@ page contentType="text/html; charset=UTF-8" import="java.net.URLEncoder, com.ralrerix.web.transform.StyleCatalog, com.ralrerix.web.transform.TransformDefn, com.ralrerix.web.portlets.MSTRPortletHelper" %>
<%-- The transforms of the catalog being edited (session StyleCatalog): name, class and layout parser of
     each, renamed through RenameTransform (TransformDefinition); AddTransform adds one, ShowStyles
     shows the styles; the catalog's save (STsave.jspf). --%>
<%
    String pageid = "transform";
    StyleCatalog catalog = (StyleCatalog) session.getAttribute("StyleCatalog");
    String error = (String) request.getAttribute("ErrorString");
%>
<html><head><title>Transforms</title></head><body>
<h1>Transforms</h1>
<% if (error != null) { %><p id="error"><%= MSTRPortletHelper.encodeXSS(error) %></p><% } %>
<%@ include file="STsave.jspf" %>
<p><a href="Styles?AddTransform=yes">Add a transform</a> | <a href="Styles?ShowStyles=yes">Styles</a> | <a href="Styles">Catalogs</a></p>
<table id="transforms">
<tr><th>Name</th><th>Class</th><th>Layout parser</th><th></th></tr>
<% for (int i = 0; i < catalog.getTransformDefns().getCount(); i++) { TransformDefn transform = catalog.getTransformDefns().getTransformDefn(i); %>
<tr><td><%= MSTRPortletHelper.encodeXSS(transform.getName()) %></td><td><%= MSTRPortletHelper.encodeXSS(transform.getImplClassName()) %></td>
<td><%= MSTRPortletHelper.encodeXSS(transform.getLayoutParser()) %></td>
<td><a href="Styles?RenameTransform=yes&amp;TransformDefinition=<%= URLEncoder.encode(transform.getName(), "UTF-8") %>">Rename</a></td></tr>
<% } %>
</table>
</body></html>
