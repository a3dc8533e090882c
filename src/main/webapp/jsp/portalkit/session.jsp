<%@ page contentType="text/html; charset=UTF-8" import="com.ralrerix.web.beans.MarkupOutput, com.ralrerix.web.objects.WebIServerSession, com.ralrerix.web.portlets.MSTRPortletHelper" %>
<%-- The page the portal kit's servlets forward to (pg=/jsp/portalkit/session.jsp): the back-end session
     the controller left in the request (MSTRSess), the report and document specifications beside it
     (MSTRReport, MSTRReport2, MSTRDocument; from the gadget settings, MSTRIserver, MSTRProject,
     MSTRLogon, MSTRFolder) and the controller's diagnostics (MSTRDiags). --%>
<%
    WebIServerSession mstrSession = (WebIServerSession) request.getAttribute("MSTRSess");
    MarkupOutput diags = (MarkupOutput) request.getAttribute("MSTRDiags");
    if (mstrSession == null) {
        out.print("<html><body><p id=\"error\">Missing required request objects--please do not use JSP files directly, but through the main servlet.</p></body></html>");
        return;
    }
%>
<html><head><title>Session</title></head><body>
<table id="session">
<tr><th>Server</th><td><%= MSTRPortletHelper.encodeXSS(mstrSession.getServerName()) %></td></tr>
<tr><th>Project</th><td><%= MSTRPortletHelper.encodeXSS(mstrSession.getProjectName()) %></td></tr>
<tr><th>Login</th><td><%= MSTRPortletHelper.encodeXSS(mstrSession.getLogin()) %></td></tr>
<tr><th>Session</th><td><%= MSTRPortletHelper.encodeXSS(mstrSession.getSessionID()) %></td></tr>
<% for (String name : new String[] {"MSTRReport", "MSTRReport2", "MSTRDocument", "MSTRIserver", "MSTRProject", "MSTRLogon", "MSTRFolder"}) {
       if (request.getAttribute(name) != null) { %>
<tr><th><%= name %></th><td><%= MSTRPortletHelper.encodeXSS(String.valueOf(request.getAttribute(name))) %></td></tr>
<% } } %>
</table>
<pre id="diagnostics"><%= diags == null ? "" : MSTRPortletHelper.encodeXSS(diags.getCopyAsString()) %></pre>
</body></html>
