<%@ page contentType="text/html; charset=UTF-8" import="java.util.Hashtable, java.net.URLEncoder, com.ralrerix.web.portlets.MSTRPortletHelper" %>
<%-- The style catalog editor's home (servlet Styles): the catalogs of the session (CatalogTable: the
     servlet's styleCatalogFile and those opened), each opened for editing (pageid SThome, i) or taken
     off the list (RemoveCatalog, i); the form that adds a catalog file to the list (btnOpen,
     CatalogFilePath); the error of the last request (ErrorString). --%>
<%
    Hashtable catalogs = (Hashtable) session.getAttribute("CatalogTable");
    String error = (String) request.getAttribute("ErrorString");
%>
<html><head><title>Style catalogs</title></head><body>
<h1>Style catalogs</h1>
<% if (error != null) { %><p id="error"><%= MSTRPortletHelper.encodeXSS(error) %></p><% } %>
<table id="catalogs">
<% for (Object key : catalogs.keySet()) { String path = URLEncoder.encode((String) key, "UTF-8"); %>
<tr><td><a href="Styles?pageid=SThome&amp;i=<%= path %>"><%= MSTRPortletHelper.encodeXSS((String) key) %></a></td>
<td><a href="Styles?RemoveCatalog=yes&amp;i=<%= path %>">Remove</a></td></tr>
<% } %>
</table>
<form action="Styles" method="post"><input type="hidden" name="pageid" value="SThome">
Catalog file <input name="CatalogFilePath" size="60"> <input type="submit" name="btnOpen" value="Open"></form>
</body></html>
