package com.ralrerix.web.beans;

class FolderBeanImpl extends AbstractObjectBean implements FolderBean {
}
