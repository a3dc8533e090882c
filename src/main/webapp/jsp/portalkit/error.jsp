<%@ page contentType="text/html; charset=UTF-8" import="com.ralrerix.web.portlets.MSTRPortletHelper" %>
<%-- The portal kit's "error" page: the message an action or the controller left in javax.servlet.error.message. --%>
<html><head><title>Error</title></head><body>
<p id="error"><%= MSTRPortletHelper.encodeXSS(String.valueOf(request.getAttribute("javax.servlet.error.message"))) %></p>
</body></html>
