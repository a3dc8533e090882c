<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/ralrerix-taskproc" prefix="taskproc" %>
<html><head><title><taskproc:adminTitle/></title></head><body>
<taskproc:adminNavBar/>
<taskproc:adminTaskInfos/>
</body></html>
