<%@ page contentType="text/html; charset=UTF-8" import="java.net.URLEncoder, com.ralrerix.web.transform.Style, com.ralrerix.web.transform.StyleCatalog, com.ralrerix.web.portlets.MSTRPortletHelper" %>
<%-- The styles of the catalog being edited (session StyleCatalog): name, description and transform
     of each, renamed through RenameStyle (StyleName); AddStyle adds one, ShowTransform shows the
     transforms; the catalog's save (STsave.jspf). --%>
<%
    String pageid = "style";
    StyleCatalog catalog = (StyleCatalog) session.getAttribute("StyleCatalog");
    String error = (String) request.getAttribute("ErrorString");
%>
<html><head><title>Styles</title></head><body>
<h1>Styles</h1>
<% if (error != null) { %><p id="error"><%= MSTRPortletHelper.encodeXSS(error) %></p><% } %>
<%@ include file="STsave.jspf" %>
<p><a href="Styles?AddStyle=yes">Add a style</a> | <a href="Styles?ShowTransform=yes">Transforms</a> | <a href="Styles">Catalogs</a></p>
<table id="styles">
<tr><th>Name</th><th>Description</th><th>Transform</th><th></th></tr>
<% for (int i = 0; i < catalog.getStyles().getCount(); i++) { Style style = catalog.getStyles().getStyle(i); %>
<tr><td><%= MSTRPortletHelper.encodeXSS(style.getName()) %></td><td><%= MSTRPortletHelper.encodeXSS(style.getDescription()) %></td>
<td><%= MSTRPortletHelper.encodeXSS(style.getTransformName()) %></td>
<td><a href="Styles?RenameStyle=yes&amp;StyleName=<%= URLEncoder.encode(style.getName(), "UTF-8") %>">Rename</a></td></tr>
<% } %>
</table>
</body></html>
