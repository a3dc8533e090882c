package com.ralrerix.web.beans;

class UserBeanImpl extends UserEntityBeanImpl implements UserBean {
}
