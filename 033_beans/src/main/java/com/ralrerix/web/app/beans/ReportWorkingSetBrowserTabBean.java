/*
 * Marker interface that adds no members beyond the object browser tab bean contract.
 */
package com.ralrerix.web.app.beans;

public interface ReportWorkingSetBrowserTabBean extends ObjectBrowserTabBean {

}
