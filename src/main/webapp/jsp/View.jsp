<%@ page contentType="text/html; charset=UTF-8" import="com.ralrerix.web.portlets.SettingBean, com.ralrerix.web.portlets.MSTRPortletHelper" %>
<%-- A portlet's view mode: the content the portlet's settings name, from the web application, in a
     frame. The portlet hands the setting bean (PORTLET_SETTING_BEAN): SRC, the content's URL with the
     session state it logged in for; mstrwid, the portlet's window id; Width, Height and Scrolling of
     the frame; PORTLET_MESSAGE, a message of the last action. --%>
<%
    SettingBean bean = (SettingBean) request.getAttribute("PORTLET_SETTING_BEAN");
    String width = bean.get("Width");
    String height = bean.get("Height");
    String scrolling = bean.get("Scrolling");
    String message = bean.get("PORTLET_MESSAGE");
%>
<% if (message != null && message.length() > 0) { %><p class="portlet-msg"><%= MSTRPortletHelper.encodeXSS(message) %></p><% } %>
<iframe name="<%= MSTRPortletHelper.encodeXSS(bean.get("mstrwid")) %>" src="<%= MSTRPortletHelper.encodeXSS(bean.get("SRC")) %>"
    width="<%= width == null || width.length() == 0 ? "100%" : MSTRPortletHelper.encodeXSS(width) %>"
    height="<%= height == null || height.length() == 0 ? "400" : MSTRPortletHelper.encodeXSS(height) %>"
    scrolling="<%= scrolling == null || scrolling.length() == 0 ? "auto" : MSTRPortletHelper.encodeXSS(scrolling) %>"></iframe>
