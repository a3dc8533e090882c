<%@ page contentType="text/html; charset=UTF-8" import="com.ralrerix.web.portlets.MSTRPortletHelper" %>
<%-- The confirmation the servlet asks for (request attribute confirm): Rename_Transform_Name, renaming
     the transform old_TransformDefinition to TransformDefinition (ok_RenameTransformName,
     cancel_RenameTransformName). --%>
<%
    String action = (String) request.getAttribute("confirm");
    String newName = MSTRPortletHelper.encodeXSS(request.getParameter("TransformDefinition"));
    String oldName = MSTRPortletHelper.encodeXSS(request.getParameter("old_TransformDefinition"));
%>
<html><head><title>Confirm</title></head><body>
<form action="Styles" method="post"><input type="hidden" name="pageid" value="confirm">
<input type="hidden" name="action" value="<%= MSTRPortletHelper.encodeXSS(action) %>">
<input type="hidden" name="TransformDefinition" value="<%= newName %>">
<input type="hidden" name="old_TransformDefinition" value="<%= oldName %>">
<p>Rename the transform <%= oldName %> to <%= newName %>?</p>
<input type="submit" name="ok_RenameTransformName" value="OK"> <input type="submit" name="cancel_RenameTransformName" value="Cancel"></form>
</body></html>
