<%@ page contentType="text/html; charset=UTF-8" import="com.ralrerix.web.transform.*, com.ralrerix.web.portlets.MSTRPortletHelper" %>
<%-- The parameters of a style (StyleName) of the catalog being edited: one field per formal parameter of
     its transform (TransformDefinition), holding the style's value (finish_StyleParameters sets those
     given, clears those left empty); cancel_StyleParameters goes back to the styles. --%>
<%
    StyleCatalog catalog = (StyleCatalog) session.getAttribute("StyleCatalog");
    String styleName = request.getParameter("StyleName");
    String transformName = request.getParameter("TransformDefinition");
    FormalParameters formals = catalog.getTransformDefns().getTransformDefn(transformName).getFormalParams();
    ActualParameters actuals = catalog.getStyles().getStyle(styleName).getActualParams();
    String error = (String) request.getAttribute("ErrorString");
%>
<html><head><title>Style parameters</title></head><body>
<h1>Parameters of <%= MSTRPortletHelper.encodeXSS(styleName) %> (<%= MSTRPortletHelper.encodeXSS(transformName) %>)</h1>
<% if (error != null) { %><p id="error"><%= MSTRPortletHelper.encodeXSS(error) %></p><% } %>
<form action="Styles" method="post"><input type="hidden" name="pageid" value="style_parameters">
<input type="hidden" name="StyleName" value="<%= MSTRPortletHelper.encodeXSS(styleName) %>">
<input type="hidden" name="TransformDefinition" value="<%= MSTRPortletHelper.encodeXSS(transformName) %>">
<table id="parameters">
<tr><th>Parameter</th><th>Type</th><th>Description</th><th>Value</th></tr>
<% for (int i = 0; i < formals.getCount(); i++) {
       FormalParameter formal = formals.getFormalParameter(i);
       ActualParameter actual = actuals.getActualParameter(formal.getName());
       String name = MSTRPortletHelper.encodeXSS(formal.getName()); %>
<tr><td><%= name %></td><td><%= formal.paramTypeToString(formal.getType()) %></td><td><%= MSTRPortletHelper.encodeXSS(formal.getDescription()) %></td>
<td><input name="<%= name %>" value="<%= actual != null && actual.hasValue() ? MSTRPortletHelper.encodeXSS(String.valueOf(actual.getValue())) : "" %>"></td></tr>
<% } %>
</table>
<input type="submit" name="finish_StyleParameters" value="Finish"> <input type="submit" name="cancel_StyleParameters" value="Cancel"></form>
</body></html>
