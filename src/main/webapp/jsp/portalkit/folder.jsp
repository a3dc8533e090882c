<%@ page contentType="text/html; charset=UTF-8" import="com.ralrerix.web.beans.FolderBean, com.ralrerix.web.beans.WebBeanException, com.ralrerix.web.objects.WebFolder, com.ralrerix.web.objects.WebObjectInfo, com.ralrerix.web.portlets.MSTRPortletHelper" %>
<%-- The portal kit's folder page (ViewFolderAction, "success"): the folder bean "fb" the action left in
     the request, its folder's name and objects (name, type, id); a folder that cannot be read shows the
     exception's message. --%>
<%
    WebFolder folder;
    try {
        folder = ((FolderBean) request.getAttribute("fb")).getFolderObject();
    } catch (WebBeanException e) {
        // e.g. a session the back end refuses (the cookie MSTRSessID of a closed session)
        out.print("<html><body><p>" + MSTRPortletHelper.encodeXSS(e.getMessage()) + "</p></body></html>");
        return;
    }
%>
<html><head><title><%= MSTRPortletHelper.encodeXSS(folder.getName()) %></title></head><body>
<h1><%= MSTRPortletHelper.encodeXSS(folder.getName()) %></h1>
<table id="fb">
<tr><th>Name</th><th>Type</th><th>ID</th></tr>
<% for (int i = 0; i < folder.size(); i++) { WebObjectInfo object = folder.get(i); %>
<tr><td><%= MSTRPortletHelper.encodeXSS(object.getName()) %></td><td><%= object.getType() %></td><td><%= object.getID() %></td></tr>
<% } %>
</table>
<p><a href="logoff.do">Log off</a></p>
</body></html>
