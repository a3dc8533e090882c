package com.ralrerix.web.beans;

class ReportBeanImpl extends AbstractResultSetBean implements ReportBean {
}
