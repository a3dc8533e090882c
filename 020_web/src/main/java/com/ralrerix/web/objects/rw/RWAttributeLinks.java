package com.ralrerix.web.objects.rw;

public interface RWAttributeLinks {
}
