package com.ralrerix.web.beans;

class DocumentBeanImpl extends AbstractResultSetBean implements DocumentBean {
}
