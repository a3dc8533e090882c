<%@ page contentType="text/html; charset=UTF-8" import="com.ralrerix.web.portlets.SettingBean, com.ralrerix.web.portlets.MSTRPortletHelper" %>
<%-- An external portlet's edit-defaults mode (the portal administrator's settings): one form posted to
     the portlet's action URL (RETURN_URI) with form_action "adminsetting". The portlet hands its admin
     setting bean (PORTLET_SETTING_BEAN) with the current values and PORTLET_MESSAGE. --%>
<%
    SettingBean bean = (SettingBean) request.getAttribute("PORTLET_SETTING_BEAN");
    String message = bean.get("PORTLET_MESSAGE");
    String[] settings = { "RalreRix Task URL", "RalreRix Base URL", "RalreRix Intelligence Server",
            "RalreRix Intelligence Server Port", "RalreRix Project", "RalreRix Authentication Mode",
            "Portlet Title", "RalreRix Content Type", "RalreRix Report Name Type", "RalreRix Report Name",
            "RalreRix Folder Name Type", "RalreRix Folder Name", "RalreRix Document Name Type", "RalreRix Document Name",
            "Width", "Height", "Scrolling" };
%>
<% if (message != null && message.length() > 0) { %><p class="portlet-msg"><%= MSTRPortletHelper.encodeXSS(message) %></p><% } %>
<form method="post" action="<%= MSTRPortletHelper.encodeXSS(bean.get("RETURN_URI")) %>">
<input type="hidden" name="form_action" value="adminsetting"/>
<% for (String name : settings) { String value = bean.get(name); %>
<label><%= name %> <input type="text" name="<%= name %>" value="<%= value == null ? "" : MSTRPortletHelper.encodeXSS(value) %>"/></label><br/>
<% } %>
<input type="submit" value="Save defaults"/>
</form>
