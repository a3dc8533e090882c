<%@ taglib uri="/ralrerix-taskproc" prefix="taskproc" %><taskproc:contentType/><taskproc:content/>
