package com.ralrerix.web.objects;

/**
 * A set of thresholds saved as an object of its own (type 72), so several reports can use it.
 */
public interface WebReusableThresholds extends WebObjectInfo, WebThresholds {
}
