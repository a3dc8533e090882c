<%-- The master portlet's view mode: the same frame as a portlet's (View.jsp); the master portlet's
     setting bean names its content and its target portlets ("Target Portlet", "Show SendTo Menu"). --%>
<%@ include file="View.jsp" %>
