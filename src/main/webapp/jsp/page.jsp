<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/ralrerix-web" prefix="web" %><!DOCTYPE html>
<html><head><title>RalreRix</title></head><body>
<web:displayBean/>
</body></html>
