<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/ralrerix-web" prefix="web" %><!DOCTYPE html>
<html><head><title><web:errorValue property="title"/></title></head><body>
<p><web:errorValue property="message"/> (<web:errorValue property="code"/>)</p>
</body></html>
