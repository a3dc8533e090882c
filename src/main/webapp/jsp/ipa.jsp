<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/ralrerix-ipa" prefix="ipa" %><!DOCTYPE html>
<html><head><title>Operations console</title>
<script>var ipaPrivileges = <ipa:value type="privileges"/>; var ipaJREVersion = "<ipa:value type="jreversion"/>";</script>
</head><body>
</body></html>
