<%@ page contentType="text/html; charset=UTF-8" import="com.ralrerix.web.portlets.SettingBean, com.ralrerix.web.portlets.MSTRPortletHelper" %>
<%-- A portlet's edit mode: two forms posted to the portlet's action URL (RETURN_URI). form_action
     "credential" saves the user's login (UID, PWD) and locales; form_action "usersetting" saves the
     content settings of the portlet. The portlet hands the setting bean (PORTLET_SETTING_BEAN) with
     the current values and PORTLET_MESSAGE. --%>
<%
    SettingBean bean = (SettingBean) request.getAttribute("PORTLET_SETTING_BEAN");
    String message = bean.get("PORTLET_MESSAGE");
    String[] credentials = { "UID", "DataLocale", "DisplayLocale", "MetadataLocale", "WarehouseDataLocale" };
    String[] settings = { "Portlet Title", "RalreRix Content Type", "RalreRix Report Name Type", "RalreRix Report Name",
            "RalreRix Folder Name Type", "RalreRix Folder Name", "RalreRix Document Name Type", "RalreRix Document Name",
            "RalreRix Report View Mode", "RalreRix Document View Mode", "Width", "Height", "Scrolling" };
%>
<% if (message != null && message.length() > 0) { %><p class="portlet-msg"><%= MSTRPortletHelper.encodeXSS(message) %></p><% } %>
<form method="post" action="<%= MSTRPortletHelper.encodeXSS(bean.get("RETURN_URI")) %>">
<input type="hidden" name="form_action" value="credential"/>
<% for (String name : credentials) { String value = bean.get(name); %>
<label><%= name %> <input type="text" name="<%= name %>" value="<%= value == null ? "" : MSTRPortletHelper.encodeXSS(value) %>"/></label><br/>
<% } %>
<label>PWD <input type="password" name="PWD" value=""/></label><br/>
<input type="submit" value="Save login"/>
</form>
<form method="post" action="<%= MSTRPortletHelper.encodeXSS(bean.get("RETURN_URI")) %>">
<input type="hidden" name="form_action" value="usersetting"/>
<% for (String name : settings) { String value = bean.get(name); %>
<label><%= name %> <input type="text" name="<%= name %>" value="<%= value == null ? "" : MSTRPortletHelper.encodeXSS(value) %>"/></label><br/>
<% } %>
<input type="submit" value="Save settings"/>
</form>
