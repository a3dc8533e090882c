<%@ page contentType="text/html; charset=UTF-8" import="com.ralrerix.web.app.utils.BeanHelper, com.ralrerix.web.beans.Transformable, com.ralrerix.web.beans.WebComponent" %>
<%-- The portal kit's "success" page (Reports): the beans the action left in the request, each in a style of the style catalog. --%>
<html><head><title>Reports</title></head><body>
<%!
    private static void display(Object bean, String style, javax.servlet.jsp.JspWriter out) throws Exception {
        BeanHelper.addStyle((Transformable) bean, style);
        ((Transformable) bean).transform(style).send(out);
    }
%>
<div id="rb1"><% display(request.getAttribute("rb1"), "ReportGridStyle", out); %></div>
<div id="rb2"><% display(request.getAttribute("rb2"), "ReportGridStyle", out); %></div>
</body></html>
