package com.ralrerix.web.objects.admin.monitors;

public interface Instance extends Instance {
}
