package com.ralrerix.web.app.beans;

/**
 * 
 * FilterFrameBean displays the window where the editing of the expression occurs.
 * 
 *
 */
public interface FilterFrameBean extends FrameBean {

}
