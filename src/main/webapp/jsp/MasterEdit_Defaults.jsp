<%-- The external master portlet's edit-defaults mode: the same form as a portlet's (Edit_Defaults.jsp). --%>
<%@ include file="Edit_Defaults.jsp" %>
