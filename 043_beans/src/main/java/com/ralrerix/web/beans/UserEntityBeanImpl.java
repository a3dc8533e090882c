package com.ralrerix.web.beans;

abstract class UserEntityBeanImpl extends AbstractEditableObjectBean implements UserEntityBean {
}
