package com.ralrerix.web.beans;

public interface UserBean extends WebBean {
}
