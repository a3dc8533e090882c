<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/ralrerix-taskproc" prefix="taskproc" %>
<html><head><taskproc:adminTitle/></head><body>
<taskproc:adminNavBar/>
<taskproc:adminTaskInfos/>
</body></html>
