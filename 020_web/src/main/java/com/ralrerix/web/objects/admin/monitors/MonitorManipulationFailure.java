/*
 * The details shared by every failed monitor manipulation: an error code, a message and a type
 * number.
 */
package com.ralrerix.web.objects.admin.monitors;

public interface MonitorManipulationFailure {

    public int getErrorCode();

    public String getMessage();

    public int getType();
}
