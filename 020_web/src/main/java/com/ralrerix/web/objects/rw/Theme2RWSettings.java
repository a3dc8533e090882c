package com.ralrerix.web.objects.rw;

public interface Theme2RWSettings {
}
