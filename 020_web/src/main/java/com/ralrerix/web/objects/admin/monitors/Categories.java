package com.ralrerix.web.objects.admin.monitors;

public interface Categories extends Categories {
}
