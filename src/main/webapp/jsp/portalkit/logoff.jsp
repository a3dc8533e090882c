<%@ page contentType="text/html; charset=UTF-8" %>
<%-- The portal kit's page after LogoffAction: the session of the MSTRSessID cookie is closed. --%>
<html><head><title>Logged off</title></head><body>
<p id="logoff">The session is closed. <a href="folder.do">Log in again</a></p>
</body></html>
