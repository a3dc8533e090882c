package com.ralrerix.web.objects.admin.monitors;

public interface MonitorManipulator {

    public void clear();
}
