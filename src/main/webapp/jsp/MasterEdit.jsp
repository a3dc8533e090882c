<%-- The master portlet's edit mode: the same forms as a portlet's (Edit.jsp). --%>
<%@ include file="Edit.jsp" %>
