package com.ralrerix.web.beans;

public interface SecurityRoleBean extends WebBean {
}
