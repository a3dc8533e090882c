package com.ralrerix.web.beans;

public interface DataExplorerBean extends WebBean {
}
